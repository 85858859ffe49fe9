/*
 * Generated subclass of DatabaseService that makes its one shared instance on the application
 * context; it injects nothing, so init_ is empty.
 */
package sytazo.whoscalling.bean;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DatabaseService_ extends DatabaseService {
    private Context context_;

    private static DatabaseService_ instance_;

    private DatabaseService_(Context context) {
        super(context);
        context_ = context;
    }

    /**
     * Lazy, unsynchronized singleton bound to the application context.
     */
    public static DatabaseService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is cleared while the instance is built and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DatabaseService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
