/*
 * Lists contacts under a header row that can fold the most frequent callers out of the list, and
 * offers multi-select actions to mark contacts' calls as read or to hide contacts.
 * recreateFilteredList queries ContactService on a background thread, then refreshAdapter and
 * resolveEmpty update the adapter, header and empty view on the UI thread. Reloads happen on
 * resume and on contact, call or filter broadcasts while resumed. A long click starts an action
 * mode whose selection is kept in actionContacts; list positions are one higher than adapter
 * positions because of the header.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.adapter.ContactAdapter;
import sytazo.whoscalling.bean.ContactService;
import sytazo.whoscalling.dao.CallDao;
import sytazo.whoscalling.dao.ContactDao;
import sytazo.whoscalling.model.Call;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.contacts_fragment)
@OptionsMenu(R.menu.contacts_fragment_menu)
public class ContactsFragment extends ParentFragment {

	protected static final String TAG = ContactsFragment.class.getSimpleName();

	@Bean
	public ContactDao contactDao;

	@Bean
	public CallDao callDao;

	@Bean
	public ContactService contactService;

	@Bean
	public ContactAdapter contactAdapter;

	@ViewById(R.id.contacts)
	public ListView contactsView;

	@ViewById
	public View empty;

	@ViewById
	public View progress;

	@ViewById(R.id.emptyTitle)
	public TextView emptyTitle;

	@ViewById(R.id.emptySubtitle)
	public TextView emptySubtitle;

	/**
	 * Kept in the saved instance state; true means the leading most-frequent contacts are folded
	 * into the header rather than listed.
	 */
	@InstanceState
	public boolean collapsed = false;

	/**
	 * Contacts taken off the top of contacts while collapsed, kept so that expanding can put them
	 * back in order.
	 */
	private final ArrayList<Contact> collapsedContacts = new ArrayList<Contact>();
	private List<Contact> contacts = new ArrayList<Contact>();
	private View headerView;
	private View headerContentView;
	@SystemService
	public LayoutInflater layoutInflater;
	private boolean afterViews;
	private boolean fromInstanceState;
	private ActionMode actionMode;
	private final List<Contact> actionContacts = new ArrayList<Contact>();
	private final List<Contact> actionMarkContacts = new ArrayList<Contact>();
	/**
	 * Last filter received through ACTION_FILTER, reused by resume and by later refreshes.
	 */
	private String filter;

	/**
	 * Contact and call changes both rerun the current query; a filter broadcast first stores the
	 * new text, so later refreshes keep it.
	 */
	private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive");
			final String action = intent.getAction();
			if (Constants.ACTION_CONTACT_REFRESH.equals(action)) {
				recreateFilteredList(filter);
			} else if (Constants.ACTION_CALL_REFRESH.equals(action)) {
				// refresh to update call and date of last call
				recreateFilteredList(filter);
			} else if (Constants.ACTION_FILTER.equals(action)) {
				filter = intent.getStringExtra(Constants.EXTRA_FILTER);
				recreateFilteredList(filter);
			}
		}
	};

	/**
	 * Resets the state of every call of each selected contact to mark them as read. The selection
	 * is cleared on each new action mode.
	 */
	private void markSelectedContacts() {
		// for each contact, fetch all calls and reset their state
		for (Contact contact : actionContacts) {
			final List<Call> calls = callDao.findByProperty("contact_id", contact);
			for (Call call : calls) {
				call.setState(Call.STATE_NORMAL);
				callDao.save(call);
			}
		}
		// The reload gets a null filter argument, but the filter field is unchanged, so
		// resolveEmpty still picks its texts from the last filter.
		recreateFilteredList(null);
	}

	@Override
	public void afterViews() {
		// addHeader removes any previous header first, leaving at most one header row in this
		// list.
		addHeader();
		// attach an the adapter after a 'frequent' header has been added
		contactsView.setAdapter(contactAdapter);
	}

	private void addHeader() {
		if (headerView != null) {
			contactsView.removeHeaderView(headerView);
		}
		headerView = layoutInflater.inflate(R.layout.header_row, null);
		headerContentView = headerView.findViewById(R.id.headerContent);
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: contacts [A, B, C] with A and B most frequent. Collapsing moves A and B
				// into collapsedContacts and leaves [C]; expanding inserts them at indices 0 and
				// 1, giving [A, B, C]. The first loop stops at the first contact that is not most
				// frequent, so only a leading run is folded.
				collapsed = !collapsed;
				if (collapsed) {
					collapsedContacts.clear();
					// extract the most frequent
					for (Contact contact : contacts) {
						if (contact.isMostFrequent()) {
							collapsedContacts.add(contact);
						} else {
							break;
						}
					}
					// slice and dice - remove the most frequents
					for (@SuppressWarnings("unused")
					Contact contact : collapsedContacts) {
						// Removes the first entry once per collected contact, which holds because
						// they were collected from the front.
						contacts.remove(0);
					}
				} else {
					// slice and dice - put the most frequents back at top of contact list
					int size = collapsedContacts.size();
					for (int i = 0; i < size; i++) {
						Contact contact = collapsedContacts.get(i);
						contacts.add(i, contact);
					}
				}
				// In collapsed mode refreshAdapter reloads collapsedContacts from ContactDao,
				// replacing the list gathered here.
				refreshAdapter();
			}
		});
		contactsView.addHeaderView(headerView);
	}

	@ItemLongClick(R.id.contacts)
	public void onContactLongClick(int position) {
		trackClick("contactsActionMenu", null);

		// When no action mode is active, old checks are cleared and the mode is started; its
		// onCreateActionMode empties the selection before this contact is added below.
		contactsView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		if (actionMode == null) {
			contactsView.clearChoices();
			actionMode = getSherlockActivity().startActionMode(actionModeCallback);
		}

		contactsView.setItemChecked(position, true);
		handleContextAction(position);
	}

	private void handleContextAction(int position) {
		// list position 0 is the header row
		Contact contact = contactAdapter.getItem(position - 1);
		// Reads the check state the list already holds for this position, then adds the contact
		// once or removes it.
		final boolean itemChecked = contactsView.isItemChecked(position);
		contactsView.setItemChecked(position, itemChecked);
		if (itemChecked) {
			if (!actionContacts.contains(contact)) {
				actionContacts.add(contact);
			}
		} else {
			actionContacts.remove(contact);
		}

		// An empty selection ends the mode, and onDestroyActionMode sets actionMode back to null.
		// Otherwise the title shows the count, e.g. three contacts give the x_items_selected text
		// with 3.
		if (actionContacts.isEmpty()) {
			actionMode.finish();
		} else {
			int size = actionContacts.size();
			if (size == 1) {
				actionMode.setTitle(R.string.item_selected);
			} else {
				actionMode.setTitle(getString(R.string.x_items_selected, size));
			}
		}
		refreshSelection();
	}

	public void deleteSelectedContacts() {
		// mark each selected contact as deleted
		for (Contact contact : actionContacts) {
			// Each contact is marked deleted and saved one at a time, and the list is reloaded
			// afterwards.
			contact.delete();
			contactDao.save(contact);
		}
		recreateFilteredList(null);
	}

	@Background
	public void recreateFilteredList(String filter) {
		// Runs on a background thread and replaces contacts as a whole; the two @UiThread calls
		// post the view work back to the UI thread.
		contacts = contactService.findContactsWithMostFrequentContacts(filter, collapsed);
		refreshAdapter();
		resolveEmpty();
	}

	@UiThread
	public void resolveEmpty() {
		// Visibility follows the adapter contents, and the texts depend on whether a filter is
		// set. The progress view is hidden after each load.
		if (contactAdapter.isEmpty()) {
			empty.setVisibility(View.VISIBLE);
		} else {
			empty.setVisibility(View.GONE);
		}

		if (Utils.isNotEmpty(filter)) {
			emptyTitle.setText(R.string.no_matching_contacts);
			emptySubtitle.setText(R.string.alter_search);
		} else {
			emptyTitle.setText(R.string.no_contacts);
			emptySubtitle.setText(R.string.makes_calls);
		}

		progress.setVisibility(View.GONE);
	}

	@ItemClick(R.id.contacts)
	public void onContactClick(int position) {
		trackClick("contactsDetail", null);

		// During an action mode a tap toggles the selection. Otherwise the contact at position
		// minus one is opened in ContactDetailActivity_ with FLAG_ACTIVITY_CLEAR_TOP.
		if (actionMode != null) {
			handleContextAction(position);
		} else {
			Contact contact = contactAdapter.getItem(position - 1);
			Intent intent = new Intent(getActivity(), ContactDetailActivity_.class);
			intent.putExtra(Contact.TAG, contact);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retained across configuration changes, so contacts, filter and the selection lists
		// survive while the views are rebuilt.
		setRetainInstance(true);
	}

	@OptionsItem
	public void hiddenContacts() {
		trackClick("contactsHidden", null);

		Utils.startActivity(getActivity(), HiddenContactsActivity_.class);
	}

	@UiThread
	public void refreshAdapter() {
		contactAdapter.clear();
		contactAdapter.addAll(contacts);
		if (Utils.isNotEmpty(filter) || contactAdapter.isEmpty()) {
			// hide the header if filtering or if list is empty
			headerContentView.setVisibility(View.GONE);
		} else {
			headerContentView.setVisibility(View.VISIBLE);
			// has collapsed state
			TextView header = (TextView) headerView.findViewById(R.id.header);
			if (collapsed) {
				String text = getString(R.string.frequent_callers);
				// The header count and the contacts restored on expanding both come from this
				// query for the current filter. Four results give the frequent_callers text
				// followed by " (4)"; none hide the header.
				List<Contact> mostFrequentContacts = contactDao.findMostFrequentContacts(filter);
				// Expanding puts back the most frequent contacts as they are now.
				collapsedContacts.clear();
				if (mostFrequentContacts == null || mostFrequentContacts.isEmpty()) {
					headerContentView.setVisibility(View.GONE);
				} else {
					header.setText(text + " (" + mostFrequentContacts.size() + ")");
					collapsedContacts.addAll(mostFrequentContacts);
				}
			} else {
				header.setText(R.string.frequent_callers);
			}
		}
		contactAdapter.notifyDataSetChanged();
	}

	private void refreshSelection() {
		// list positions are shifted by one because of the header row
		for (int i = 0; i < contactAdapter.getCount(); i++) {
			Object shareable = contactAdapter.getItem(i);
			if (actionContacts.contains(shareable)) {
				contactsView.setItemChecked(i + 1, true);
			} else {
				contactsView.setItemChecked(i + 1, false);
			}
		}
	}

	private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.contacts_fragment_menu_context, menu);

			actionContacts.clear();
			actionMarkContacts.clear();
			return true;
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false; // Return false if nothing is done
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Both actions close the mode after running, which triggers onDestroyActionMode; items
			// not handled here return false.
			boolean handled = true;
			switch (item.getItemId()) {
			case R.id.mark:
				trackClick("callsActionRead", null);

				markSelectedContacts();
				mode.finish(); // Action picked, so close the CAB
				break;
			case R.id.delete:
				trackClick("contactsActionDelete", null);
				deleteSelectedContacts();
				mode.finish(); // Action picked, so close the CAB
				break;
			default:
				handled = false;
				break;
			}
			return handled;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			actionMode = null;
			// setAdapter clears the ListView's check states, and choice mode none ends
			// multi-select, so no check marks are left behind.
			contactsView.setAdapter(contactAdapter);
			contactsView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		}
	};

	@Click
	public void empty() {
		// show dialer
		final Intent intent = new Intent(Intent.ACTION_DIAL, null);
		startActivity(intent);
	}

	public static SherlockFragment newInstance() {
		return new ContactsFragment_();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Broadcasts sent while paused are not received, so each resume reloads with the stored
		// filter before listening again.
		recreateFilteredList(filter);
		registerLocalBroadcastReciever();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterLocalBroadcastReceiver();
	}

	private void registerLocalBroadcastReciever() {
		// The same receiver is registered under three filters; the single unregisterReceiver call
		// in onPause removes all three registrations.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver,
				new IntentFilter(Constants.ACTION_CALL_REFRESH));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver,
				new IntentFilter(Constants.ACTION_CONTACT_REFRESH));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver,
				new IntentFilter(Constants.ACTION_FILTER));
	}

	private void unregisterLocalBroadcastReceiver() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
	}
}
