/*
 * Lists the stored calls in two state groups, loading them from CallDao on a background thread and
 * handing them to CallAdapter on the UI thread through recreateList and refreshAdapter. A
 * long-click opens a contextual action mode. While it lasts, clicks toggle a multiple-choice
 * selection that is kept in actionCalls and actionMarkCalls. The mode's delete and mark actions
 * write through the DAO and then reload. The list also reloads on resume, on a local refresh
 * broadcast received while resumed, and after onUndo.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.adapter.CallAdapter;
import sytazo.whoscalling.dao.CallDao;
import sytazo.whoscalling.model.Call;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;
import sytazo.whoscalling.view.UndoController;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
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
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.calls_fragment)
public class CallsFragment extends ParentFragment implements CallAdapter.CallAdapterCallbacks, UndoController.UndoCallbacks {

	protected static final String TAG = CallsFragment.class.getSimpleName();
	@ViewById(R.id.calls)
	public ListView callsView;
	@ViewById
	public View empty;
	@Bean
	public CallDao callDao;
	@ViewById
	public View postActionBar;
	/**
	 * recreateList replaces this reference rather than editing it, and refreshAdapter copies its
	 * contents into the adapter on the UI thread.
	 */
	private List<Call> calls = new ArrayList<Call>();
	/**
	 * Calls selected in the current action mode, in selection order and without duplicates; it is
	 * cleared only in onCreateActionMode, not when a mode ends.
	 */
	private final List<Call> actionCalls = new ArrayList<Call>();
	/**
	 * The subset of actionCalls that were unread when selected; whether it is empty decides if the
	 * mark action is shown.
	 */
	private final List<Call> actionMarkCalls = new ArrayList<Call>();
	private CallAdapter callAdpater;
	private UndoController undoController;
	private ActionMode actionMode;
	/**
	 * Registered in onResume and unregistered in onPause, so broadcasts sent while paused are
	 * missed; the reload in onResume covers them.
	 */
	private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive");
			final String action = intent.getAction();
			if (Constants.ACTION_CALL_REFRESH.equals(action)) {
				recreateList();
			}
		}
	};

	public CallsFragment() {
	}

	/**
	 * Returns the AndroidAnnotations-generated subclass, which injects the annotated views and
	 * bean; a plain CallsFragment would leave those fields null.
	 */
	public static SherlockFragment newInstance() {
		return new CallsFragment_();
	}


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is built before the views exist so that afterViews can attach it.
		callAdpater = new CallAdapter(this, calls);
	}

	@Override
	@AfterViews
	public void afterViews() {
		callsView.setEmptyView(empty);
		callsView.setAdapter(callAdpater);
		// Built only after injection because it needs postActionBar, and showClearBar relies on
		// it.
		undoController = new UndoController(postActionBar, this);
	}

	@ItemLongClick(R.id.calls)
	public void onCallLongClick(int position) {
		trackClick("callsActionMenu", null);
		// Multiple-choice mode lets later plain clicks toggle a row's check, which onCallClick
		// then forwards to handleContextAction.
		callsView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Only the first long-click starts a mode; clearing stale choices first keeps checks left
		// from an earlier mode out of the new selection.
		if (actionMode == null) {
			callsView.clearChoices();
			actionMode = getSherlockActivity().startActionMode(actionModeCallback);
		}
		callsView.setItemChecked(position, true);
		handleContextAction(position);
	}

	/**
	 * Syncs both selection lists with the row's current check state, which a long-click has just
	 * set or a click in multiple-choice mode has toggled. For example, selecting two calls, one of
	 * them unread, titles the mode with 2 and shows mark; unchecking the unread one removes it
	 * from both lists and hides mark.
	 */
	private void handleContextAction(final int position) {
		final Call call = callAdpater.getItem(position);
		final boolean checked = callsView.isItemChecked(position);
		callsView.setItemChecked(position, checked);
		int state = call.getState();
		if (checked) {
			// The contains check stops a repeated long-click on an already selected row from
			// adding it twice.
			if (!actionCalls.contains(call)) {
				actionCalls.add(call);
				if (state == Call.STATE_UNREAD) {
					actionMarkCalls.add(call);
				}
			}
		} else {
			actionCalls.remove(call);
			if (state == Call.STATE_UNREAD) {
				actionMarkCalls.remove(call);
			}
		}
		// An empty selection ends the mode, and onDestroyActionMode then resets the list.
		if (actionCalls.isEmpty()) {
			actionMode.finish();
		} else {
			final MenuItem findItem = actionMode.getMenu().findItem(R.id.mark);
			if (actionMarkCalls.size() > 0) {
				findItem.setVisible(true);
			} else {
				findItem.setVisible(false);
			}
			actionMode.setTitle(getString(R.string.selected_items, actionCalls.size()));
		}
	}

	private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
			final MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.calls_fragment_menu_context, menu);
			// Each new mode starts with empty selections; onCallLongClick adds the first row after
			// startActionMode returns.
			actionCalls.clear();
			actionMarkCalls.clear();
			return true;
		}

		@Override
		public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
			// Returning false leaves the inflated menu as it is; mark visibility is set directly
			// in handleContextAction instead.
			return false;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
			boolean handled = true;
			switch (item.getItemId()) {
			case R.id.delete:
				trackClick("callsActionDelete", null);
				// The action runs before mode.finish, and the selection lists stay filled until
				// the next mode starts.
				deleteSelectedCalls();
				mode.finish();
				break;
			case R.id.mark:
				trackClick("callsActionRead", null);
				markSelectedCalls();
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
			// Re-attaching the adapter and dropping choice mode restores plain clicks to opening
			// contact details, because onCallClick tests actionMode for null.
			callsView.setAdapter(callAdpater);
			callsView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		}
	};

	public void deleteSelectedCalls() {
		// Removes every selected call in one DAO call on the calling thread, then reloads.
		callDao.delete(actionCalls);
		recreateList();
	}

	public void markSelectedCalls() {
		for (final Call call : actionMarkCalls) {
			call.setState(Call.STATE_NORMAL);
			callDao.save(call);
		}
		// If any calls are still counted under state 3 after marking, the clear bar is offered.
		if (callDao.countByProperty("state", 3) > 0) {
			showClearBar();
		}
		recreateList();
	}

	/**
	 * Runs on a background thread; the finished list reaches the adapter only through
	 * refreshAdapter on the UI thread.
	 */
	@Background
	public void recreateList() {
		// calls in state 3 first, then those in state 0
		List<Call> unprocessed = callDao.findByPropertyOrderedBy("state", Call.STATE_UNREAD, "created", false);
		List<Call> read = callDao.findByPropertyOrderedBy("state", Call.STATE_NORMAL, "created", false);
		// Adding the calls in state 0 after those in state 3 keeps that order: each group is
		// sorted by created, newest first. The field gets the list only once it is whole.
		unprocessed.addAll(read);
		calls = unprocessed;
		refreshAdapter();
	}

	@ItemClick(R.id.calls)
	public void onCallClick(int position) {
		trackClick("callsDetail", null);
		// In action mode the ListView has already toggled the row's check, so the click only
		// updates the selection; otherwise it opens the contact detail screen with CLEAR_TOP,
		// which clears any activities above an existing instance.
		if (actionMode != null) {
			handleContextAction(position);
		} else {
			final Call call = callAdpater.getItem(position);
			final Contact contact = call.getContact();
			final Intent intent = new Intent(getActivity(), ContactDetailActivity_.class);
			intent.putExtra(Contact.TAG, contact);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	public void onCallClick(final Contact contact) {
		trackClick("callsCall", null);
		Utils.makeCall(getActivity(), contact);
	}

	@Click
	public void empty() {
		final Intent intent = new Intent(Intent.ACTION_DIAL, null);
		startActivity(intent);
	}

	@UiThread
	public void refreshAdapter() {
		callAdpater.clear();
		callAdpater.addAll(calls);
		callAdpater.notifyDataSetChanged();
	}

	@Override
	public void onUnreadClick(final Contact contact) {
		trackClick("callsUnread", null);
		Intent intent = new Intent(getActivity(), NoteDetailActivity_.class);
		intent.putExtra(Contact.TAG, contact);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume covers changes made while the receiver was unregistered.
		recreateList();
		registerLocalBroadcastReciever();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterLocalBroadcastReceiver();
	}

	private void registerLocalBroadcastReciever() {
		final IntentFilter intentFilter = new IntentFilter(Constants.ACTION_CALL_REFRESH);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver, intentFilter);
	}

	private void unregisterLocalBroadcastReceiver() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
	}

	private void showClearBar() {
		undoController.showBar(123, getSherlockActivity().getString(R.string.clear_unprocessed_calls),
				getSherlockActivity().getString(R.string.clear), R.drawable.ic_action_cancel_light);
	}

	@Override
	@Background
	public void onUndo(final int type) {
		callDao.markNotPinnedAsRead();
		recreateList();
	}
}
