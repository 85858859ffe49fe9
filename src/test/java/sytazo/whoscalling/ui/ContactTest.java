/*
 * Exercises a contact's screens under Robolectric: the detail fragment with its pin and contact
 * menus, the endpoint search dialog, the call list, per-contact settings, the web search
 * templates, the messages-app access handshake and the note rating helpers. The setup gives Anna
 * one unread missed call, one incoming and one outgoing call, a note, a label and a task. Screens
 * are launched with her as the Contact.TAG extra through start, which idles the main looper so
 * loading finishes before the assertions. Tests read the stores back through the DAO singletons to
 * check that UI actions were saved.
 */
package sytazo.whoscalling.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.appspot.sytazo_whoscalling_v2.whosCalling.WhosCalling;
import com.appspot.sytazo_whoscalling_v2.whosCalling.model.User;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.gson.GsonFactory;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sytazo.whoscalling.AppTestRunner;
import sytazo.whoscalling.Data;
import sytazo.whoscalling.Host;
import sytazo.whoscalling.R;
import sytazo.whoscalling.bean.BusProvider_;
import sytazo.whoscalling.bean.NoteService_;
import sytazo.whoscalling.bean.UrlTemplateService_;
import sytazo.whoscalling.dao.CallDao_;
import sytazo.whoscalling.dao.ContactDao_;
import sytazo.whoscalling.model.Call;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Event;
import sytazo.whoscalling.model.Note;
import sytazo.whoscalling.utils.Preferences;
import sytazo.whoscalling.utils.Utils;

