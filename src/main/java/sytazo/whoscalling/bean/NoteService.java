/*
 * Keeps a contact's notes and labels in the local database with their shareables, and mirrors
 * saves and deletes to the WhosCalling endpoint on background threads. Local writes go through
 * store and delete, and remote calls through sendRemote and removeRemote. A failed remote call is
 * recorded in the note's error field, where resolveConflicts finds it to retry. Each finished
 * remote pass sends a note-refresh broadcast, and each failure sends an error broadcast.
 */
package sytazo.whoscalling.bean;

import sytazo.whoscalling.dao.NoteDao;
import sytazo.whoscalling.dao.OrmLiteDao;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Note;
import sytazo.whoscalling.utils.Backoff;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.appspot.sytazo_whoscalling_v2.whosCalling.WhosCalling;
import com.appspot.sytazo_whoscalling_v2.whosCalling.model.NotesRequest;
import com.appspot.sytazo_whoscalling_v2.whosCalling.model.NotesResponse;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.gson.GsonFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Notes and labels: kept locally with their shareables; public and shared notes also go to the
 * endpoint, and a failed call leaves the note marked with its error until conflicts are resolved.
 */
@EBean(scope = EBean.Scope.Singleton)
public class NoteService extends ParentService {

    /**
     * Receives the notes and the public name that getNotes found; after a failed request the list
     * is empty and the name null.
     */
    public interface NoteServiceCallbacks {
        void onGetNotes(List<Note> notes, String name);
    }

    @Bean
    public NoteDao noteDao;
    @Bean
    public ShareablesService shareablesService;

    /**
     * One endpoint client per service instance, built at construction and shared by every remote
     * call here.
     */
    private final WhosCalling.WhosCallingOperations whosCalling = new WhosCalling(AndroidHttp.newCompatibleTransport(), new GsonFactory(), null).whosCalling();

    public NoteService(Context context) {
        super(context);
    }

