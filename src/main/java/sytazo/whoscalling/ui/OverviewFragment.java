/*
 * Shows an expandable list of up to two groups, contacts with unprocessed calls and contacts with
 * tasks, and sends taps to contact, note or task screens. recreateFilteredList runs on a
 * background thread through the AndroidAnnotations @Background annotation, queries the DAOs, then
 * posts a Runnable that rebuilds the adapter and calls refreshAdapter to set the empty and
 * progress views and expand the groups. The filter field holds the current search text; the local
 * receiver updates it on ACTION_FILTER, and onResume reuses it. The receiver is registered in
 * onResume and removed in onPause, so refresh broadcasts arrive only while the fragment is
 * resumed. An action mode offers delete and mark actions on two selection lists that are cleared
 * each time the mode starts.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.adapter.OverviewExpandableAdapter;
import sytazo.whoscalling.app.WhosCallingApp;
import sytazo.whoscalling.dao.CallDao;
import sytazo.whoscalling.dao.ContactCallsQueryResult;
import sytazo.whoscalling.dao.ContactDao;
import sytazo.whoscalling.dao.TaskDao;
import sytazo.whoscalling.model.Call;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.overview_fragment)
public class OverviewFragment extends ParentFragment implements OverviewExpandableAdapter.OverviewExpandableAdapterCallbacks, ISimpleDialogListener {

	protected static final String TAG = OverviewFragment.class.getSimpleName();

	/**
	 * Shown by refreshAdapter when the adapter has no groups; the progress view is hidden after
	 * every refresh.
	 */
	@ViewById
	public View empty;

	@ViewById
	public View progress;

	/**
	 * The subtitle and the title below are set by resolveEmpty, depending on whether a filter is
	 * active.
	 */
	@ViewById(R.id.emptySubtitle)
	public TextView emptySubtitle;

	@ViewById(R.id.emptyTitle)
	public TextView emptyTitle;

	@ViewById(R.id.contacts)
	public ExpandableListView contactsView;

	@Bean
	public ContactDao contactDao;

	@Bean
	public TaskDao taskDao;

	@Bean
	public CallDao callDao;

	/**
	 * Visible only while no subscriber name is stored; clicking it opens NameActivity.
	 */
	@ViewById
	public View setName;

	/**
	 * Created in onCreate so the same instance exists before afterViews attaches it;
	 * onDestroyActionMode reattaches this same instance.
	 */
	OverviewExpandableAdapter contactAdapter;

	/**
	 * Selection lists read by the delete and mark actions; onCreateActionMode clears both each
	 * time a mode starts.
	 */
	private final List<Contact> actionContacts = new ArrayList<Contact>();

	private final List<Contact> actionMarkContacts = new ArrayList<Contact>();

	/**
	 * All three actions rebuild the list with the stored filter. ACTION_FILTER first replaces the
	 * filter with the intent extra, so an intent without that extra stores null.
	 */
	private final BroadcastReceiver localReceiver = new BroadcastReceiver() {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");
		String action = intent.getAction();
		if (Constants.ACTION_CONTACT_REFRESH.equals(action)) {
			recreateFilteredList(filter);

		} else if (Constants.ACTION_CALL_REFRESH.equals(action)) {
			recreateFilteredList(filter);

		} else if (Constants.ACTION_FILTER.equals(action)) {
			filter = intent.getStringExtra(Constants.EXTRA_FILTER);
			recreateFilteredList(filter);
		}

	}
};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contactAdapter = new OverviewExpandableAdapter(getActivity(), this);
	}

	
	@Override
	public void afterViews() {
		// The stored name defaults to null, so a missing or empty name shows the setName prompt.
		String subscriberName = Utils.get(getActivity(),
				Constants.SUBSCRIBER_NAME, null);
		if (Utils.isEmpty(subscriberName)) {
			setName.setVisibility(View.VISIBLE);

		} else {
			setName.setVisibility(View.GONE);

		}

		contactsView.setAdapter(contactAdapter);
		// Returning false from the child click lets the list apply its default click handling
		// after the contact screen is opened.
		contactsView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Contact contact = getContact(groupPosition, childPosition);
				onContactClick(contact);

				return false;
			}
		});
		// The first load is unfiltered; onResume reloads again with the stored filter.
		recreateList();
	}

	@Click({ R.id.callLog })
	public void onCallLogClick() {
		// An implicit VIEW intent with the call-log directory MIME type, so the system call log
		// opens.
		Intent showCallLog = new Intent();
		showCallLog.setAction(Intent.ACTION_VIEW);
		showCallLog.setType("vnd.android.cursor.dir/calls");
		getSherlockActivity().startActivity(showCallLog);
	}
	
	
	@Click({ R.id.setName })
	public void onSetNameClick() {
		Utils.startActivity(getSherlockActivity(), NameActivity_.class);
	}


	/**
	 * Fires when contact clicked in list.
	 * 
	 * @param contact
	 */
	private void onContactClick(Contact contact) {
		Intent intent = new Intent(getActivity(), ContactDetailActivity_.class);
		intent.putExtra(Contact.TAG, contact);
		// CLEAR_TOP: if this activity is already in the task, the activities above it are closed
		// and that one is brought forward.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Get Contact in click position.
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * @return
	 */
	private Contact getContact(int groupPosition, int childPosition) {
		// Rows in the recent-callers group are ContactCallsQueryResult and rows in the tasks group
		// are Contact; any other child yields null, which is passed on as is.
		Contact contact = null;
		Object child = contactAdapter.getChild(groupPosition, childPosition);
		if (child instanceof ContactCallsQueryResult) {
			contact = ((ContactCallsQueryResult) child).getContact();
		} else if (child instanceof Contact) {
			contact = (Contact) child;
		}
		return contact;
	}

	/**
	 * Deletes contacts in action list.
	 */
	public void deleteSelectedContacts() {
		// Each selected contact has delete() called and is then written back with contactDao.save,
		// one DAO write per contact.
		for (Contact contact : actionContacts) {
			contact.delete();
			contactDao.save(contact);
		}
	}
	
	/**
	 * Mark contacts in action list.
	 */
	private void markSelectedContacts() {
		// For each selected contact, its calls are found by the contact_id column, reset to
		// STATE_NORMAL and saved one by one. For example, 2 contacts with 3 calls each give 6
		// saves and then one unfiltered reload through recreateList.
		for (Contact contact : actionMarkContacts) {
			List<Call> calls = callDao.findByProperty("contact_id", contact);
			
			for (Call call : calls) {
				call.setState(Call.STATE_NORMAL);
				callDao.save(call);
			}
		}
		recreateList();
	}

	/**
	 * Handles actions on action mode.
	 */
	private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		/**
		 * Creates action menu.
		 */
		@Override
		public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.overview_fragment_menu_context, menu);
			// Clearing here stops selections from an earlier action mode from carrying over.
			actionContacts.clear();
			actionMarkContacts.clear();
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// False tells the framework the menu was not changed.
			return false;
		}

		/**
		 * Handles clicks on action menu.
		 */
		@Override
		public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
			// Unknown item ids return false. Both known items finish the mode after acting, which
			// triggers onDestroyActionMode.
			boolean handled = false;
			switch (item.getItemId()) {
			case R.id.delete:
				trackClick("contactsActionDelete", null);
				deleteSelectedContacts();
				mode.finish();
				handled = true;
				break;
				
			case R.id.mark:
				trackClick("callsActionRead", null);
				markSelectedContacts();
				mode.finish();
				handled = true;
				break;
			}

			return handled;
		}

		/**
		 * Resets action mode.
		 */
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// The adapter is reattached and choice mode is turned off, so the list goes back to
			// plain click handling.
			actionMode = null;
			contactsView.setAdapter(contactAdapter);
			contactsView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		}
	};
	/**
	 * Last filter received through ACTION_FILTER; null means no filter.
	 */
	private String filter;
	private ActionMode actionMode;

	/**
	 * Updates list, recreates list.
	 */
	public void recreateList() {
		// A null filter lists every contact and selects the no-filter empty texts.
		recreateFilteredList(null);
	}

	/**
	 * Updates list with filter, recreates list.
	 * 
	 * @param filter
	 *            filter string, optional.
	 */
	@Background
	public void recreateFilteredList(final String filter) {
		// resolveEmpty is annotated @UiThread, so the empty texts are set on the main thread while
		// the queries continue here.
		resolveEmpty(filter);

		List<Object> contacts = new ArrayList<Object>();
		List<Contact> contactWithTasks = contactDao
				.findContactsWithTasks(filter);
		// The tasks group is sorted by Contact's natural ordering, while recent callers keep the
		// DAO's order.
		Collections.sort(contactWithTasks);

		contacts.addAll(contactWithTasks);

		List<Object> callers = new ArrayList<Object>();
		List<ContactCallsQueryResult> contactCalls = getContactCalls(filter);
		callers.addAll(contactCalls);

		// The adapter is changed and notified on the UI thread; the titles come from the
		// application, as the fragment may be detached by then.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				contactAdapter.clear();

				// Empty groups are not added. For example, no unprocessed calls and 3 contacts
				// with tasks give one group, the tasks group. Recent callers always come first.
				if (!callers.isEmpty()) {
					contactAdapter.add(WhosCallingApp.getInstance().getString(
							R.string.recent_callers), callers);
				}

				if (!contacts.isEmpty()) {
					contactAdapter.add(WhosCallingApp.getInstance().getString(
							R.string.callers_with_tasks), contacts);
				}

				contactAdapter.notifyDataSetChanged();
				refreshAdapter();
			}
		});
	}

	/**
	 * Resolves empty list state.
	 * 
	 * @param filter
	 *            to rezolve emptyness
	 */
	@UiThread
	public void resolveEmpty(String filter) {
		if (Utils.isNotEmpty(filter)) {
			emptyTitle.setText(R.string.no_matching_callers);
			emptySubtitle.setVisibility(View.VISIBLE);
		} else {
			emptyTitle.setText(R.string.well_done);
			emptySubtitle.setVisibility(View.GONE);
		}
	}

	/**
	 * Query contacts' unprocessed calls matching the filter.
	 * 
	 * @param filter
	 * @return
	 */
	public List<ContactCallsQueryResult> getContactCalls(String filter) {
		// Loads every unprocessed contact call, then keeps the matching ones in memory, in their
		// original order.
		List<ContactCallsQueryResult> filteredCC = new ArrayList<ContactCallsQueryResult>();

		List<ContactCallsQueryResult> contactCalls = callDao
				.findUnprocessedContactCalls();
		for (ContactCallsQueryResult contactCallsQueryResult : contactCalls) {
			Contact contact = contactCallsQueryResult.getContact();
			if (contact.matchesFilter(filter)) {
				filteredCC.add(contactCallsQueryResult);
			}

		}

		return filteredCC;
	}

	@OptionsItem
	public void hiddenContacts() {
		trackClick("contactsHidden", null);
		Utils.startActivity(getActivity(), HiddenContactsActivity_.class);
	}

	/**
	 * Refreshes Overview Adapter.
	 */
	@UiThread
	public void refreshAdapter() {
		// The empty view follows the adapter's emptiness. Every group is then expanded, so 2
		// groups give expandGroup(0) and expandGroup(1).
		if (contactAdapter.isEmpty()) {
			empty.setVisibility(View.VISIBLE);
		} else {
			empty.setVisibility(View.GONE);
		}
		progress.setVisibility(View.GONE);
		contactAdapter.notifyDataSetChanged();

		int totalGroups = contactAdapter.getGroupCount();
		for (int i = 0; i < totalGroups; i++) {
			contactsView.expandGroup(i);
		}

	}

	/**
	 * Opens the dialer.
	 */

	public void empty() {
		// ACTION_DIAL with no data opens the dialer without a number filled in.
		Intent intent = new Intent(Intent.ACTION_DIAL, null);
		startActivity(intent);
	}

	public static SherlockFragment newInstance() {
		// Returns the AndroidAnnotations subclass, which performs the view and bean injection and
		// the thread annotations that this class relies on.
		return new OverviewFragment_();
	}

	@Override
	public void onTaskClick(Contact contact) {
		// viewTasks also tracks a click, so one tap sends two click events.
		trackClick("contactsCall", null);
		viewTasks(contact);

	}

	/**
	 * Create Intent to View Tasks and start activity.
	 * 
	 * @param contact
	 */
	public void viewTasks(Contact contact) {
		trackClick("overviewTasks", null);
		// When Utils.shouldUpdateTasksTogether is true, the install dialog is shown instead of the
		// intent. Any exception from starting the activity also falls back to the same dialog.
		Intent taskTogetherIntent = contact.getViewTasksIntent();
		try {
			if (Utils.shouldUpdateTasksTogether(getActivity())) {
				showTasksTogetherDialog();
			} else {
				startActivity(taskTogetherIntent);
			}

		} catch (Exception e) {
			// Ok print stack trace
			e.printStackTrace();
			// Offer to install Tasks Together
			showTasksTogetherDialog();
		}
	}

	public void showTasksTogetherDialog() {
		// The dialog targets this fragment with request code 42, the code that
		// onPositiveButtonClicked checks before opening the store.
		SimpleDialogFragment
				.createBuilder(getSherlockActivity(),
						getSherlockActivity().getSupportFragmentManager())
				.setTitle(R.string.tasks_together)
				.setMessage(R.string.not_installed)
				.setPositiveButtonText(R.string.install)
				.setNegativeButtonText(R.string.cancel).setTargetFragment(this, 42)
				.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads before registering the receiver, so changes made while paused show up on return.
		recreateFilteredList(filter);
		registerLocalBroadcastReciever();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes the receiver from all three actions registered in onResume.
		unregisterLocalBroadcastReceiver();
	}

	private void registerLocalBroadcastReciever() {
		// Three separate registrations, one per action; onReceive tells them apart by action.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				localReceiver,
				new IntentFilter(Constants.ACTION_CALL_REFRESH));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				localReceiver,
				new IntentFilter(Constants.ACTION_CONTACT_REFRESH));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				localReceiver,
				new IntentFilter(Constants.ACTION_FILTER));
	}

	private void unregisterLocalBroadcastReceiver() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
	}

	@Override
	public void onUnreadClick(Contact contact) {
		trackClick("contactsUnread", null);
		// Opens the note detail for the contact, with the same CLEAR_TOP behavior as a contact
		// click.
		Intent intent = new Intent(getActivity(), NoteDetailActivity_.class);
		intent.putExtra(Contact.TAG, contact);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Only the Tasks Together dialog's code is handled; it opens the market details URI.
		if (requestCode == 42) {
			Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
					.parse("market://details?id=sytazo.tt"));
			startActivity(goToMarket);
		}

	}

	/**
	 * Negative and neutral buttons take no action here.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

}
