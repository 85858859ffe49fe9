/*
 * Exercises, under Robolectric, the screen where the user publishes a caller name for the device's
 * phone number, and the settings screen that links to it. The name tests start NameActivity_ with
 * a chosen line-1 number, drive its phone and name fields and its button, and let queued work
 * finish with Host.idle(). They then check the dialog shown, the name the endpoint holds and the
 * saved preferences. The endpoint can be switched down to force failures, so it is set back up
 * after each test. The settings test checks the name summary, the call-age limit applied to
 * counted calls, and the database export.
 */
package sytazo.whoscalling.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.preference.Preference;
import android.telephony.TelephonyManager;

import com.appspot.sytazo_whoscalling_v2.whosCalling.WhosCalling;
import com.appspot.sytazo_whoscalling_v2.whosCalling.model.User;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.gson.GsonFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.Endpoint;
import sytazo.whoscalling.AppTestRunner;
import sytazo.whoscalling.Data;
import sytazo.whoscalling.Host;
import sytazo.whoscalling.R;
import sytazo.whoscalling.dao.CallDao_;
import sytazo.whoscalling.model.Call;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

/**
 * The user's public caller name and the app's settings.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NameAndSettingsTest {

    @Before
    public void registered() {
        Data.register();
    }

    /**
     * Puts the endpoint back up after every test, including one that failed after setDown(true),
     * so a later test never starts against an endpoint that refuses calls.
     */
    @After
    public void endpointUp() throws Exception {
        Endpoint.start().setDown(false);
    }

    private NameActivity_ name(String devicePhone) {
        shadowOf((TelephonyManager) Data.app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(devicePhone);
        NameActivity_ activity = Robolectric.buildActivity(NameActivity_.class).setup().get();
        Host.idle();
        return activity;
    }

    /**
     * Only the latest dialog is read, so each check must follow the action whose dialog it
     * expects, with no other dialog shown in between.
     */
    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void publicNameIsValidatedSetAndRemovedThroughTheEndpoint() throws Exception {
        // The contact is stored with a compact number while the device reports it with spaces; the
        // asserts show the phone field holds the compact form and the name is taken from the
        // matching contact.
        Data.contact("Anna Me", "+420777333444");
        NameActivity_ activity = name("+420 777 333 444");
        assertEquals("+420777333444", activity.phoneView.getText().toString());
        assertEquals("Anna Me", activity.nameView.getText().toString());
        Host.screenshot(activity.getWindow().getDecorView(), "name");

        // Each phone and name pair is matched by index with the expected error: an empty phone and
        // a phone with letters fail on the phone field, while an empty name, a two-letter name and
        // a name starting with a hyphen fail on the name field.
        String[][] invalid = { { "", "Anna" }, { "call me", "Anna" }, { "+420777333444", "" }, { "+420777333444", "An" }, { "+420777333444", "-Anna" } };
        int[] messages = { R.string.required_field, R.string.invalid_phone, R.string.required_field, R.string.invalid_name, R.string.invalid_name };
        for (int i = 0; i < invalid.length; i++) {
            activity.phoneView.setText(invalid[i][0]);
            activity.nameView.setText(invalid[i][1]);
            activity.setNameView.performClick();
            // The first two cases put the error on phoneView and the rest on nameView; reading the
            // other field would give null, and toString would then throw.
            CharSequence error = i < 2 ? activity.phoneView.getError() : activity.nameView.getError();
            assertEquals(activity.getString(messages[i]), error.toString());
        }

        activity.phoneView.setText("+420777333444");
        activity.nameView.setText("Anna Me");
        activity.setNameView.performClick();
        // The request finishes only once Host.idle() runs the queued work; after that the success
        // dialog, the endpoint's stored name and both preferences are checked.
        Host.idle();
        assertEquals(activity.getString(R.string.name_was_set_successfully), dialogMessage());
        assertEquals("Anna Me", Endpoint.start().getName("+420777333444"));
        assertEquals("Anna Me", Utils.get(activity, "subscriberName", null));
        assertEquals("+420777333444", Utils.get(activity, "devicePhone", null));

        // Unchecking agreement turns the same button into a remove action; pressing it makes the
        // endpoint drop the name for that number, so getName returns null.
        activity.agreeView.setChecked(false);
        assertEquals(activity.getString(R.string.remove_public_name), activity.setNameView.getText().toString());
        activity.setNameView.performClick();
        Host.idle();
        assertEquals(activity.getString(R.string.your_public_name_was_removed), dialogMessage());
        assertNull(Endpoint.start().getName("+420777333444"));
    }

    @Test
    public void phoneOfAnotherAccountIsAlreadyRegisteredAndFailuresOfferARetry() throws Exception {
        // Registers the phone under another account directly through the API client, so the
        // screen's request below meets a number that is already taken.
        new WhosCalling(AndroidHttp.newCompatibleTransport(), new GsonFactory(), null).whosCalling()
                .updateUser(new User().setAccount("bob@example.com").setPhone("+420777333555").setName("Bob").setMetadata(1)).execute();
        NameActivity_ activity = name("+420777333555");
        activity.nameView.setText("Anna");
        activity.setNameView.performClick();
        Host.idle();
        // The refusal leaves the other account's name in place on the endpoint.
        assertEquals(activity.getString(R.string.allready_registered), dialogMessage());
        assertEquals("Bob", Endpoint.start().getName("+420777333555"));

        // With the endpoint down, a request for a fresh number fails and the error dialog offers a
        // retry. The dialog is captured before the endpoint comes back, because its positive
        // button repeats the request.
        Endpoint.start().setDown(true);
        activity.phoneView.setText("+420777333666");
        activity.setNameView.performClick();
        Host.idle();
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.bad_setting_name), dialogMessage());
        Endpoint.start().setDown(false);
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The retry used the phone and name still in the fields, so the new number now carries the
        // name typed earlier.
        assertEquals("Anna", Endpoint.start().getName("+420777333666"));
    }

    @Test
    public void settingsShowTheNameLimitTheCallsCountedAndBackUp() {
        // The two calls get different ages: 2 * 24 * 60 and 10 * 24 * 60 are 2880 and 14400. The
        // asserts below show that a limit of 7 keeps only the first call, the missed one.
        Contact anna = Data.contact("Anna", "+420777333777");
        Data.call(anna, Call.TYPE_MISSED, Call.STATE_UNREAD, 2 * 24 * 60);
        Data.call(anna, Call.TYPE_INCOMING, Call.STATE_UNREAD, 10 * 24 * 60);
        SettingsActivity_ activity = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        Preference name = activity.findPreference("name");
        assertEquals(activity.getString(R.string.others_will_see), name.getSummary().toString());
        // The click listener is called directly, and the activity it would start is read back from
        // the shadow instead of being launched.
        name.getOnPreferenceClickListener().onPreferenceClick(name);
        assertEquals(NameActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A new settings activity is built after saving, so the summary is computed from the
        // stored name.
        Utils.save(activity, "subscriberName", "Anna Me");
        activity = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        assertEquals("Anna Me", activity.findPreference("name").getSummary().toString());

        Preference callTime = activity.findPreference("callTime");
        // With no limit set, the summary says all calls and both of the contact's calls are
        // counted.
        assertEquals(activity.getString(R.string.show_calls_x, "all"), callTime.getSummary().toString());
        assertEquals(2, CallDao_.getInstance_(activity).findUnprocessedContactCalls().get(0).getCount());
        // Calling the change listener with "7" updates both the summary and the query, leaving one
        // counted call, which is also the one missed call.
        callTime.getOnPreferenceChangeListener().onPreferenceChange(callTime, "7");
        assertEquals(activity.getString(R.string.show_calls_x, "last week"), callTime.getSummary().toString());
        assertEquals(1, CallDao_.getInstance_(activity).findUnprocessedContactCalls().get(0).getMissed());
        assertEquals(1, CallDao_.getInstance_(activity).findUnprocessedContactCalls().get(0).getCount());

        Preference backup = activity.findPreference("backup");
        // Export reports success in a toast and writes the database under DATABASE_FOLDER on
        // external storage; a non-zero file length confirms data was written.
        backup.getOnPreferenceClickListener().onPreferenceClick(backup);
        assertEquals(activity.getString(R.string.database_exported), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Environment.getExternalStorageDirectory(), Constants.DATABASE_FOLDER + "/zeroffice.db").length() > 0);
    }
}
