/*
 * Generated subclass of NoteService that makes its one shared instance with its note DAO and
 * shareables service, and turns getNotes, send, remove and resolveConflicts into background jobs.
 * Each override wraps the parent's body in a Runnable, hands it to execute and returns at once, so
 * callers get results only through callbacks and broadcasts.
 */
package sytazo.whoscalling.bean;

import sytazo.whoscalling.dao.NoteDao_;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Note;
import sytazo.whoscalling.utils.Backoff;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.BackgroundExecutor;

public final class NoteService_ extends NoteService {
    private Context context_;

    private static NoteService_ instance_;

    private NoteService_(Context context) {
        super(context);
        context_ = context;
    }

    /**
     * Lazy, unsynchronized singleton bound to the application context.
     */
    public static NoteService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The thread's view notifier is set aside while the bean and its dependencies are
            // built, then restored.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NoteService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Both dependencies are shared singletons on the same application context.
        noteDao = NoteDao_.getInstance_(context_);
        shareablesService = ShareablesService_.getInstance_(context_);
    }

    @Override
    public void getNotes(final NoteServiceCallbacks callbacks, final Contact contact) {
        execute(new Runnable() {

            @Override
            public void run() {
                // NoteService_.super reaches the parent's code; calling getNotes here would queue
                // the task again.
                NoteService_.super.getNotes(callbacks, contact);
            }

        });
    }

    @Override
    public void send(final Note note) {
        execute(new Runnable() {

            @Override
            public void run() {
                NoteService_.super.send(note);
            }

        });
    }

    @Override
    public void remove(final Note note, final Backoff backoff) {
        execute(new Runnable() {

            @Override
            public void run() {
                NoteService_.super.remove(note, backoff);
            }

        });
    }

    @Override
    public void resolveConflicts() {
        execute(new Runnable() {

            @Override
            public void run() {
                NoteService_.super.resolveConflicts();
            }

        });
    }

    /**
     * Runs the call on the background executor; a throwable goes to the default uncaught handler.
     */
    private void execute(final Runnable call) {
        // The task arguments are the same for every call, so all four methods share one task
        // setup.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    call.run();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }
}
