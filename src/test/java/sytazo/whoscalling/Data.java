package sytazo.whoscalling;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import sytazo.whoscalling.dao.CallDao_;
import sytazo.whoscalling.dao.ContactDao_;
import sytazo.whoscalling.dao.NoteDao_;
import sytazo.whoscalling.dao.TaskDao_;
import sytazo.whoscalling.model.Call;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Note;
import sytazo.whoscalling.model.Task;
import sytazo.whoscalling.utils.Utils;

/**
 * The app's own data, saved through its DAOs as the app saves it.
 */
public class Data {

    public static final String ACCOUNT = "me@example.com";

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void register() {
        // The same key getAccount reads.
        Utils.save(app(), "PHONE", ACCOUNT);
    }

    public static Contact contact(String name, String phone) {
        Contact contact = new Contact();
        contact.setName(name);
        contact.setPhone(phone);
        // Returns what the DAO's save returns, which is what tests hold on to.
        return ContactDao_.getInstance_(app()).save(contact);
    }

    public static Call call(Contact contact, int type, int state, long minutesAgo) {
        Call call = new Call();
        call.setContact(contact);
        call.setType(type);
        call.setState(state);
        // 65 seconds, shown as "1:05".
        call.setDuration(65L);
        // minutesAgo 90 puts the call 5,400,000 ms back. The long arithmetic cannot overflow an
        // int.
        call.setCreated(new Date(System.currentTimeMillis() - minutesAgo * 60000));
        return CallDao_.getInstance_(app()).save(call);
    }

    public static Task task(Contact contact, String title, long parentTaskId) {
        Task task = new Task();
        task.setContact(contact);
        task.setTitle(title);
        task.setParentTaskId(parentTaskId);
        return TaskDao_.getInstance_(app()).save(task);
    }

    public static Note note(Contact contact, String text, int rating, int type) {
        Note note = new Note();
        note.setContact(contact);
        note.setText(text);
        note.setRating(rating);
        note.setType(type);
        return NoteDao_.getInstance_(app()).save(note);
    }
}
