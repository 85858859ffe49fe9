package sytazo.whoscalling.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteCompatibilityWalFlags;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.google.android.gms.analytics.ExceptionReporter;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.table.TableUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sytazo.whoscalling.AppTestRunner;
import sytazo.whoscalling.Host;
import sytazo.whoscalling.dao.CallDao_;
import sytazo.whoscalling.dao.ContactDao_;
import sytazo.whoscalling.dao.GroupDao_;
import sytazo.whoscalling.dao.NoteDao_;
import sytazo.whoscalling.dao.UrlTemplateDao_;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Group;
import sytazo.whoscalling.model.Note;
import sytazo.whoscalling.model.UrlTemplate;
import sytazo.whoscalling.service.CallLogServiceRunner_;
import sytazo.whoscalling.service.PhoneStateService;
import sytazo.whoscalling.ui.OverviewActivity_;
import sytazo.whoscalling.utils.Utils;

/**
 * The app started as Android starts it, on a new device and over the old app's
 * database.
 */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {

    @Test
    public void firstStartSeedsTheDatabaseAndImportsTheDevice() throws Exception {
        long now = System.currentTimeMillis();
        // Anna is listed twice in two formats, and the test expects a single contact with phone
        // +420777111222.
        Host.provide(ContactsContract.AUTHORITY, new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER },
                new Object[] { 7L, "Anna", "+420 777 111 222" }, new Object[] { 7L, "Anna", "+420777111222" },
                new Object[] { 8L, "Bob", "+421 905 333 444" });
        // The log holds three rows, one of them the number "-2"; the test expects two calls from
        // them.
        Host.provide(CallLog.AUTHORITY, new String[] { CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DURATION, CallLog.Calls.DATE },
                new Object[] { "+420777111222", CallLog.Calls.INCOMING_TYPE, 30, now },
                new Object[] { "-2", CallLog.Calls.MISSED_TYPE, 0, now - 1000 },
                new Object[] { "+44 20 7946 0000", CallLog.Calls.MISSED_TYPE, 0, now - 2000 });

        // With LazyApplication ON the app is created here, after the providers are registered, so
        // its import sees them.
        Application app = RuntimeEnvironment.getApplication();
        // The import finishes on the app's own work, so the test waits for the call count rather
        // than asserting at once.
        Host.await(() -> CallDao_.getInstance_(app).count() == 2);

        assertEquals(3, ContactDao_.getInstance_(app).count());
        Contact anna = ContactDao_.getInstance_(app).findOneByProperty("phone", "+420777111222");
        assertEquals("Anna", anna.getName());
        assertEquals(Long.valueOf(7), anna.getNativeId());
        assertEquals(1, CallDao_.getInstance_(app).countByProperty("contact_id", anna));
        List<Integer> ratings = new ArrayList<Integer>();
        for (Note label : NoteDao_.getInstance_(app).findLabels()) {
            ratings.add(label.getRating());
        }
        // The order of findLabels is not part of the check, so the ratings are sorted first.
        ratings.sort(null);
        // The six seeded labels: one rated 1, three rated 2 and two rated 3.
        assertEquals(Arrays.asList(1, 2, 2, 2, 3, 3), ratings);
        List<Group> groups = GroupDao_.getInstance_(app).findAll();
        assertEquals(1, groups.size());
        assertEquals("All users", groups.get(0).getName());
        assertTrue(groups.get(0).isProtected());
        assertEquals(1, UrlTemplateDao_.getInstance_(app).count());
        assertTrue(UrlTemplateDao_.getInstance_(app).findById(1L).isProtected());

        // getNextStartedService returns services in start order: PhoneStateService first, then
        // CallLogServiceRunner_.
        assertEquals(PhoneStateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(CallLogServiceRunner_.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter);
    }

    @Test
    public void upgradeFromTheOldAppMovesItsData() throws Exception {
        // SQLite reads its WAL flags from the app unless they are set; the app must not start yet
        SQLiteCompatibilityWalFlags.init(null);
        // Written while no app exists, so the app finds it at its first start.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(Host.dataFile("databases/zeroffice.db"), null);
        old.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY, phone TEXT, subscription_id INTEGER)");
        old.execSQL("CREATE TABLE subscription (id INTEGER PRIMARY KEY, subscriptionType TEXT)");
        old.execSQL("CREATE TABLE contact (id INTEGER PRIMARY KEY, name TEXT, phone TEXT, nativeId INTEGER, hide INTEGER, disabled INTEGER)");
        old.execSQL("CREATE TABLE label (id INTEGER PRIMARY KEY, label TEXT)");
        old.execSQL("CREATE TABLE note (id INTEGER PRIMARY KEY, note TEXT, label INTEGER, contact_id INTEGER)");
        // User 1 points at this SUBSCRIBER row, and the test expects "sharedModeOld" to be saved
        // as true.
        old.execSQL("INSERT INTO subscription VALUES (5, 'SUBSCRIBER')");
        old.execSQL("INSERT INTO user VALUES (1, 'me@example.com', 5)");
        // Anna has disabled set to 1, and the test expects notificationAll to be false.
        old.execSQL("INSERT INTO contact VALUES (1, 'Anna', '+420777111222', 7, 0, 1)");
        // Bob has hide set to 1, and the test expects him marked deleted.
        old.execSQL("INSERT INTO contact VALUES (2, 'Bob', '+421905333444', 8, 1, 0)");
        // The test expects this label to become a note "Scam" with rating 3.
        old.execSQL("INSERT INTO label VALUES (1, 'Scam')");
        // Label 0 stays a plain note; label 1 on the next row becomes a label rated 1.
        old.execSQL("INSERT INTO note VALUES (1, 'Calls back later', 0, 1)");
        old.execSQL("INSERT INTO note VALUES (2, 'Family', 1, 1)");
        // a table of the new schema, left by an upgrade that did not finish
        TableUtils.createTable(new AndroidConnectionSource(old), UrlTemplate.class);
        old.setVersion(100);
        old.close();
        // The default shared preferences file is named after the package, so getAccount returns
        // the account from the first start.
        try (FileWriter prefs = new FileWriter(Host.dataFile("shared_prefs/sytazo.whoscalling_preferences.xml"))) {
            prefs.write("<map><string name=\"PHONE\">me@example.com</string></map>");
        }

        Application app = RuntimeEnvironment.getApplication();
        // Waits for both parts of the move: the subscription flag and the three notes.
        Host.await(() -> Utils.get(app, "sharedModeOld", false) && NoteDao_.getInstance_(app).count() == 3);

        Contact anna = ContactDao_.getInstance_(app).findOneByProperty("phone", "+420777111222");
        assertFalse(anna.isNotificationAll());
        assertFalse(anna.isDeleted());
        assertTrue(ContactDao_.getInstance_(app).findOneByProperty("phone", "+421905333444").isDeleted());
        assertEquals("Calls back later", NoteDao_.getInstance_(app).findContactNotes(anna, 5).get(0).getText());
        Note family = NoteDao_.getInstance_(app).findContactLabels(anna, 5).get(0);
        assertEquals("Family", family.getText());
        assertEquals(1, family.getRating());
        assertEquals(3, NoteDao_.getInstance_(app).findOneByProperty("text", "Scam").getRating());

        // The first overview start asks the user to move the subscription.
        Robolectric.buildActivity(OverviewActivity_.class).setup();
        assertEquals(app.getString(sytazo.whoscalling.R.string.move_your_subscription),
                shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        // After the reset, a null latest dialog proves the second start showed none.
        ShadowDialog.reset();
        Robolectric.buildActivity(OverviewActivity_.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
