/*
 * Shows the calls of one contact, passed in as the Contact.TAG extra. The calls are loaded from
 * CallDao by contact_id on a background thread and handed to CallAdapter on the UI thread. A
 * long-click opens a contextual action mode in which clicks toggle rows in actionCalls, and its
 * delete action removes those calls one by one before reloading. The list reloads on resume and on
 * a local refresh broadcast. The options menu places a call to the contact or returns to its
 * detail screen.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.adapter.CallAdapter;
import sytazo.whoscalling.app.WhosCallingApp;
import sytazo.whoscalling.dao.CallDao;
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
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the calls for a contact.
 *
 * @see sytazo.whoscalling.ui.ContactDetailActivity
 */
@EActivity(R.layout.calls_fragment)
@OptionsMenu(R.menu.contact_calls_menu)
public class ContactCallsActivity extends ParentActivity implements CallAdapter.CallAdapterCallbacks {

	protected static final String TAG = ContactCallsActivity.class.getSimpleName();
	@ViewById(R.id.calls)
	public ListView callsView;
	@ViewById
	public View empty;
	@ViewById
	public View postActionBar;
	@Bean
	public CallDao callDao;
	/**
	 * recreateList replaces this reference on a background thread, and refreshAdapter copies its
	 * contents into the adapter on the UI thread.
	 */
	private List<Call> calls = new ArrayList<Call>();
	/**
	 * Calls selected in the current action mode, without duplicates; cleared only in
	 * onCreateActionMode.
	 */
	private final List<Call> actionCalls = new ArrayList<Call>();
	private CallAdapter callAdpater;
	private ActionMode actionMode;
	private Contact contact;

	/**
	 * Reloads this contact's calls on a local refresh broadcast and ignores other actions.
	 */
	private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			Log.d(TAG, "onReceive");
			final String action = intent.getAction();
			if (Constants.ACTION_CALL_REFRESH.equals(action)) {
				recreateList();
			}
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callAdpater = new CallAdapter(this, calls);
		// The contact comes from the Contact.TAG extra; the title below and every later query read
		// it, so the intent has to carry one.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			contact = (Contact)extras.get(Contact.TAG);
		}
		this.getSupportActionBar().setTitle( getString(R.string.call_log_for_1_s, contact.getNameOrPhone()) );
		WhosCallingApp.getInstance().sendScreen(TAG);
	}


	@AfterViews
	public void afterViews() {
		callsView.setEmptyView(empty);
		callsView.setAdapter(callAdpater);
		// This screen reuses the calls layout but hides postActionBar, since it shows no undo bar.
		postActionBar.setVisibility(View.GONE);
	}


	@ItemLongClick(R.id.calls)
	public void onCallLongClick(int position) {
		trackClick("callsActionMenu", null);
		callsView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Only the first long-click starts a mode; clearing stale choices keeps checks left from
		// an earlier mode out of the new selection.
		if (actionMode == null) {
			callsView.clearChoices();
			actionMode = startActionMode(actionModeCallback);
		}
		callsView.setItemChecked(position, true);
		handleContextAction(position);
	}

	/**
	 * Keeps actionCalls in line with the row's check state after a long-click checked it or a
	 * click toggled it; for example, three selected rows title the mode with 3, and unchecking the
	 * last remaining row finishes the mode.
	 */
	private void handleContextAction(final int position) {
		final Call call = callAdpater.getItem(position);
		final boolean checked = callsView.isItemChecked(position);
		callsView.setItemChecked(position, checked);
		if (checked) {
			// The contains check stops a repeated long-click on a selected row from adding it
			// twice.
			if (!actionCalls.contains(call)) {
				actionCalls.add(call);
			}
		} else {
			actionCalls.remove(call);
		}
		if (actionCalls.isEmpty()) {
			actionMode.finish();
		} else {
			actionMode.setTitle(getString(R.string.selected_items, actionCalls.size()));
		}
	}

	private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
			final MenuInflater inflater = mode.getMenuInflater();
			// onActionItemClicked handles only delete, so no unread subset is tracked here.
			inflater.inflate(R.menu.contact_calls_menu_context, menu);
			actionCalls.clear();
			return true;
		}

		@Override
		public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
			boolean handled = true;
			switch (item.getItemId()) {
			case R.id.delete:
				trackClick("callsActionDelete", null);
				// Deletes before mode.finish; actionCalls keeps its contents until the next mode
				// starts.
				deleteSelectedCalls();
				mode.finish();
				break;
			default:
				handled = false;
			}
			return handled;
		}

		@Override
		public void onDestroyActionMode(final ActionMode mode) {
			actionMode = null;
			// Re-attaching the adapter and dropping choice mode returns the list to plain clicks.
			callsView.setAdapter(callAdpater);
			callsView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		}
	};

	@UiThread
	public void refreshAdapter() {
		callAdpater.clear();
		callAdpater.addAll(calls);
		callAdpater.notifyDataSetChanged();
	}
	
	@ItemClick(R.id.calls)
	public void onCallClick(final int position) {
		trackClick("callsDetail", null);
		// Outside action mode a plain row click does nothing on this screen.
		if (actionMode != null) {
			handleContextAction(position);
		}
	}

	public void deleteSelectedCalls() {
		// Deletes one call per DAO call on the calling thread, then reloads.
		for (final Call call : actionCalls) {
			callDao.delete(call);
		}
		recreateList();
	}

	@Background
	public void recreateList() {
		// Runs on a background thread, fetching only this contact's calls ordered by created, then
		// posts them through refreshAdapter.
		calls = callDao.findByPropertyOrderedBy("contact_id", contact, "created", false);
		refreshAdapter();
	}

	@Click
	public void empty() {
		final Intent intent = new Intent(Intent.ACTION_DIAL, null);
		startActivity(intent);
	}

	/**
	 * With no id given, the method name selects the menu item; it returns to this contact's detail
	 * screen, clearing activities above an existing instance.
	 */
	@OptionsItem()
	public void home() {
		Intent intent = new Intent(this, ContactDetailActivity_.class);
		intent.putExtra(Contact.TAG, contact);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@OptionsItem(R.id.call)
	public void onCallClick() {
		trackClick("callsCall", null);
		Utils.makeCall(this, contact);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume covers broadcasts missed while the receiver was unregistered.
		recreateList();
	}

	@Override
	public void registerLocalBroadcastReceiver() {
		super.registerLocalBroadcastReceiver();
		final IntentFilter intentFilter = new IntentFilter(Constants.ACTION_CALL_REFRESH);
		LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, intentFilter);
	}

	
	@Override
	public void onPause() {
		super.onPause();
		unregisterLocalBroadcastReceiver();
	}

	private void unregisterLocalBroadcastReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
	}

	@Override
	public void onUnreadClick(Contact contact) {
		// unread clicks are not handled here
	}

	@Override
	public void onCallClick(Contact contact) {
		// no action needed here
	}

}
