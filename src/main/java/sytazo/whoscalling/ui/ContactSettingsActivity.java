/*
 * Lets the user edit one contact's settings: alerts for all, incoming, outgoing and missed calls,
 * the hidden and blocked flags, and task sharing. onCreate takes the contact from the launching
 * intent, wires each preference from contact_preferences to this activity as its listener, and
 * fills them through mapContactToUI. Each change is applied to the Contact and saved through
 * ContactDao, and then the screen is rebuilt from the stored record. mapContactToUI also runs on
 * each resume, and on any ACTION_CONTACT_REFRESH broadcast while the activity is resumed.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.app.WhosCallingApp;
import sytazo.whoscalling.dao.ContactDao;
import sytazo.whoscalling.dao.DaoHelper;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

public class ContactSettingsActivity extends SherlockPreferenceActivity implements Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	/**
	 * Keys of the preferences in contact_preferences; onPreferenceChange dispatches on them, so
	 * they must match the keys there.
	 */
	private static final String CONTACT_SHARE_TASKS = "shareTasks";
	private static final String CONTACT_NOTIFICATION_MISSED = "contactNotificationMissed";
	private static final String CONTACT_NOTIFICATION_OUTGOING = "contactNotificationOutgoing";
	private static final String CONTACT_NOTIFICATION_INCOMING = "contactNotificationIncoming";
	private static final String CONTACT_NOTIFICATION_ALL = "contactNotificationAll";
	private static final String CONTACT_BLOCKED = "contactBlocked";
	private static final String CONTACT_HIDDEN = "contactHidden";
	protected static final String TAG = ContactSettingsActivity.class.getSimpleName();

	/**
	 * mapContactToUI replaces this with the record stored under its id, so of the intent's copy
	 * only the id stays in use.
	 */
	private Contact contact;

	private Preference noEmail;
	private ListPreference shareTasks;
	private CheckBoxPreference contactNotificationIncoming;
	private CheckBoxPreference contactNotificationOutgoing;
	private CheckBoxPreference contactNotificationMissed;
	private CheckBoxPreference contactNotificationAll;
	private CheckBoxPreference contactBlocked;
	private CheckBoxPreference contactHidden;
	private PreferenceCategory notificationAlerts;
	private PreferenceCategory contactSettings;

	private ContactDao contactDao;

	/**
	 * Registered in onResume and removed in onPause, so it reloads the screen only while the
	 * activity is resumed.
	 */
	private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive");
			final String action = intent.getAction();
			if (Constants.ACTION_CONTACT_REFRESH.equals(action)) {
				mapContactToUI();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WhosCallingApp.getInstance().sendScreen(TAG);
		Bundle extras = getIntent().getExtras();
		// The contact is read again after recreation; mapContactToUI then rereads it from storage.
		if (extras != null) {
			contact = (Contact) extras.get(Contact.TAG);
			// Opened from the notification, so the unread-calls notification is dismissed once.
			if (savedInstanceState == null && extras.containsKey(Constants.CONTACT_SETTINGS)) {
				cancelNotification();
			}
		}
		// With no contact the activity finishes and a toast explains why; contactDao stays null,
		// so the mapContactToUI call in onResume does nothing.
		if (contact == null) {
			finish();
			Toast.makeText(this, R.string.can_t_display_contact_settings, Toast.LENGTH_LONG).show();
		} else {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			addPreferencesFromResource(R.xml.contact_preferences);

			// Preferences are found by their keys in contact_preferences; a key that is not there
			// gives null, and the listener call that follows would throw.
			contactSettings = (PreferenceCategory) findPreference("contactSetting");

			contactHidden = (CheckBoxPreference) contactSettings.findPreference(CONTACT_HIDDEN);
			contactHidden.setOnPreferenceChangeListener(this);
			contactBlocked = (CheckBoxPreference) contactSettings.findPreference(CONTACT_BLOCKED);
			contactBlocked.setOnPreferenceChangeListener(this);

			notificationAlerts = (PreferenceCategory) findPreference("notificationAlerts");
			contactNotificationAll = (CheckBoxPreference) notificationAlerts.findPreference(CONTACT_NOTIFICATION_ALL);
			contactNotificationAll.setOnPreferenceChangeListener(this);
			contactNotificationIncoming = (CheckBoxPreference) notificationAlerts
					.findPreference(CONTACT_NOTIFICATION_INCOMING);
			contactNotificationIncoming.setOnPreferenceChangeListener(this);
			contactNotificationOutgoing = (CheckBoxPreference) notificationAlerts
					.findPreference(CONTACT_NOTIFICATION_OUTGOING);
			contactNotificationOutgoing.setOnPreferenceChangeListener(this);
			contactNotificationMissed = (CheckBoxPreference) notificationAlerts
					.findPreference(CONTACT_NOTIFICATION_MISSED);
			contactNotificationMissed.setOnPreferenceChangeListener(this);

			shareTasks = (ListPreference) contactSettings.findPreference(CONTACT_SHARE_TASKS);
			shareTasks.setOnPreferenceChangeListener(this);

			noEmail = contactSettings.findPreference("noEmail");
			noEmail.setOnPreferenceClickListener(this);

			// mapContactToUI checks contactDao, so it is a no-op until this point.
			contactDao = DaoHelper.getInstance(this).getContactDao();
			mapContactToUI();
		}
	}

	private void cancelNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(Constants.NOTIFICATION_UNREAD);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up in the action bar finishes this screen; the item is still passed on to super.
		case android.R.id.home:
			trackClick("contactSettingsHome", null);
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up changes made while paused; on first start this is the second mapping after the
		// one in onCreate.
		mapContactToUI();
		registerLocalBroadcastReciever();
	}

	private void registerLocalBroadcastReciever() {
		LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver,
				new IntentFilter(Constants.ACTION_CONTACT_REFRESH));
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
	}

	/**
	 * Rereads the contact by id and copies each stored flag into its preference, so the screen
	 * shows the saved state and not in-memory edits.
	 */
	private void mapContactToUI() {
		if (contact != null && contactDao != null) {
			contact = contactDao.findById(contact.getId());
			final String nameOrPhone = contact.getNameOrPhone();
			getSupportActionBar().setTitle(nameOrPhone);

			boolean b = contact.isNotificationAll();
			contactNotificationAll.setChecked(b);
			b = contact.isNotificationIncoming();
			contactNotificationIncoming.setChecked(b);
			b = contact.isNotificationMissed();
			contactNotificationMissed.setChecked(b);
			b = contact.isNotificationOutgoing();
			contactNotificationOutgoing.setChecked(b);
			b = contact.isDeleted();
			contactHidden.setChecked(b);
			b = contact.isBlocked();
			contactBlocked.setChecked(b);

			int shareTask = contact.getShareTasks();
			// SHARE_NO is shown as SHARE_YES
			if (shareTask == Contact.SHARE_NO) shareTask = Contact.SHARE_YES;

			// reset share task options based on whether user has an email that can be shared to
			contactSettings.removePreference(noEmail);
			// Both share rows are removed and exactly one is added back, so repeated calls never
			// show both; removing a row that is absent has no effect. Example: a contact without
			// email shows noEmail, and once it has an email a refresh swaps that row for
			// shareTasks.
			contactSettings.removePreference(shareTasks);
			if (contact.hasEmail()) {
				// setValue selects the entry whose value equals the setting written as text, and
				// getEntry returns that entry's label for the summary.
				shareTasks.setValue(String.valueOf(shareTask));
				final CharSequence entry = shareTasks.getEntry();
				shareTasks.setSummary(entry);
				contactSettings.removePreference(noEmail);
				contactSettings.addPreference(shareTasks);
			} else {
				contactSettings.addPreference(noEmail);
				contactSettings.removePreference(shareTasks);
			}
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		final String key = preference.getKey();

		if (value instanceof Boolean) {
			final boolean b = (Boolean) value;
			if (CONTACT_NOTIFICATION_ALL.equals(key)) {
				contact.setNotificationAll(b);
				trackClick("contactSettingsAll", (long) (b ? 1 : 0));
			} else if (CONTACT_NOTIFICATION_INCOMING.equals(key)) {
				contact.setNotificationIncoming(b);
				trackClick("contactSettingsIncoming", (long) (b ? 1 : 0));
			} else if (CONTACT_NOTIFICATION_OUTGOING.equals(key)) {
				contact.setNotificationOutgoing(b);
				trackClick("contactSettingsOutgoing", (long) (b ? 1 : 0));
			} else if (CONTACT_NOTIFICATION_MISSED.equals(key)) {
				contact.setNotificationMissed(b);
				trackClick("contactSettingsMissed", (long) (b ? 1 : 0));
			} else if (CONTACT_BLOCKED.equals(key)) {
				contact.setBlocked(b);
				trackClick("contactSettingsBlocked", (long) (b ? 1 : 0));
			} else if (CONTACT_HIDDEN.equals(key)) {
				// Hiding calls delete(); unticking sets the deleted value back to null, which
				// mapContactToUI reads back through isDeleted.
				if (b) {
					contact.delete();
				} else {
					// undelete the contact
					contact.setDeleted(null);
				}
				trackClick("contactSettingsHidden", (long) (b ? 1 : 0));
			}
		} else if (value instanceof String) {
			final String s = value.toString();
			if (CONTACT_SHARE_TASKS.equals(key)) {
				// Long.valueOf and Integer.valueOf throw NumberFormatException on text that is not
				// a whole number, so the list's entry values must be numeric.
				trackClick("contactSettingsShareTasks", Long.valueOf(s));
				contact.setShareTasks(Integer.valueOf(s));
			}
		}
		// Saved even when no key matched, in which case the unchanged contact is written back.
		contactDao.save(contact);

		mapContactToUI();
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Passes the action name to the app's click tracking; the value argument is not part of what
	 * is sent.
	 */
	public void trackClick(String action, Long value) {
		WhosCallingApp.getInstance().sendClick(action);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The noEmail row is the one this listener is set on; it hands the contact to
		// Utils.showContact, and returning true marks the click as handled.
		if (preference.getKey().equals("noEmail")) {
			Utils.showContact(this, contact);
		}
		return true;
	}
}
