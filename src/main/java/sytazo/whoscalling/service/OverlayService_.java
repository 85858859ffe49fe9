/*
 * Service subclass that sets six beans and DAOs, each from getInstance_ with the service as
 * context, then runs the parent's onCreate.
 */
package sytazo.whoscalling.service;

import sytazo.whoscalling.bean.MessageService_;
import sytazo.whoscalling.bean.NoteService_;
import sytazo.whoscalling.bean.UrlTemplateService_;
import sytazo.whoscalling.dao.CallDao_;
import sytazo.whoscalling.dao.NoteDao_;
import sytazo.whoscalling.dao.TaskDao_;
import sytazo.whoscalling.model.Note;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Injects the beans before the parent's onCreate and brings the endpoint's notes back to the UI
 * thread.
 */
public final class OverlayService_ extends OverlayService {

    /**
     * The handler is bound to the main looper when the field is created, so anything posted
     * through it runs on the UI thread no matter which thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    private void init_() {
        callDao = CallDao_.getInstance_(this);
        noteService = NoteService_.getInstance_(this);
        noteDao = NoteDao_.getInstance_(this);
        taskDao = TaskDao_.getInstance_(this);
        messageService = MessageService_.getInstance_(this);
        urlTemplateService = UrlTemplateService_.getInstance_(this);
    }

    @Override
    public void onGetNotes(final List<Note> notes, final String name) {
        // onGetNotes returns at once, and the parent's version runs later with the same list and
        // name. A caller that changes the list afterwards changes what the UI sees.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                // The qualified super call runs the parent's method instead of posting again.
                OverlayService_.super.onGetNotes(notes, name);
            }

        });
    }
}
