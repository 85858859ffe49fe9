/*
 * Holds the single NoteContactDao instance. getInstance_ builds it on first use with the
 * application context and returns the cached object after that.
 */
package sytazo.whoscalling.dao;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NoteContactDao_
    extends NoteContactDao
{

    private static NoteContactDao_ instance_;
    private Context context_;

    private NoteContactDao_(Context context) {
        super(context);
        context_ = context;
    }

    public static NoteContactDao_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is saved and cleared while the bean is built, then put back
            // unchanged.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NoteContactDao_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
