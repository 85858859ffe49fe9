/*
 * Runs a background service that watches the call log and contacts providers. When the call log
 * changes, it takes the last call from CallLogService and stores it through CallDao, unless an
 * unchanged row with the same creation time already exists. It then refreshes the call views and,
 * if the call and the user's preferences allow, rebuilds a single notification from all
 * unprocessed calls grouped by contact. Contact changes are handed to
 * ContactService.updateContacts. Both observers are registered in onCreate and unregistered in
 * onDestroy.
 */
package sytazo.whoscalling.service;

import sytazo.whoscalling.R;
import sytazo.whoscalling.bean.CallLogService;
import sytazo.whoscalling.bean.ContactService;
import sytazo.whoscalling.dao.CallDao;
import sytazo.whoscalling.dao.ContactCallsQueryResult;
import sytazo.whoscalling.model.Call;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.ui.ContactDetailActivity_;
import sytazo.whoscalling.ui.ContactSettingsActivity;
import sytazo.whoscalling.ui.OverviewActivity_;
import sytazo.whoscalling.ui.SettingsActivity_;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;

import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;

@EService
public class CallLogServiceRunner extends Service {
	/**
	 * Kept so that onDestroy unregisters the same instances that onCreate registered.
	 */
	private CallLogObserver callLogObserver = null;
	private ContactObserver contactObserver = null;
	@Bean public CallLogService callLogService;
	@Bean public ContactService contactService;
	@Bean public CallDao callDao;

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; the service runs only while started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// These handlers use the thread running onCreate, so onChange runs there; passing true
		// also reports changes to URIs beneath the given one.
		callLogObserver = new CallLogObserver(new Handler());
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
		contactObserver = new ContactObserver(new Handler());
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
	}

	private void handleLastCall(Call call) {
		Date created = call.getCreated();
		// The creation time acts as the key that tells whether this call was already logged.
		Call existingCall = callDao.findOneByProperty("created", created);
		boolean handle = false;

		// A new call is inserted, and an existing row marked updated lends its id so save
		// overwrites that row. An existing unchanged row does nothing, so repeated events for the
		// same call neither save nor notify again.
		if (existingCall == null) {
			handle = true;
		} else if (existingCall.isUpdated()) {
			call.setId(existingCall.getId());
			handle = true;
		}

		if (handle) {
			callDao.save(call);
			// The call is saved before notifying, so the notification's query runs after this call
			// is stored.
			Utils.refreshCalls(this);

			if (shouldNotify(call)) {
				notoify();
			}
		}

	}

	private void notoify() {
		// Each result groups one contact's unprocessed calls with a count and a type; the
		// notification is rebuilt from this whole list each time, not just from the new call.
		List<ContactCallsQueryResult> contactCalls = callDao.findUnprocessedContactCalls();
		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		if (contactCalls == null || contactCalls.isEmpty()) {
			// This id is the single notification slot, reused by notify below, so an empty
			// unprocessed list removes the posted notification.
			mNotifyMgr.cancel(Constants.NOTIFICATION_UNREAD);
		} else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
			builder.setSmallIcon(R.drawable.ic_stat_call);
			builder.setAutoCancel(true);

			// Title
			String title = resolveNotificationTitle(contactCalls);
			builder.setContentTitle(title);
			builder.setTicker(title);

			// Content
			String content = resolveNotificationContent(contactCalls);
			builder.setContentText(content);

			// Expanded inbox lines appear only when several contacts are listed; a single contact
			// shows just the title and content.
			if (contactCalls.size() > 1) {
				NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
				inboxStyle.setBigContentTitle(title);

				for (ContactCallsQueryResult call : contactCalls) {
					Contact contact = call.getContact();
					String name = contact.getNameOrPhone();
					int count = call.getCount();

					if (count > 1) {
						// For example, three calls from one contact give the line "Name (3x)".
						name += " (" + count + "x)";
					}

					inboxStyle.addLine(name);
				}

				builder.setStyle(inboxStyle);
			}

			// SETTINGS
			builder.addAction(R.drawable.ic_action_settings_light, getString(R.string.settings), getSettingsIntent(contactCalls));

			// MARK AS PROCESSED
			builder.addAction(R.drawable.ic_action_cancel_light, getString(R.string.mark_as_processed), getMarAsProcessedIntent());

			// tap intent
			PendingIntent contentIntent = getContentIntent(contactCalls);
			builder.setContentIntent(contentIntent);

			mNotifyMgr.notify(Constants.NOTIFICATION_UNREAD, builder.build());
		}

	}

	private PendingIntent getMarAsProcessedIntent() {
		Intent intent = new Intent(Constants.ACTION_MARK_AS_PROCESSED);
		// Request codes 32, 33 and 34 keep this notification's three PendingIntents apart;
		// FLAG_UPDATE_CURRENT reuses an existing one with the same code and replaces its extras
		// with the new ones.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
				33,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	private PendingIntent getSettingsIntent(List<ContactCallsQueryResult> groupedUnreadCalls) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With exactly one contact, the settings action opens that contact's settings, passing the
		// contact and the CONTACT_SETTINGS flag; otherwise it opens the general settings.
		if (groupedUnreadCalls.size() == 1) {
			intent.setClass(this, ContactSettingsActivity.class);
			ContactCallsQueryResult call = groupedUnreadCalls.get(0);
			Contact contact = call.getContact();
			intent.putExtra(Contact.TAG, contact);
			intent.putExtra(Constants.CONTACT_SETTINGS, true);
		} else {
			intent.setClass(this, SettingsActivity_.class);
		}

		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				34,
				intent, PendingIntent
						.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	private String resolveNotificationContent(List<ContactCallsQueryResult> contactCalls) {
		StringBuilder stringBuilder = new StringBuilder();
		for (ContactCallsQueryResult call : contactCalls) {

			// A separator goes before every name except the first, giving for example "Ann, Bob
			// (2x)".
			if (stringBuilder.length() > 0) {
				stringBuilder.append(", ");
			}

			Contact contact = call.getContact();
			String name = contact.getNameOrPhone();
			stringBuilder.append(name);

			int count = call.getCount();
			if (count > 1) {
				stringBuilder.append(" (").append(count).append("x)");
			}
		}
		return stringBuilder.toString();
	}

	private String resolveNotificationTitle(List<ContactCallsQueryResult> contactCalls) {
		String title;
		int size = contactCalls.size();

		// One contact with one call gets a type-specific title, one contact with several calls
		// gets recent_caller, and several contacts get unread_calls filled with the number of
		// contacts.
		if (size == 1) {
			ContactCallsQueryResult contact = contactCalls.get(0);
			int count = contact.getCount();

			if (count == 1) {
				title = resolveNotificationTitleByType(contact);
			} else {
				title = getString(R.string.recent_caller);
			}
		} else {
			title = getString(R.string.unread_calls, size);
		}

		return title;
	}

	private String resolveNotificationTitleByType(ContactCallsQueryResult contact) {
		String title = null;
		int type = contact.getType();

		// Incoming, outgoing and missed each pick a string that is appended after the recent
		// prefix and a space.
		switch (type) {
		case CallLog.Calls.INCOMING_TYPE:
			title = getString(R.string.incoming_call_);
			break;
		case CallLog.Calls.OUTGOING_TYPE:
			title = getString(R.string.outgoing_call_);
			break;
		case CallLog.Calls.MISSED_TYPE:
			title = getString(R.string.missed_call_);
			break;
		}

		return getString(R.string.recent) + ' ' + title;
	}

	private PendingIntent getContentIntent(List<ContactCallsQueryResult> contactCalls) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// A tap opens that contact's detail screen when there is one contact, else the overview;
		// CLEAR_TOP reuses an existing instance of the target activity in the task and closes the
		// activities above it.
		if (contactCalls.size() == 1) {
			intent.setClass(this, ContactDetailActivity_.class);
			ContactCallsQueryResult call = contactCalls.get(0);
			Contact contact = call.getContact();
			intent.putExtra(Contact.TAG, contact);
		} else {
			intent.setClass(this, OverviewActivity_.class);
		}

		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				32,
				intent, PendingIntent
						.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	private boolean shouldNotify(Call call) {
		// Preferences are read only when the call itself allows notifying. The global switch
		// defaults to true, and when it is on the per-type switch decides, also defaulting to
		// true; call types other than the three keep the call's own answer.
		boolean notify = call.shouldNotify();

		if (notify) {
			Boolean notificationAll = Utils.get(this, Constants.NOTIFICATION_ALL, true);

			if (notificationAll) {
				int type = call.getType();

				switch (type) {
				case CallLog.Calls.INCOMING_TYPE:
					notify = Utils.get(this, Constants.NOTIFICATION_INCOMING, true);
					break;
				case CallLog.Calls.OUTGOING_TYPE:
					notify = Utils.get(this, Constants.NOTIFICATION_OUTGOING, true);
					break;
				case CallLog.Calls.MISSED_TYPE:
					notify = Utils.get(this, Constants.NOTIFICATION_MISSED, true);
					break;
				}

			} else {
				notify = false;
			}
		}

		return notify;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(callLogObserver);
		getContentResolver().unregisterContentObserver(contactObserver);
	}

	class CallLogObserver extends ContentObserver {
		public CallLogObserver(Handler handler) {
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			// Returning true means changes this app makes to the call log also reach onChange.
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Each change event looks only at the latest call, so several changes that arrive
			// together reduce to whatever is last when the callback runs.
			Call call = callLogService.getLastCall();

			if (call != null && call.shouldCreateLog()) {
				handleLastCall(call);
			}
		}
	}

	class ContactObserver extends ContentObserver {

		public ContactObserver(Handler handler) {
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Any contacts change triggers a full update through ContactService, with no
			// information about which contact changed.
			contactService.updateContacts();
		}

	}

}
