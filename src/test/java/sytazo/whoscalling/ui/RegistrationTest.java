/*
 * Drives the launcher screen through Robolectric against an endpoint that each test can take down.
 * Accounts go into the shadow AccountManager before the activity is built, and a click on register
 * is followed by Host.idle(). The tests then check the endpoint's registrations, the stored
 * account, dialogs, toasts and the next started activity. The last test covers the redirects both
 * ways between the launcher and the overview.
 */
package sytazo.whoscalling.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sytazo.whoscalling.AppTestRunner;
import sytazo.whoscalling.Host;
import sytazo.whoscalling.R;
import sytazo.whoscalling.utils.Utils;
import standin.Endpoint;

/**
 * The launcher screen registers a Google account of the device with the endpoint.
 */
@RunWith(AppTestRunner.class)
public class RegistrationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void endpointUp() throws Exception {
        // Runs after every test, so the test that sets the endpoint down does not leave it down
        // for the tests that follow.
        Endpoint.start().setDown(false);
    }

    private MainActivity_ launch(String... accounts) {
        for (String account : accounts) {
            // Accounts are added before the activity is built, so they are already present when
            // the screen is set up; com.google is the Google account type.
            shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));
        }
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Host.idle();
        return activity;
    }

    @Test
    public void registerTheChosenAccountAndOpenTheOverview() throws Exception {
        MainActivity_ activity = launch("anna@example.com", "work@example.com");
        ((RadioGroup) activity.findViewById(R.id.accounts)).check(1);
        activity.findViewById(R.id.register).performClick();
        Host.idle();

        assertTrue(Endpoint.start().isRegistered("work@example.com"));
        assertEquals("work@example.com", Utils.getAccount(app));
        assertEquals(OverviewActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableEndpointOffersARetryAndStoresNothing() throws Exception {
        Endpoint.start().setDown(true);
        MainActivity_ activity = launch("anna@example.com");
        activity.findViewById(R.id.register).performClick();
        Host.idle();

        // A failed registration must leave no stored account, must show the generic error in a
        // dialog, and must start no activity.
        assertNull(Utils.getAccount(app));
        assertEquals(app.getString(R.string.something_bad_happend), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void registerWithoutAnAccountAsksForOne() {
        MainActivity_ activity = launch();
        activity.findViewById(R.id.register).performClick();
        // There is no Host.idle() before this check, so the toast is expected to appear straight
        // from the click.
        assertEquals(app.getString(R.string.account_not_selected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyARegisteredUserReachesTheOverview() {
        OverviewActivity_ overview = Robolectric.buildActivity(OverviewActivity_.class).setup().get();
        // Without a stored account, the overview is expected to finish itself and start the
        // launcher screen.
        assertTrue(overview.isFinishing());
        assertEquals(MainActivity_.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());

        // Saving an address under the PHONE key is how this test makes the user count as
        // registered; the launcher, started with ACTION_MAIN, should then finish and open the
        // overview.
        Utils.save(app, "PHONE", "anna@example.com");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertTrue(main.isFinishing());
        assertEquals(OverviewActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
