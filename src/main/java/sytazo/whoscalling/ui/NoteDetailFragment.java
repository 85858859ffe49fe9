/*
 * Lets the user write, colour and share notes for the contact named in the host activity's intent,
 * and lists that contact's saved notes below the form. A background load fills `notes`, then
 * refreshAdapter copies them into the adapter on the UI thread. The same reload runs after a save,
 * after a delete and when a local refresh broadcast arrives. The form edits a single `note`
 * object: the colour spinner sets its rating, the share spinner sets its state, and save() either
 * stores it through NoteDao or sends it with the chosen shareables through NoteService. A long
 * click starts a contextual action mode that collects checked notes in actionNotes for bulk
 * deletion.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.adapter.ColorAdapter;
import sytazo.whoscalling.adapter.NoteAdapter;
import sytazo.whoscalling.adapter.ShareAdapter;
import sytazo.whoscalling.bean.NoteService;
import sytazo.whoscalling.bean.ShareablesService;
import sytazo.whoscalling.dao.CallDao;
import sytazo.whoscalling.dao.NoteDao;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Note;
import sytazo.whoscalling.utils.Backoff;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;
import sytazo.whoscalling.view.EveryTimeSpinner;
import sytazo.whoscalling.view.UndoController;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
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
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.note_detail_fragment)
@OptionsMenu(R.menu.note_detail_fragment_menu)
public class NoteDetailFragment extends ParentFragment implements AdapterView.OnItemSelectedListener, 
UndoController.UndoCallbacks, ISimpleDialogListener {

	protected static final String TAG = NoteDetailFragment.class.getSimpleName();

	@Bean
	public NoteDao noteDao;
	
	@Bean
	public NoteService noteService;
	
	@Bean
	public ShareablesService shareablesService;
	
	@Bean
	public CallDao callDao;
	
	/**
	 * Replaced by each background load; the adapter holds its own copy, filled by refreshAdapter.
	 */
	private List<Note> notes = new ArrayList<Note>();
	
	private Note note;
	
	private Contact contact;

	@ViewById(R.id.note)
	public EditText noteView;

	@ViewById(R.id.color)
	public Spinner colorView;

	@ViewById(R.id.share)
	public EveryTimeSpinner shareView;

	@ViewById(R.id.notes)
	public ListView notesView;
	
	@ViewById(R.id.empty)
	public View emptyView;

	@ViewById
	public View postActionBar;

	private NoteAdapter noteAdapter;

	private ColorAdapter colorAdapter;

	private ShareAdapter shareAdapter;

	private UndoController undoController;

	private ActionMode actionMode;
	
	/**
	 * The notes checked while the action mode is open. It never holds duplicates and is emptied
	 * whenever the mode ends.
	 */
	private final List<Note> actionNotes = new ArrayList<Note>();

	/**
	 * Kept in the saved-instance bundle, so a chosen share target survives recreation. A non-empty
	 * list forces the note into the shared state.
	 */
	@InstanceState
	public ArrayList<Object> shareables = new ArrayList<Object>();
	
    /**
     * Registered in onCreate and unregistered in onDestroy. A refresh reloads the list, and an
     * error shows the conflict bar, which needs undoController from afterViews.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
                
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive");
            String action = intent.getAction();
            if (Constants.ACTION_NOTE_REFRESH.equals(action)) {
                recreateList();
            } else if (Constants.ACTION_ERROR.equals(action)) {
            	showErrorBar();
            }
        }

    };

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.note_detail_fragment_menu_context, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu inflated at creation is never updated.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.delete:
                	trackClick("notesActionDelete", null);
                	deleteSelectedNotes();
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs both after a delete and when the user dismisses the mode, so selection state is
            // always reset in one place.
            clearActionMode();
        }
    };
	
	
    private void clearActionMode() {
		actionMode = null;
		// Setting the adapter again drops the list's checked states, and CHOICE_MODE_NONE stops
		// further checking until the next long click.
		notesView.setAdapter(noteAdapter);
		notesView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		actionNotes.clear();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getActivity().getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			contact = (Contact) extras.get(Contact.TAG);
		}
		// The blank note starts public and bound to the contact; its rating is set later, once the
		// colour spinner is ready.
		createBlankNote();
		noteAdapter = new NoteAdapter(getActivity(), notes);
		String[] colors = getResources().getStringArray(R.array.colors);
		colorAdapter = new ColorAdapter(getActivity(), Arrays.asList(colors));
		List<ShareAdapter.ShareSpinnerRow> shareSpinnerRows = ShareAdapter.getShareSpinnerRows(getActivity());
		shareAdapter = new ShareAdapter(getActivity(), shareSpinnerRows);
		// Opening the notes of an unpinned contact marks its calls as read through CallDao.
		if (!contact.isPinned()) {
			callDao.markAsRead(contact);
		}
		registerLocalBroadcastReceiver();
	}

	private void createBlankNote() {
		note = new Note();
		note.setContact(contact);
		note.setState(Note.STATE_PUBLIC);
	}

    private void registerLocalBroadcastReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver,
                new IntentFilter(Constants.ACTION_NOTE_REFRESH));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver,
                new IntentFilter(Constants.ACTION_ERROR));
    }


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Because the instance is retained, onCreate and onDestroy do not run again across
		// configuration changes, so the receiver and adapters persist.
		setRetainInstance(true);
	}
	
	@Override
	public void afterViews() {
		colorView.setAdapter(colorAdapter);
		// Position 1 is the default colour. The posted runnable attaches the listener after this
		// selection is queued, then applies the rating itself from the selected position.
		colorView.setSelection(1);
		colorView.post(new Runnable() {

			@Override
			public void run() {
				colorView.setOnItemSelectedListener(NoteDetailFragment.this);
				int position = colorView.getSelectedItemPosition();
				// Ratings are 1-based: position 1 gives rating 2 and the matching text colour from
				// Utils.getColor.
				note.setRating(position+1);
				int color = Utils.getColor(getActivity(), position+1);
				noteView.setTextColor(color);
			}
		});
		shareView.setAdapter(shareAdapter);
		// The share spinner also defaults to position 1, and its listener is attached in the same
		// deferred way.
		shareView.setSelection(1);
		shareView.post(new Runnable() {

            @Override
            public void run() {
        		shareView.setOnItemSelectedListener(NoteDetailFragment.this);
            }
        });
		notesView.setAdapter(noteAdapter);
		notesView.setEmptyView(emptyView);
		undoController = new UndoController(postActionBar, this);
		// Resets any leftover selection state, which matters when save() calls afterViews again.
		clearActionMode();
		recreateList();
	}
	
	private void deleteSelectedNotes() {
		for (Note note : actionNotes) {
			// Each selected note is deleted through NoteService with a fresh backoff, and then the
			// list is reloaded once.
			noteService.deleteNote(note, Backoff.getBackoff());
		}
		recreateList();
	}

	/**
	 * Runs off the UI thread. The Long.MAX_VALUE argument is passed to NoteDao as given, and the
	 * result is shown through refreshAdapter on the UI thread.
	 */
	@Background
	public void recreateList() {
		notes = noteDao.findContactNotes(contact, Long.MAX_VALUE);
		refreshAdapter();
	}

	@UiThread
	public void refreshAdapter() {
		noteAdapter.clear();
		noteAdapter.addAll(notes);
		noteAdapter.notifyDataSetChanged();
		// Runs after each reload, so the share row's user count reappears on the freshly laid-out
		// spinner.
		mapShareablesToUI();
	}

	@ItemLongClick(R.id.notes)
	public void onNoteLongClick(int position) {
		trackClick("notesActionMenu", null);
        notesView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Only the first long click starts the mode and clears old choices; later long clicks add
        // to the current selection.
        if (actionMode == null) {
            notesView.clearChoices();
            actionMode = getSherlockActivity().startActionMode(actionModeCallback);
        }
        notesView.setItemChecked(position, true);
        // The item is checked first, so handleContextAction always adds it.
        handleContextAction(position);
	}

	@ItemClick(R.id.notes)
	public void onNoteClick(int position) {
		// Outside action mode a plain click does nothing. Inside it, the list in multiple-choice
		// mode has already toggled the check, and this method syncs that state.
		if (actionMode != null) {
			handleContextAction(position);
		}
	}
	
	private void handleContextAction(int position) {
		Note note = noteAdapter.getItem(position);
		boolean checked = notesView.isItemChecked(position);
		notesView.setItemChecked(position, checked);
		if (checked) {
			// The contains check keeps a note from being added twice when a checked item is
			// long-clicked again.
			if (!actionNotes.contains(note)) {
				actionNotes.add(note);
			}
		} else {
			actionNotes.remove(note);
		}
		if (actionNotes.isEmpty()) {
			// Unchecking the last item ends the mode, which triggers clearActionMode through
			// onDestroyActionMode.
			actionMode.finish();
		} else {
			// For example, three checked notes set the title from selected_items with the argument
			// 3.
			actionMode.setTitle(getString(R.string.selected_items, actionNotes.size()));
		}
	}

	@OptionsItem
	public void save() {
		mapUIToNote();
		// An invalid note (as judged by Note.isValid) acts as cancel and closes the host activity
		// instead of saving.
		if (note.isValid()) {
			trackClick("noteSave", null);
			int state = note.getState();
			switch (state) {
			// State 0 is stored locally only; any other state carries the shareables and goes
			// through NoteService.
			case 0:
				noteDao.save(note);
				break;
			default:
				note.setShareables(shareables);
				noteService.saveNote(note);
				break;
			}
			clearForm();
			// After clearing, afterViews runs again to reset both spinners to position 1, rebind
			// listeners and reload the list with the new note.
			afterViews();
		} else {
			trackClick("noteCancel", null);
			getActivity().finish();
		}
	}

	private void clearForm() {
		createBlankNote();
		noteView.setText(null);
	}

	private void mapUIToNote() {
		String text = noteView.getText().toString();
		note.setText(text);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// This branches on the id of the selected row view, not the spinner, so each spinner's
		// rows must carry these ids.
		int viewId = view.getId();
		switch (viewId) {
		case R.id.color:
			note.setRating(position+1);
			int color = Utils.getColor(getActivity(), position+1);
			noteView.setTextColor(color);
			break;
		case R.id.shareSpinnerRow:
			// The spinner position is used directly as the note state.
			note.setState(position);
			if (position == Note.STATE_SHARED) {
				boolean subscriber = Utils.isSharedModeSubscriber(getActivity());
				if (subscriber) {
					mapUIToNote();
					Intent intent = new Intent(getActivity(), ShareActivity_.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra(Constants.SELECTED_SHAREABLES, shareables);
					// The current text is copied into the note first, and the current shareables
					// are passed so the share screen can preselect them.
					startActivityForResult(intent, Constants.REQUEST_SHARE_NOTE);
				} else {
					SimpleDialogFragment.createBuilder(getSherlockActivity(), getSherlockActivity().getSupportFragmentManager())
					.setTitle(R.string.shared_mode)
					.setMessage(R.string.subscribe_for_users)
					.setNegativeButtonText(R.string.cancel)
					.setTargetFragment(this, 13)
					.setPositiveButtonText(R.string.shop).show();
					// Without a subscription, the dialog offers the shop through request code 13,
					// and the spinner goes back to position 1.
					shareView.setSelection(1);
				}
			} else {
				// Any non-shared choice drops previously chosen share targets.
				shareables.clear();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Log.d(TAG, "onNothingSelected");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			if (Constants.REQUEST_SHARE_NOTE == requestCode) {
				// The share screen returns the chosen targets. An empty or missing list puts the
				// spinner back to position 1.
				shareables = (ArrayList<Object>) data.getSerializableExtra(Constants.SELECTED_SHAREABLES);
				if (shareables == null || shareables.isEmpty()) {
					shareView.setSelection(1);
				} 
			} else if (68 == requestCode) {
				String sku = data.getStringExtra("purchasedItem");
				if (Utils.isNotEmpty(sku)) {
					Utils.save(getActivity(), sku, true);
				}
			}
		} else {
			// Cancelling the share screen resets the spinner only when no earlier targets exist,
			// so a previous choice stays selected.
			if (Constants.REQUEST_SHARE_NOTE == requestCode && (shareables == null || shareables.isEmpty())) {
				shareView.setSelection(1);
			}
		}
		// This runs for every result, so a surviving non-empty list re-marks the note as shared.
		mapShareablesToUI();
	}
	

	private void mapShareablesToUI() {
	    if (shareables != null && !shareables.isEmpty()) {
	        note.setState(Note.STATE_SHARED);
	        mapUserCount();
	    }
	}

    private void mapUserCount() {
        // The count comes from ShareablesService. For example, 4 shows the shared_number text with
        // 4, while 0 falls back to the plain shared_note label.
        long count = shareablesService.getContactsCount(shareables);
        View view = shareView.getSelectedView();
        // The selected row view or its title may be absent, for example before layout, and then
        // nothing is updated.
        if (view != null) {
            TextView titleView = (TextView) view.findViewById(R.id.title);
            if (titleView != null) {
                if (count > 0) {
                    titleView.setText(getString(R.string.shared_number, count));
                } else {
                    titleView.setText(R.string.shared_note);
                }
            }
        }
    }
	
	private void showErrorBar() {
		// The bar's action button calls onUndo, which asks NoteService to resolve conflicts.
		undoController.showBar(123, getString(R.string.resolve_conflicts), getString(R.string.resolve), R.drawable.ic_action_warning_light);
	}

	@Click
	public void labels() {
		Intent intent = new Intent(getActivity(), LabelsActivity_.class);
		intent.putExtra(Contact.TAG, contact);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, Constants.REQUEST_SELECT_LABEL);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		uregisterLocalBroadcastReceiver();
	}

    private void uregisterLocalBroadcastReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
    }

	@Override
	public void onUndo(int type) {
		noteService.resolveConflicts();
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Only the subscription dialog opened from the share spinner uses request code 13.
		if (requestCode == 13) {
			Utils.goShopping(getSherlockActivity());
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) { }

	@Override
	public void onNeutralButtonClicked(int requestCode) { }

}
