/*
 * Holds the single GroupContactDao instance for the process. getInstance_ builds it once, bound to
 * the application context, and returns it on every later call.
 */
package sytazo.whoscalling.dao;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupContactDao_
    extends GroupContactDao
{

    private static GroupContactDao_ instance_;
    private Context context_;

    private GroupContactDao_(Context context) {
        super(context);
        context_ = context;
    }

    public static GroupContactDao_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set aside while the bean is built and then
            // restored, so construction does not register with the caller's notifier.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Using the application context keeps the singleton from holding on to an Activity.
            instance_ = new GroupContactDao_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