/**
 * A contact's detail, calls, settings, web lookup and e-mails.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactTest {

    /**
     * Anna as saved in setup; screens get this object, while changes are checked on the stored
     * copy.
     */
    private Contact anna;

    @Before
    public void data() {
        Data.register();
        anna = Data.contact("Anna", "+420777444555");
        // The only unread call; opening the detail screen marks it read.
        Data.call(anna, Call.TYPE_MISSED, Call.STATE_UNREAD, 5);
        Data.call(anna, Call.TYPE_INCOMING, Call.STATE_NORMAL, 60);
        Data.call(anna, Call.TYPE_OUTGOING, Call.STATE_NORMAL, 120);
        Data.note(anna, "Calls about the offer", 2, Note.TYPE_NOTE);
        Data.note(anna, "Office", 2, Note.TYPE_LABEL);
        Data.task(anna, "Send the offer", 1);
    }

    /**
     * Creates, starts and resumes the screen with the contact extra, then idles so work posted to
     * the looper finishes.
     */
    private <T extends android.app.Activity> T start(Class<T> screen, Contact contact) {
        T activity = Robolectric.buildActivity(screen, new Intent().putExtra(Contact.TAG, contact)).setup().get();
        Host.idle();
        return activity;
    }

    /**
     * The detail content is a fragment looked up by its layout id.
     */
    private static ContactDetailFragment_ detail(ContactDetailActivity_ activity) {
        return (ContactDetailFragment_) activity.getSupportFragmentManager().findFragmentById(R.id.contactDetailFragment);
    }

    @Test
    public void detailShowsTheContactPinsItAndOffersItsOptions() throws Exception {
        ContactDetailActivity_ activity = start(ContactDetailActivity_.class, anna);
        ContactDetailFragment_ detail = detail(activity);
        assertEquals("Anna", detail.nameView.getText().toString());
        assertEquals("+420777444555", detail.phoneView.getText().toString());
        // The phone line is expected to carry a left compound drawable.
        assertNotNull(detail.phoneView.getCompoundDrawables()[0]);
        assertEquals("1", detail.incomingView.getText().toString());
        // The missed count is followed by a bracketed part, so only its start is compared.
        assertTrue(detail.missedView.getText().toString().startsWith("1 ("));
        assertEquals("Calls about the offer", detail.notesView.getText().toString());
        assertEquals("Office", detail.labelsView.getText().toString());
        assertEquals("Send the offer", detail.tasksView.getText().toString());
        assertEquals(activity.getString(R.string.notification_enabled), detail.settingsView.getText().toString());
        // Opening the detail marks the unread missed call as read.
        assertEquals(0, CallDao_.getInstance_(Data.app()).countByProperty("state", Call.STATE_UNREAD));
        Host.screenshot(activity.getWindow().getDecorView(), "detail");

        detail.pinView.performClick();
        // Each click on the pin toggles the stored pinned flag.
        assertTrue(ContactDao_.getInstance_(Data.app()).findById(anna.getId()).isPinned());
        assertEquals(1, CallDao_.getInstance_(Data.app()).countByProperty("state", Call.STATE_UNREAD));
        detail.pinView.performClick();
        assertFalse(ContactDao_.getInstance_(Data.app()).findById(anna.getId()).isPinned());
        assertEquals(1, CallDao_.getInstance_(Data.app()).countByProperty("state", Call.STATE_UNREAD));

        detail.contactView.performClick();
        Host.idle();
        // In the contact menu, item 3 copies the phone to the clipboard with a toast, item 2 opens
        // an SMS to the number and item 0 opens the user detail screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Host.idle();
        assertEquals("+420777444555", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals(activity.getString(R.string.phone_copied), ShadowToast.getTextOfLatestToast());
        detail.contactView.performClick();
        Host.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Host.idle();
        assertEquals("smsto:+420777444555", shadowOf(activity).getNextStartedActivity().getDataString());
        detail.contactView.performClick();
        Host.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Host.idle();
        assertEquals(UserDetailActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchAsksTheEndpointForNotesAndPublicName() throws Exception {
        WhosCalling.WhosCallingOperations endpoint = new WhosCalling(AndroidHttp.newCompatibleTransport(), new GsonFactory(), null).whosCalling();
        // The endpoint gets a public profile and a note with rating 3 for Anna's number; the
        // search dialog shows them as title and message.
        endpoint.updateUser(new User().setAccount("bob@example.com").setPhone("+420777444555").setName("Anna Public").setMetadata(1)).execute();
        endpoint.saveNote(new com.appspot.sytazo_whoscalling_v2.whosCalling.model.Note().setUser("bob@example.com")
                .setPhone("+420777444555").setText("Asks for money").setRating(3)).execute();
        ContactDetailActivity_ activity = start(ContactDetailActivity_.class, anna);
        // The options menu must be created before clickMenuItem can find the search item.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(activity));
        shadowOf(activity).clickMenuItem(R.id.search);
        Host.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Anna Public", shadowOf(dialog).getTitle().toString());
        assertEquals("Asks for money", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void contactCallsListNewestFirstDeleteAndCall() throws Exception {
        ContactDetailActivity_ detailScreen = start(ContactDetailActivity_.class, anna);
        detail(detailScreen).callsView.performClick();
        Intent intent = shadowOf(detailScreen).getNextStartedActivity();
        ContactCallsActivity_ activity = Robolectric.buildActivity(ContactCallsActivity_.class, intent).setup().get();
        Host.idle();
        List<Integer> types = new ArrayList<Integer>();
        // The calls come back newest first, so the setup's calls appear as missed, incoming,
        // outgoing.
        for (Object call : Host.items(activity.callsView.getAdapter())) {
            types.add(((Call) call).getType());
        }
        assertEquals(Arrays.asList(Call.TYPE_MISSED, Call.TYPE_INCOMING, Call.TYPE_OUTGOING), types);

        // A long press on the first row opens the action mode; its delete removes the missed call
        // from the list and from the store.
        activity.onCallLongClick(0);
        Host.actionItem(activity, R.id.delete);
        assertEquals(2, activity.callsView.getAdapter().getCount());
        assertEquals(2, CallDao_.getInstance_(Data.app()).count());

        // The call item dials the contact's number.
        shadowOf(activity).clickMenuItem(R.id.call);
        assertEquals("tel:+420777444555", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsSaveEachChangeAndCloseTheCallNotification() throws Exception {
        NotificationManager notifications = (NotificationManager) Data.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts something under id 32 so the test can see whether the settings screen cancels it.
        notifications.notify(32, new NotificationCompat.Builder(Data.app()).setSmallIcon(R.drawable.ic_stat_call).build());
        ContactSettingsActivity activity = start(ContactSettingsActivity.class, anna);
        // A plain start leaves the notification posted.
        assertEquals(1, shadowOf(notifications).size());
        // Started with the contactSettings extra, the screen cancels the notification.
        ActivityController<ContactSettingsActivity> fromNotification = Robolectric.buildActivity(ContactSettingsActivity.class,
                new Intent().putExtra(Contact.TAG, anna).putExtra("contactSettings", true)).setup();
        activity = fromNotification.get();
        assertEquals(0, shadowOf(notifications).size());

        for (String key : new String[] { "contactBlocked", "contactHidden", "contactNotificationMissed" }) {
            Preference preference = activity.findPreference(key);
            // Calls each change listener directly: true for blocked and hidden, false for missed
            // notifications; each change is saved at once.
            preference.getOnPreferenceChangeListener().onPreferenceChange(preference, !"contactNotificationMissed".equals(key));
        }
        Contact saved = ContactDao_.getInstance_(Data.app()).findById(anna.getId());
        assertTrue(saved.isBlocked());
        // Hiding the contact is stored as the deleted flag.
        assertTrue(saved.isDeleted());
        assertFalse(saved.isNotificationMissed());
        // Anna has no e-mail yet, so the noEmail preference is shown.
        assertNotNull(activity.findPreference("noEmail"));
        // Recreating the screen keeps it open and reloads the saved blocked state into the
        // checkbox.
        activity = fromNotification.recreate().get();
        assertFalse(activity.isFinishing());
        assertTrue(((CheckBoxPreference) activity.findPreference("contactBlocked")).isChecked());

        saved.setEmail("anna@example.com");
        ContactDao_.getInstance_(Data.app()).save(saved);
        activity = start(ContactSettingsActivity.class, saved);
        Preference shareTasks = activity.findPreference("shareTasks");
        // The list value "2" is stored as Contact.SHARE_ALLWAYS.
        shareTasks.getOnPreferenceChangeListener().onPreferenceChange(shareTasks, "2");
        assertEquals(Contact.SHARE_ALLWAYS, ContactDao_.getInstance_(Data.app()).findById(anna.getId()).getShareTasks());
    }

    @Test
    public void webSearchLoadsTheChosenTemplateAddsAndRemovesOne() throws Exception {
        ContactDetailActivity_ detailScreen = start(ContactDetailActivity_.class, anna);
        detailScreen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(detailScreen));
        shadowOf(detailScreen).clickMenuItem(R.id.search_web);
        SearchTheInternetActivity_ activity = Robolectric.buildActivity(SearchTheInternetActivity_.class,
                shadowOf(detailScreen).getNextStartedActivity()).setup().get();
        Host.idle();
        // The default template puts the number after q= as it is, plus sign included.
        assertEquals("http://www.google.com/search?q=+420777444555", shadowOf(activity.webView).getLastLoadedUrl());

        // Selecting position 1 opens a dialog for a new template; #PHONE in it is replaced by the
        // number.
        activity.templatesView.setSelection(1);
        Host.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.text)).setText("https://example.com/?n=#PHONE");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(3, activity.templatesView.getCount());
        assertEquals("https://example.com/?n=+420777444555", shadowOf(activity.webView).getLastLoadedUrl());
        // The new template gets id 2 and becomes the remembered choice.
        assertEquals(2L, Preferences.get(activity, "templateId", 1L));

        // Deleting the new template from its drop-down row falls back to position 0, template id
        // 1, and reloads its URL.
        activity.templatesView.getAdapter().getDropDownView(1, null, activity.templatesView).findViewById(R.id.delete).performClick();
        Host.idle();
        assertEquals(2, activity.templatesView.getCount());
        assertEquals(0, activity.templatesView.getSelectedItemPosition());
        assertEquals(1L, Preferences.get(activity, "templateId", 2L));
        assertEquals("http://www.google.com/search?q=+420777444555", shadowOf(activity.webView).getLastLoadedUrl());
        // The URL service builds URLs from the remembered template too.
        assertEquals("http://www.google.com/search?q=+420777444555", UrlTemplateService_.getInstance_(activity).getUrl("+420777444555"));

        // a user known only by e-mail has no number to search for
        Contact mailOnly = new Contact();
        mailOnly.setEmail("dana@example.com");
        // save returns the stored contact, which is what the screen receives.
        detailScreen = start(ContactDetailActivity_.class, ContactDao_.getInstance_(Data.app()).save(mailOnly));
        detailScreen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(detailScreen));
        shadowOf(detailScreen).clickMenuItem(R.id.search_web);
        activity = Robolectric.buildActivity(SearchTheInternetActivity_.class, shadowOf(detailScreen).getNextStartedActivity()).setup().get();
        Host.idle();
        // With no phone the template is filled with an empty number.
        assertEquals("http://www.google.com/search?q=", shadowOf(activity.webView).getLastLoadedUrl());
        View template = activity.templatesView.getAdapter().getDropDownView(0, null, activity.templatesView);
        // The drop-down row shows the template already filled in.
        assertEquals("http://www.google.com/search?q=", ((TextView) template.findViewById(R.id.text)).getText().toString());
    }

    /**
     * Collects every Event posted on the Otto bus once registered.
     */
    public static class HashListener {
        final List<Event> events = new ArrayList<Event>();

        @Subscribe
        public void onEvent(Event event) {
            events.add(event);
        }
    }

    @Test
    public void messagesAppAccessGivesTheContactsEmailCounts() throws Exception {
        TestActivity_ test = Robolectric.buildActivity(TestActivity_.class).setup().get();
        test.getAccessView.performClick();
        Intent grant = shadowOf(test).getNextStartedActivity();
        // Asking for access sends the grant action with this app's package as appId.
        assertEquals("sytazo.messages.action.GRANT_ACCESS", grant.getAction());
        assertEquals("sytazo.whoscalling", grant.getStringExtra("appId"));

        HashListener listener = new HashListener();
        BusProvider_.getInstance_(Data.app()).register(listener);
        // The granted broadcast must store the hash in the preferences and post a hashReceived
        // event.
        Data.app().sendBroadcast(new Intent("sytazo.messages.action.ACCESS_GRANTED").putExtra("hash", "h4sh"));
        Host.idle();
        assertEquals("h4sh", Utils.get(Data.app(), "hash", null));
        assertTrue(listener.events.get(0).isEventCode("hashReceived"));

        PackageInfo messages = new PackageInfo();
        messages.packageName = "sytazo.messages";
        // With the messages package installed and its provider returning two "in" rows and one
        // "out" row, the detail screen of a contact with an e-mail counts 2 received and 1 sent.
        shadowOf(Data.app().getPackageManager()).installPackage(messages);
        Host.provide("sytazo.messages.provider", new String[] { "type" }, new Object[] { "in" }, new Object[] { "in" }, new Object[] { "out" });
        anna.setEmail("anna@example.com");
        ContactDao_.getInstance_(Data.app()).save(anna);
        ContactDetailFragment_ detail = detail(start(ContactDetailActivity_.class, anna));
        assertEquals("2", detail.emailsInView.getText().toString());
        assertEquals("1", detail.emailsOutView.getText().toString());
    }

    @Test
    public void ratingAverageAndColours() {
        List<Note> notes = new ArrayList<Note>();
        for (int rating : new int[] { 3, 2, 2, 5 }) {
            notes.add(Data.note(anna, "r" + rating, rating, Note.TYPE_NOTE));
        }
        NoteService_ service = NoteService_.getInstance_(Data.app());
        // Ratings 3, 2, 2 and 5 give an average of 2; with a note of rating 6 inserted first the
        // result is 6, and an empty list gives 0.
        assertEquals(2, service.getRatingAverage(notes));
        notes.add(0, Data.note(anna, "Paid", 6, Note.TYPE_NOTE));
        assertEquals(6, service.getRatingAverage(notes));
        assertEquals(0, service.getRatingAverage(new ArrayList<Note>()));

        // subList(1, 3) skips the inserted note, leaving r3 and r2; each is joined by ", " and
        // coloured by its own rating.
        SpannableStringBuilder colored = service.getColoredNotes(notes.subList(1, 3), ", ", "none");
        assertEquals("r3, r2", colored.toString());
        ForegroundColorSpan[] spans = colored.getSpans(0, colored.length(), ForegroundColorSpan.class);
        assertEquals(Utils.getColor(Data.app(), 3), spans[0].getForegroundColor());
        assertEquals(Utils.getColor(Data.app(), 2), spans[1].getForegroundColor());
        // With no notes, the fallback text is returned as it is.
        assertEquals("none", service.getColoredNotes(new ArrayList<Note>(), ", ", "none").toString());
    }
}
