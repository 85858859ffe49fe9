/*
 * Plays the phone against the app's call watching under Robolectric: it sets the shadow telephony
 * call state, feeds rows to the call log and contacts providers and sends broadcasts, then checks
 * which services start, what the overlay window shows and what is posted under notification id 32.
 * The setup calls Data.register, creates the contact Anna and drains the services started so far,
 * so each test sees only the starts its own actions cause. PhoneStateService turns ringing into an
 * overlay service start carrying the matched contact, CallLogServiceRunner_ turns provider changes
 * into stored calls, imported names and the summary notification, and a boot broadcast starts
 * both.
 */
package sytazo.whoscalling.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.appspot.sytazo_whoscalling_v2.whosCalling.WhosCalling;
import com.appspot.sytazo_whoscalling_v2.whosCalling.model.User;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.gson.GsonFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

import sytazo.whoscalling.AppTestRunner;
import sytazo.whoscalling.Data;
import sytazo.whoscalling.Host;
import sytazo.whoscalling.R;
import sytazo.whoscalling.dao.CallDao_;
import sytazo.whoscalling.dao.ContactDao_;
import sytazo.whoscalling.model.Call;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Note;
import sytazo.whoscalling.ui.OverviewActivity_;
import sytazo.whoscalling.utils.Utils;

