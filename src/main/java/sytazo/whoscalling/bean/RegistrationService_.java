/*
 * Turns RegistrationService into one shared instance and moves register onto a background thread.
 * The first getInstance_ call builds the instance from the application context and runs init_.
 * Every later call returns that same object, whatever context it passes. register returns at once,
 * and the parent's register then runs on BackgroundExecutor.
 */
package sytazo.whoscalling.bean;

import sytazo.whoscalling.utils.Backoff;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.BackgroundExecutor;

public final class RegistrationService_ extends RegistrationService {
    private Context context_;

    private static RegistrationService_ instance_;

    private RegistrationService_(Context context) {
        super(context);
        context_ = context;
    }

    /**
     * Lazy, unsynchronized singleton bound to the application context.
     */
    public static RegistrationService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is set to null while the instance is built, so building it
            // registers nothing with a notifier an enclosing component may have set. The previous
            // notifier is put back right after init_.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context outlives any activity, so the stored instance does not hold
            // a short-lived context.
            instance_ = new RegistrationService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

    @Override
    public void register(final String account, final Backoff backoff) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    // The qualified super call reaches the parent's register, not this override,
                    // so the task does not resubmit itself.
                    RegistrationService_.super.register(account, backoff);
                } catch (Throwable e) {
                    // Throwable also covers errors; all of them are handed to the default
                    // uncaught-exception handler and none reach the caller.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }
}
