/*
 * Gives every caller a fresh UserService and runs updateUser on a background thread. The call
 * returns at once, the parent's updateUser runs on BackgroundExecutor, and anything it throws goes
 * to the default uncaught-exception handler.
 */
package sytazo.whoscalling.bean;

import android.content.Context;

import com.appspot.sytazo_whoscalling_v2.whosCalling.model.User;

import org.androidannotations.api.BackgroundExecutor;

public final class UserService_ extends UserService {
    private Context context_;

    private UserService_(Context context) {
        super(context);
        // Unlike the singleton beans, the caller's context is kept as given rather than swapped
        // for the application context.
        context_ = context;
    }

    /**
     * Not a singleton: each caller gets its own instance.
     */
    public static UserService_ getInstance_(Context context) {
        return new UserService_(context);
    }

    @Override
    public void updateUser(final User newUser) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    // No result or error comes back to the caller, so any follow-up has to come
                    // from the parent's own code.
                    UserService_.super.updateUser(newUser);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }
}