/**
 * The app watching the phone's calls, played here by the test.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallWatchTest {

    /**
     * JUnit creates a new instance for each test, so these are read again per test.
     */
    private final Application app = (Application) Data.app();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Anna's number is the one the rings and log rows below use, sometimes with spaces.
     */
    private Contact anna;

    @Before
    public void data() {
        Data.register();
        anna = Data.contact("Anna", "+420777222333");
        // Pops every recorded start until none is left.
        while (shadowOf(app).getNextStartedService() != null) {
            // the services the app started itself
        }
    }

    /**
     * Changes the shadow call state, which reaches the phone state listeners together with the
     * number.
     */
    private void ring(int state, String number) {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(state, number);
    }

    @Test
    public void ringingShowsTheOverlayUntilTheCallEnds() throws Exception {
        // Saves a public profile for Anna's number on the endpoint; the overlay is expected to
        // show its name "Anna Public" over the local one.
        new WhosCalling(AndroidHttp.newCompatibleTransport(), new GsonFactory(), null).whosCalling()
                .updateUser(new User().setAccount("bob@example.com").setPhone("+420777222333").setName("Anna Public").setMetadata(1)).execute();
        Data.call(anna, Call.TYPE_MISSED, Call.STATE_NORMAL, 60);
        Data.note(anna, "Owes a reply", 1, Note.TYPE_NOTE);
        Data.note(anna, "Friends", 2, Note.TYPE_LABEL);
        Data.task(anna, "Call back", 1);
        ServiceController<PhoneStateService> phoneState = Robolectric.buildService(PhoneStateService.class).create();
        // The number arrives with spaces, so matching it to the stored "+420777222333" has to
        // ignore the formatting.
        ring(TelephonyManager.CALL_STATE_RINGING, "+420 777 222 333");
        Intent overlayIntent = shadowOf(app).getNextStartedService();
        assertEquals(OverlayService_.class.getName(), overlayIntent.getComponent().getClassName());
        // The overlay start carries the matched contact as a serializable extra under Contact.TAG.
        assertEquals(anna, overlayIntent.getSerializableExtra(Contact.TAG));

        // Builds the overlay service from the captured intent, as the system would, and delivers
        // start id 1.
        ServiceController<OverlayService_> overlay = Robolectric.buildService(OverlayService_.class, overlayIntent).create().startCommand(0, 1);
        Host.idle();
        List<View> windows = windows();
        // The overlay is the newest view added through the window manager.
        View view = windows.get(windows.size() - 1);
        assertEquals("Anna Public", text(view, R.id.name));
        assertEquals("+420777222333", text(view, R.id.phone));
        // The missed count 1 comes from the single missed call stored above.
        assertEquals("1", text(view, R.id.missed));
        assertEquals("Owes a reply", text(view, R.id.notes));
        assertEquals("Friends", text(view, R.id.labels));
        assertEquals("Call back", text(view, R.id.tasks));
        // No server note exists for this number, so the server notes line shows the no-info text.
        assertEquals(app.getString(R.string.no_info), text(view, R.id.serverNotes));
        assertEquals(Utils.getColor(app, 1), ((TextView) view.findViewById(R.id.name)).getCurrentTextColor());
        Host.screenshot(view, "overlay");

        // Tapping the contact info shows the web part and hides the detail; collapse then hides
        // the whole content.
        view.findViewById(R.id.contactInfo).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.web).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.detail).getVisibility());
        view.findViewById(R.id.collapse).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.content).getVisibility());
        // A second start command replaces the overlay: the old view must leave the window list,
        // and the newest one is taken as the new overlay.
        overlay.startCommand(0, 2);
        Host.idle();
        assertFalse(windows().contains(view));
        view = windows().get(windows().size() - 1);

        // Going idle must ask for the overlay service to stop; after it is destroyed its window
        // must be gone.
        ring(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(OverlayService_.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        overlay.destroy();
        assertTrue(!windows().contains(view));
        // With PhoneStateService destroyed, another ring must start nothing, so the service stops
        // listening when destroyed.
        phoneState.destroy();
        shadowOf(app).clearStartedServices();
        ring(TelephonyManager.CALL_STATE_RINGING, "+420 777 222 333");
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Every view currently added through the shadow window manager, in the order added.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void blockedCallerGetsNoOverlay() {
        anna.setBlocked(true);
        // Saved so that the stored contact the ringing number matches is blocked.
        ContactDao_.getInstance_(app).save(anna);
        Robolectric.buildService(PhoneStateService.class).create();
        ring(TelephonyManager.CALL_STATE_RINGING, "+420777222333");
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Publishes one call log row through the Host provider and notifies the call log URI; idling
     * lets the observer store it. The date is a fixed instant minus 60000 ms per minute, so 10
     * minutes puts it 600000 ms earlier and smaller values are newer.
     */
    private void logCall(String number, int type, long minutesAgo) {
        Host.provide(CallLog.AUTHORITY, new String[] { CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.DATE },
                new Object[] { number, 12, type, 1700000000000L - minutesAgo * 60000 });
        app.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        Host.idle();
    }

    private String title() {
        // Title of the notification posted under id 32; with none posted, reading extras throws a
        // NullPointerException.
        return shadowOf(notifications).getNotification(32).extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void newCallsAreStoredOnceAndSummarisedInTheNotification() throws Exception {
        Robolectric.buildService(CallLogServiceRunner_.class).create();
        logCall("+420777222333", CallLog.Calls.MISSED_TYPE, 10);
        // The identical row arrives twice but must be stored once.
        logCall("+420777222333", CallLog.Calls.MISSED_TYPE, 10);
        assertEquals(1, CallDao_.getInstance_(app).count());
        assertEquals("Recent missed call", title());

        logCall("+420777222333", CallLog.Calls.INCOMING_TYPE, 5);
        // A newer incoming call from the same contact switches the title to the recent-caller
        // text.
        assertEquals(app.getString(R.string.recent_caller), title());

        logCall("+421905222333", CallLog.Calls.MISSED_TYPE, 1);
        Notification notification = shadowOf(notifications).getNotification(32);
        // The title counts callers, not calls: Anna has two calls and the unknown number one,
        // giving 2.
        assertEquals(app.getString(R.string.unread_calls, 2), title());
        // Callers are listed newest first, and " (2x)" is added only for a caller with more than
        // one call.
        assertEquals("+421905222333, Anna (2x)", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals(Arrays.asList("+421905222333", "Anna (2x)"), Arrays.asList(lines[0].toString(), lines[1].toString()));
        assertEquals(OverviewActivity_.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The second action must mark every unread call as read and cancel the notification.
        notification.actions[1].actionIntent.send();
        Host.idle();
        assertEquals(0, CallDao_.getInstance_(app).countByProperty("state", Call.STATE_UNREAD));
        assertNull(shadowOf(notifications).getNotification(32));
    }

    @Test
    public void notificationHonoursTheGlobalSwitches() {
        Robolectric.buildService(CallLogServiceRunner_.class).create();
        // With the global missed switch off, the missed call is still stored but nothing is
        // posted; a later incoming call still posts.
        Utils.save(app, "notificationMissed", false);
        logCall("+420777222333", CallLog.Calls.MISSED_TYPE, 10);
        assertEquals(1, CallDao_.getInstance_(app).count());
        assertNull(shadowOf(notifications).getNotification(32));
        logCall("+420777222333", CallLog.Calls.INCOMING_TYPE, 5);
        assertEquals("Recent caller", title());

        // notificationAll off silences every type; cancelAll clears the earlier post so the null
        // check only sees new ones.
        Utils.save(app, "notificationAll", false);
        notifications.cancelAll();
        logCall("+420777222333", CallLog.Calls.INCOMING_TYPE, 1);
        assertNull(shadowOf(notifications).getNotification(32));
    }

    @Test
    public void changedDeviceContactsAreImported() {
        Robolectric.buildService(CallLogServiceRunner_.class).create();
        // A device contact row with a spaced number must be matched to Anna's stored number, and
        // its display name replaces hers.
        Host.provide(ContactsContract.AUTHORITY, new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER },
                new Object[] { 5L, "Anna Nová", "+420 777 222 333" });
        app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        Host.idle();
        assertEquals("Anna Nová", ContactDao_.getInstance_(app).findById(anna.getId()).getName());
    }

    @Test
    public void bootStartsTheCallWatchers() {
        // The boot broadcast must start PhoneStateService first and CallLogServiceRunner_ second.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        assertEquals(PhoneStateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(CallLogServiceRunner_.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
