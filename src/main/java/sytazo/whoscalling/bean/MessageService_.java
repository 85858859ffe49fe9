/*
 * Generated subclass of MessageService that makes its one shared instance on the application
 * context; with no injected beans, init_ does nothing.
 */
package sytazo.whoscalling.bean;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageService_ extends MessageService {
    private Context context_;

    private static MessageService_ instance_;

    private MessageService_(Context context) {
        super(context);
        context_ = context;
    }

    /**
     * Lazy, unsynchronized singleton bound to the application context.
     */
    public static MessageService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The thread's view notifier is set aside during construction and restored afterwards,
            // leaving the caller's notifier as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new MessageService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
