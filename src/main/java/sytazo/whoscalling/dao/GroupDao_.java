/*
 * Keeps one GroupDao instance per process. getInstance_ creates it lazily with the application
 * context and hands back the same object afterwards.
 */
package sytazo.whoscalling.dao;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupDao_
    extends GroupDao
{

    private static GroupDao_ instance_;
    private Context context_;

    private GroupDao_(Context context) {
        super(context);
        context_ = context;
    }

    public static GroupDao_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is swapped out during construction and restored afterwards, so building
            // the bean leaves the caller's notifier unchanged.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GroupDao_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
