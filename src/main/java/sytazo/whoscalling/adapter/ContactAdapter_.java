/*
 * Subclass of ContactAdapter that supplies its runtime wiring. init_ fills the three DAO fields
 * from their own getInstance_ factories. processContact is moved onto BackgroundExecutor, and
 * mapProcessedContact is posted to a handler on the main looper. Together these turn a bind into a
 * background query followed by a UI update. Instances are created only through getInstance_.
 */
package sytazo.whoscalling.adapter;

import sytazo.whoscalling.dao.CallDao_;
import sytazo.whoscalling.dao.NoteDao_;
import sytazo.whoscalling.dao.TaskDao_;
import sytazo.whoscalling.model.Contact;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.BackgroundExecutor;

public final class ContactAdapter_
    extends ContactAdapter
{

    private Context context_;
    private Handler handler_;

    private ContactAdapter_(Context context) {
        super(context);
        handler_ = new Handler(Looper.getMainLooper());
        context_ = context;
        init_();
    }

    public static ContactAdapter_ getInstance_(Context context) {
        return new ContactAdapter_(context);
    }

    private void init_() {
        callDao = CallDao_.getInstance_(context_);
        noteDao = NoteDao_.getInstance_(context_);
        taskDao = TaskDao_.getInstance_(context_);
    }

    /**
     * Swaps in a new context and rebuilds the DAO fields from it. The adapter's own final context,
     * used for inflating rows and reading strings, stays as it was.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void mapProcessedContact(final Contact contact, final ViewHolder holder) {
        handler_.post(new Runnable() {


            public void run() {
                ContactAdapter_.super.mapProcessedContact(contact, holder);
            }

        }
        );
    }

    @Override
    public void processContact(final Contact contact, final ViewHolder holder) {
        // The task is queued with empty id and serial strings and no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ContactAdapter_.super.processContact(contact, holder);
                } catch (Throwable e) {
                    // Any failure in the background work, Error included, is passed to the
                    // thread's default uncaught-exception handler rather than being thrown from
                    // the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