    /**
     * Asks the endpoint for the public name of the contact's number and the notes about it; an
     * unreachable endpoint gives no notes.
     */
    @Background
    public void getNotes(NoteServiceCallbacks callbacks, Contact contact) {
        List<Note> notes = new ArrayList<Note>();
        String name = null;
        try {
            NotesRequest request = new NotesRequest().setUser(Utils.getAccount(context)).setPhone(contact.getPhone());
            NotesResponse response = whosCalling.findNotes(request).execute();
            name = response.getName();
            // A response without notes leaves the list empty, and a missing rating counts as 0.
            if (response.getNotes() != null) {
                for (com.appspot.sytazo_whoscalling_v2.whosCalling.model.Note remote : response.getNotes()) {
                    Note note = new Note();
                    note.setText(remote.getText());
                    note.setRating(remote.getRating() == null ? 0 : remote.getRating());
                    notes.add(note);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The callback is reached after a failed request too, and then gets no notes and a null
        // name.
        callbacks.onGetNotes(notes, name);
    }

    public SpannableStringBuilder getColoredNotes(List<Note> notes, String separator, String emptyText) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (Note note : notes) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            // Each note's text is colored by its rating and the separators stay uncolored: notes
            // "a" (1) and "b" (3) with ", " give "a, b", with spans over 0 to 1 and 3 to 4.
            int start = builder.length();
            builder.append(note.getText());
            builder.setSpan(new ForegroundColorSpan(Utils.getColor(context, note.getRating())), start, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // With no notes, or only empty texts, emptyText is shown instead.
        if (builder.length() == 0) {
            builder.append(emptyText);
        }
        return builder;
    }

    /**
     * 6 when a paid entry leads the notes; otherwise the average of the ratings up to 3, as
     * NoteDao.getAverageRating counts them, and 0 for none.
     */
    public int getRatingAverage(List<Note> notes) {
        if (!notes.isEmpty() && notes.get(0).getRating() == 6) {
            return 6;
        }
        int sum = 0;
        int size = 0;
        for (Note note : notes) {
            // Ratings above 3 are skipped: with ratings 2, 3 and 5 the sum is 5 over 2 notes, and
            // integer division gives 2.
            if (note.getRating() <= 3) {
                sum += note.getRating();
                size++;
            }
        }
        // A zero sum returns 0 before dividing, which also covers an empty list or one with no
        // rating up to 3.
        return sum > 0 ? sum / size : 0;
    }

    public List<Note> findContactLabels(Contact contact) {
        return noteDao.findContactLabels(contact, Long.MAX_VALUE);
    }

    public void saveLabel(Note label) {
        store(label);
    }

    /**
     * Stores only the difference: removed labels are deleted, new ones inserted, and kept ones
     * updated when their share mode or shareables changed.
     */
    public void saveLabels(List<Note> labels, List<Note> originalLabels) {
        // Matching relies on Note.equals through contains and indexOf, so a label counts as kept
        // when it equals an original.
        for (Note original : originalLabels) {
            if (!labels.contains(original)) {
                delete(original);
            }
        }
        for (Note label : labels) {
            int index = originalLabels.indexOf(label);
            if (index < 0) {
                store(label);
            } else {
                Note original = originalLabels.get(index);
                // A kept label whose state and shareables both match is not written at all.
                if (!label.sameState(original) || !label.sameShareables(original)) {
                    original.setState(label.getState());
                    original.setShareables(label.getShareables());
                    store(original);
                }
            }
        }
    }

    /**
     * Deletes a label and every copy of it on contacts.
     */
    public void deleteMainLabel(Note label) {
        for (Note note : noteDao.findLabelsByMainLabel(label)) {
            delete(note);
        }
    }

    public void saveNote(Note note) {
        // The local save comes first, so the note exists even if the endpoint call fails later; on
        // the NoteService_ instance, send is queued and this method returns at once.
        store(note);
        send(note);
    }

    public void deleteNote(Note note, Backoff backoff) {
        // Private notes are only deleted locally; any other note is deleted locally only after the
        // endpoint confirms it, through remove.
        if (note.getState() == Note.STATE_PRIVATE) {
            delete(note);
        } else {
            remove(note, backoff);
        }
    }

    @Background
    public void send(Note note) {
        sendRemote(note);
        refreshNotes();
    }

    @Background
    public void remove(Note note, Backoff backoff) {
        boolean removed = removeRemote(note);
        // Each failed try has already marked the note ERROR_DELETE and sent an error broadcast;
        // the loop stops once the backoff refuses another try.
        while (!removed && backoff.shouldTry()) {
            backoff.sleep();
            removed = removeRemote(note);
        }
        // The refresh is broadcast whether or not the delete got through.
        refreshNotes();
    }

    /**
     * Tries once more every note whose save or delete failed.
     */
    @Background
    public void resolveConflicts() {
        // Notes with an error above NO_ERROR are retried once each; a renewed failure marks them
        // again and sends another error broadcast.
        for (Note note : noteDao.findByPrpertyCompare(OrmLiteDao.GT, Note.ERROR, Note.NO_ERROR)) {
            if (note.getError() == Note.ERROR_DELETE) {
                removeRemote(note);
            } else {
                sendRemote(note);
            }
        }
        refreshNotes();
    }

    private void store(Note note) {
        if (note.getState() == Note.STATE_SHARED) {
            // A shared note records the contacts of its shareables in users, which toRemote later
            // splits into the share list.
            note.setUsers(shareablesService.getContacts(note.getShareables()));
        }
        noteDao.save(note);
        shareablesService.saveShareables(note);
    }

    private void delete(Note note) {
        shareablesService.deleteNoteShareables(note);
        noteDao.delete(note);
    }

    private boolean sendRemote(Note note) {
        try {
            whosCalling.saveNote(toRemote(note)).execute();
            // Success clears any earlier error and saves the note, so resolveConflicts no longer
            // picks it up.
            note.setError(Note.NO_ERROR);
            noteDao.save(note);
            return true;
        } catch (IOException e) {
            fail(note, Note.ERROR_SAVE);
            return false;
        }
    }

    private boolean removeRemote(Note note) {
        try {
            whosCalling.deleteNotes(toRemote(note)).execute();
            // Only a confirmed remote delete removes the local note and its shareables.
            delete(note);
            return true;
        } catch (IOException e) {
            fail(note, Note.ERROR_DELETE);
            return false;
        }
    }

    private void fail(Note note, int error) {
        note.setError(error);
        noteDao.save(note);
        // Every failure, each retry in remove included, sends its own error broadcast.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constants.ACTION_ERROR));
    }

    private void refreshNotes() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constants.ACTION_NOTE_REFRESH));
    }

    private com.appspot.sytazo_whoscalling_v2.whosCalling.model.Note toRemote(Note note) {
        com.appspot.sytazo_whoscalling_v2.whosCalling.model.Note remote = new com.appspot.sytazo_whoscalling_v2.whosCalling.model.Note();
        remote.setUser(Utils.getAccount(context));
        remote.setPhone(note.getContact().getPhone());
        remote.setText(note.getText());
        remote.setRating(note.getRating());
        // For other states the share list is left unset.
        if (note.getState() == Note.STATE_SHARED && Utils.isNotEmpty(note.getUsers())) {
            remote.setShareUsersSplit(Arrays.asList(note.getUsers().split(Constants.DELIMITER_USER)));
        }
        return remote;
    }
}
