package sytazo.whoscalling;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README start command: the app on a new device with two Google accounts, the endpoint
 * stand-in serving it. Robolectric creates WhosCallingApp_ from the manifest, the launcher intent
 * starts its activity as the system would, and the screen is written to target/screens/start.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The accounts are added before the activity is built, so the app sees them on its first
        // start.
        shadowOf(AccountManager.get(app)).addAccount(new Account("anna@example.com", "com.google"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("work@example.com", "com.google"));
        // Null when the manifest has no launcher activity, and the next line then throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is taken from the intent, so the test follows whichever activity the manifest
        // launches.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Runs what onCreate and onResume posted, so the screenshot shows the settled screen.
        Host.idle();
        Host.screenshot(activity.getWindow().getDecorView(), "start");
        System.out.println("Started " + activity.getClass().getSimpleName() + ", screen in target/screens/start.png");
    }
}
