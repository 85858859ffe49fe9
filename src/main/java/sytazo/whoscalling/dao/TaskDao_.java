/*
 * Holds the single TaskDao_ instance, created lazily on the first getInstance_ call from the
 * application context. The view-change notifier is cleared while constructing and then restored,
 * and init_ does nothing.
 */
package sytazo.whoscalling.dao;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TaskDao_ extends sytazo.whoscalling.dao.TaskDao {
    private Context context_;
    private static TaskDao_ instance_;

    private TaskDao_(Context context) {
        super(context);
        context_ = context;
    }

    public static TaskDao_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TaskDao_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
