/*
 * Keeps the single NoteGroupDao instance. getInstance_ constructs it once with the application
 * context and then keeps returning it.
 */
package sytazo.whoscalling.dao;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NoteGroupDao_
    extends NoteGroupDao
{

    private static NoteGroupDao_ instance_;
    private Context context_;

    private NoteGroupDao_(Context context) {
        super(context);
        context_ = context;
    }

    public static NoteGroupDao_ getInstance_(Context context) {
        if (instance_ == null) {
            // The caller's notifier is held aside while the bean is built, then restored as it
            // was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NoteGroupDao_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
