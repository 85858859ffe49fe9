/*
 * Makes ShareablesService a single instance created on first use and fills its six DAO fields.
 * getInstance_ builds the instance from the application context, runs init_ to take each DAO from
 * that DAO's own getInstance_, and returns the same object afterwards.
 */
package sytazo.whoscalling.bean;

import sytazo.whoscalling.dao.ContactDao_;
import sytazo.whoscalling.dao.GroupContactDao_;
import sytazo.whoscalling.dao.GroupDao_;
import sytazo.whoscalling.dao.NoteContactDao_;
import sytazo.whoscalling.dao.NoteDao_;
import sytazo.whoscalling.dao.NoteGroupDao_;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShareablesService_ extends ShareablesService {
    private Context context_;

    private static ShareablesService_ instance_;

    private ShareablesService_(Context context) {
        super(context);
        context_ = context;
    }

    /**
     * Lazy, unsynchronized singleton bound to the application context.
     */
    public static ShareablesService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ShareablesService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // context_ already holds the application context, so each DAO is resolved from the same
        // long-lived context. The first getInstance_ call returns only after all six fields are
        // set.
        contactDao = ContactDao_.getInstance_(context_);
        groupDao = GroupDao_.getInstance_(context_);
        groupContactDao = GroupContactDao_.getInstance_(context_);
        noteDao = NoteDao_.getInstance_(context_);
        noteContactDao = NoteContactDao_.getInstance_(context_);
        noteGroupDao = NoteGroupDao_.getInstance_(context_);
    }
}
