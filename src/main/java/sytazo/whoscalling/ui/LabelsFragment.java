package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.adapter.ColorAdapter;
import sytazo.whoscalling.adapter.NoteAdapter;
import sytazo.whoscalling.adapter.ShareAdapter;
import sytazo.whoscalling.bean.NoteService;
import sytazo.whoscalling.bean.ShareablesService;
import sytazo.whoscalling.dao.NoteDao;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Note;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;
import sytazo.whoscalling.view.UndoController;

import android.app.Activity;
import android.app.Dialog;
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
import java.util.Iterator;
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
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * fragment responsible for creating new "main labels", as well as
 * assigning labels to a contact.
 */
@EFragment(R.layout.labels_fragment)
@OptionsMenu(R.menu.labels_activity_menu)
public class LabelsFragment extends ParentFragment implements AdapterView.OnItemSelectedListener, UndoController.UndoCallbacks, ISimpleDialogListener {

    protected static final String TAG = LabelsActivity.class.getSimpleName();

    private ActionMode actionMode;

    @Bean
    public NoteDao noteDao;

    @ViewById(R.id.label)
    public EditText labelView;
    @ViewById(R.id.color)
    public Spinner colorView;
    @ViewById(R.id.share)
    public Spinner shareView;
    @ViewById
    public View postActionBar;
    @ViewById(R.id.newLabel)
    public View newLabelView;

    @ViewById(R.id.labels)
    public ListView labelsView;

    @ViewById(R.id.empty)
    public View emptyView;

    public List<Note> labels = new ArrayList<Note>();
    private List<Note> contactLabels = new ArrayList<Note>();
    private List<Note> originalContactLabels = new ArrayList<Note>();
    private final List<Note> actionLabels = new ArrayList<Note>();
    private Note label;
    private ColorAdapter colorAdapter;
    private ShareAdapter shareAdapter;
    private NoteAdapter labelAdapter;
    private Contact contact;
    @InstanceState
    public int position;
    @Bean
    public NoteService noteService;

    private UndoController undoController;

    @Bean
    public ShareablesService shareablesService;

    @InstanceState
    public ArrayList<Object> shareables = new ArrayList<Object>();

    private Dialog shopDialog;

    private static final int UNDO_MODE_ERROR = 123;


    /*
     * we mark the fragment as retain instance
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // With the instance retained, lists, adapters and the draft label live through
        // configuration changes and onCreate is not called again.
        setRetainInstance(true);
    }

    /**
     * handles local broadcasts (list refresh and sync errors)
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive");
            String action = intent.getAction();
            if (Constants.ACTION_NOTE_REFRESH.equals(action)) {
                recreateList();
            }
            else if (Constants.ACTION_ERROR.equals(action)) {
                showErrorBar();
            }
        }
    };
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.note_detail_fragment_menu_context, menu);
            // Each new action mode starts with no remembered selection.
            actionLabels.clear();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean handled;
            switch (item.getItemId()) {
                case R.id.delete:
                    trackClick("labelsActionDelete", null);
                    deleteSelectedLabels();

                    mode.finish();
                    handled = true;
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Leaving action mode puts the adapter back, clears the checked rows and reloads,
            // which replaces the temporary action-mode check state with the contact's labels.
            clearActionMode();
            recreateList();
        }

    };

    private void clearActionMode() {
        actionMode = null;
        labelsView.setAdapter(labelAdapter);
        labelsView.clearChoices();
    }

    @InstanceState
    public ArrayList<Note> greenLabels = new ArrayList<Note>();

    private void deleteSelectedLabels() {
        SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
                            .setTitle(R.string.delete_labels_title)
                            .setMessage(R.string.delete_labels_really)
                            .setPositiveButtonText(R.string.delete)
                            .setNegativeButtonText(R.string.cancel)
                            .setTargetFragment(this, 56)
                            .show();
    }

    /**
     * occurs before views exist (lets get data)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create our adapters
        colorAdapter = new ColorAdapter(getActivity(), getColors());
        shareAdapter = new ShareAdapter(getActivity(), getShareSpinnerRows());
        labelAdapter = new NoteAdapter(getActivity(), labels);
        labelAdapter.setLabels(true);
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null){
            // If the intent carries no extras, contact stays null and is still passed to
            // findContactLabels and dereferenced in setTitle.
            contact = (Contact) bundle.get(Contact.TAG);
        }
        // Two separate lookups give two independent lists: contactLabels is edited by the user,
        // while originalContactLabels stays as loaded so saveLabels can compare against it.
        originalContactLabels = noteService.findContactLabels(contact);
        contactLabels = noteService.findContactLabels(contact);
        setTitle();
        registerLocalBroadcastReceiver();
    }

    private void setTitle() {
        getSherlockActivity().getSupportActionBar().setTitle(contact.getNameOrPhone());        
    }

    /**
     * create the share dropdown values
     */
    private List<ShareAdapter.ShareSpinnerRow> getShareSpinnerRows() {
        return ShareAdapter.getShareSpinnerRows(getActivity());
    }


    /**
     * fetch and return a list of color values
     *
     * these values are used to populate our color spinner
     */
    private List<String> getColors() {
        // we get our array from the resources
        String[] colors = getResources().getStringArray(R.array.colors);
        // return as list
        return Arrays.asList(colors);
    }

    /**
     * collects the labels currently selected in the adapter
     */
    private ArrayList<Note> getSelectedLabels() {
        ArrayList<Note> selectedLabels = new ArrayList<Note>();
        // loop thru the list
        for (int i=0; i< labelAdapter.getCount(); i++){
            // grab a label
            Note label = labelAdapter.getItem(i);
            // if label is selected, add it to list
            if (label.isSelected()) {
                selectedLabels.add(label);
            }
        }
        // return list
        return selectedLabels;
    }

    /**
     * create a blank Label, which is reused when
     * user wants to add a new label
     */
    private void createBlankLabel() {
        // set type
        label = new Note();
        label.setType(Note.TYPE_LABEL);
        // set color
        label.setRating(colorView.getSelectedItemPosition()+1);
        // clear the text field
        labelView.setText(null);
    }


    /**
     * called once the views are available
     *
     * adapters are added here
     */
    @Override
    public void afterViews() {

        // add image tooltips
        CheatSheet.setup(newLabelView);

        // default color selection
        colorView.setAdapter(colorAdapter);
        colorView.setSelection(1);
        // we put this post message in order to avoid premature triggering
        // of onitemselected listener
        colorView.post(new Runnable() {
            @Override
            public void run() {
                colorView.setOnItemSelectedListener(LabelsFragment.this);
                int position = colorView.getSelectedItemPosition();
                // Ratings are one-based while spinner positions are zero-based, so the default
                // position 1 gives rating 2.
                label.setRating(position+1);
                int color = Utils.getColor(getActivity(), position+1);
                labelView.setTextColor(color);
            }
        });

        // hook up the listview/adapter
        labelsView.setAdapter(labelAdapter);
        labelsView.setEmptyView(emptyView);
        labelsView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // add the share spinner adapter
        shareView.setAdapter(shareAdapter);
        // set default
        shareView.setSelection(1);
        // add listener (again after we've set the value above)
        shareView.post(new Runnable() {
            @Override
            public void run() {
                shareView.setOnItemSelectedListener(LabelsFragment.this);
            }
        });

        undoController = new UndoController(postActionBar, this);

        // The blank label must exist before the posted Runnables run, because they dereference
        // label.
        createBlankLabel();
        clearActionMode();
        /*
         * load the labels
         */
        recreateList();


    }

    @ItemLongClick(R.id.labels)
    public void onLabelLongClick(int position)
    {
        // analytics
        trackClick("labelsActionMenu", null);

        // if the action mode is idle/empty, start it
        if (actionMode == null) {
            // Checks left over from the contact-label display are cleared so that only
            // long-pressed rows count as the action selection.
            labelsView.clearChoices();
            actionMode = getSherlockActivity().startActionMode(actionModeCallback);
        }
        labelsView.setItemChecked(position, true);
        handleContextAction(position);
    }

    private void handleContextAction(int position) {
        // lookup the label at this position
        Note label = labelAdapter.getItem(position);
        // determine if user is checking or unchecking
        boolean checked = labelsView.isItemChecked(position);
        // save the check status within view
        labelsView.setItemChecked(position, checked);
        // if checked (save)
        if (checked) {
            // add label to our actionLabels
            if (!actionLabels.contains(label)) {
                actionLabels.add(label);
            }
        } else {
            // if unchecked
            // lets synch our actionLabels list
            actionLabels.remove(label);
        }
        // Unchecking the last row ends action mode; this goes through onDestroyActionMode, which
        // nulls actionMode.
        if (actionLabels.isEmpty()) {
            actionMode.finish();
        } else {
            actionMode.setTitle(getString(R.string.selected_items, actionLabels.size()));
        }
    }

    /**
     * empty the list and fill with a fresh copy from the dao
     */
    @Background
    public void recreateList() {
        /*
         * lets get a fresh fill of data
         */
        labels = noteDao.findLabels();
        refreshAdapter();
    }

    @UiThread
    public void refreshAdapter() {
        // The order matters here: saved selections are swapped in first, then contact state, error
        // and shareables are copied onto those same instances, and only then is the adapter
        // refilled from labels.
        setSelectedLabels();
        updateLabelsFromContact();
        // add new data to adapter
        labelAdapter.clear();
        labelAdapter.addAll(labels);
        // refresh adapter
        labelAdapter.notifyDataSetChanged();
        labelsView.clearChoices();
        for (Note contactLabel : contactLabels) {
            // Checked rows are matched by labels.indexOf, so the check state follows equality
            // between the DAO's fresh labels and the contact's stored labels, not object identity.
            int index = labels.indexOf(contactLabel);
            if (index>-1) {
                labelsView.setItemChecked(index, true);
            }
        }
        mapShareablesToUI();

    }

    private void updateLabelsFromContact() {
        for (Note contactLabel : contactLabels) {
            int index = labels.indexOf(contactLabel);
            if (index> -1) {
                Note label = labels.get(index);
                // set the share mode
                label.setState(contactLabel.getState());
                label.setShareables(contactLabel.getShareables());
                label.setError(contactLabel.getError());
            }
        }
    }

    private void setSelectedLabels() {
        // set previously selected
        for (Note selectedLabel : greenLabels) {
            int index = labels.indexOf(selectedLabel);
            if (index > -1) {
                // Putting the saved instance in at the same index and then dropping the shifted
                // fresh copy at index+1 swaps the DAO's label for the one saved in onPause, so its
                // selected flag survives a reload while list length and order stay unchanged.
                labels.add(index, selectedLabel);
                labels.remove(index+1);
            }
        }
    }

    /**
     * handle user selection of items in the color and share spinners
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (view != null){
            switch (view.getId()) {
                case R.id.color:
                    label.setRating(position+1);
                    // look up the color
                    int color = Utils.getColor(getActivity(), position+1);
                    // set text color to match
                    labelView.setTextColor(color);
                    break;
                case R.id.shareSpinnerRow:
                    switch (position) {
                        case 0:
                        case 1:
                            // Positions 0 and 1 carry no user list, so shareables is emptied
                            // before the mode is applied.
                            shareables.clear();
                            selectPosition(position);
                            break;
                        case 2:
                            // users
                            boolean sharedModeSubscriber = Utils.isSharedModeSubscriber(getActivity());
                            // if not subscriber, tell user to shop for subscription
                            if (sharedModeSubscriber) {
                                // lets go get our selected shareables
                                Intent intent = new Intent(getActivity(), ShareActivity_.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // send it thru
                                intent.putExtra(Constants.SELECTED_SHAREABLES, shareables);
                                // This request code is read back in onActivityResult, both on
                                // success and on cancel.
                                startActivityForResult(intent, Constants.REQUEST_SHARE_NOTE);
                            } else {
                                showShopDialog();
                                // Non-subscribers are returned to position 1 after the shop dialog
                                // is offered, so the spinner never stays on the users row.
                                shareView.setSelection(1);
                            }
                            break;
                    }
                    break;
            }
        }
    }


    /**
     * applies the share mode to the selected labels, or, when
     * none are selected, to the contact's labels that are not
     * in an error state
     */
    private void selectPosition(int position) {
        // determine if we are checking other labels
        boolean atLeastOneSelected = false;
        Iterator<Note> iterator = labels.iterator();
        // loop thru space
        while (iterator.hasNext()) {
            // grab label
            Note label = iterator.next();
            // if checked
            if (label.isSelected()) {
                // set the at least one selected flag
                atLeastOneSelected = true;
                // set the share mode
                label.setState(position);
                // Every selected label and every matching contact label gets the same shareables
                // list instance, so a later change to that list shows up in all of them.
                label.setShareables(shareables);
        		// if it is already present, update it
        		int contactLabelIndex = contactLabels.indexOf(label);
        		// Only labels the contact already has and that carry no error code are edited; a
        		// non-zero error marks a conflict and leaves that contact label untouched.
        		if (contactLabelIndex>-1 && label.getError()==Note.NO_ERROR) {
        			/**
        			 * if this existing label
        			 * does not contain an error
        			 * code, this means it is
        			 * not in a conflict state,
        			 * and can be edited
        			 */
        			Note contactLabel = contactLabels.get(contactLabelIndex);
        			contactLabel.setState(position);
        			contactLabel.setShareables(shareables);
        		}
            }
        }
        /**
         * no label selected, apply to the contact's labels
         */
        if (!atLeastOneSelected) {
            // If no label is selected, the share mode goes to every contact label without an
            // error, and labels in conflict keep their state.
            for (Note label: contactLabels) {
                if (label.getError() == 0) {
                    label.setState(position);
                    label.setShareables(shareables);
                }
            }
        }
        /**
         * update to reflect changes
         */
        refreshAdapter();
    }

    @Override
    public void onPause() {
        super.onPause();
        // save the selected labels
        greenLabels = getSelectedLabels();
    }


    /**
     * get feedback from activities
     */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
	            case Constants.REQUEST_SHARE_NOTE:
	                // get the returned shareables
	                shareables = (ArrayList<Object>) data.getSerializableExtra(Constants.SELECTED_SHAREABLES);
	                // if user does not add anyone, set to me
                    if(shareables == null || shareables.isEmpty()){
	                	shareView.setSelection(1);
	                }
	                break;
	            case 68:
	                String item = data.getStringExtra("purchasedItem");
	                if (Utils.isNotEmpty(item)) {
	                    // lets set shared mode (defaulting to on here, since we just purchased)
	                    Utils.save(getActivity(), item, true);
	                }
	                break;
            }
		} else {
            // user cancelled/failed without selection
            switch (requestCode) {
                case Constants.REQUEST_SHARE_NOTE:
                    // if user does not add anyone, set to me
                    if(shareables == null || shareables.isEmpty()){
                        shareView.setSelection(1);
                    }
                    break;
            }
        }

        /**
         * reflect the shareables in the UI
         */
		 mapShareablesToUI();

    }

    private void mapShareablesToUI() {
        // we got list of shareables
        // select the shareables mode
        if (!(shareables==null || shareables.isEmpty())) {
            // set the label state
            label.setState(Note.STATE_SHARED);
            // adjust the view
            mapUserCount();
        }
    }


    /**
     * taking the shared list and stuff the numbers to the UI
     */
    private void mapUserCount() {
        // get the count
        long count = shareablesService.getContactsCount(shareables);
        // get the ui view
        View selectedView = shareView.getSelectedView();
        // The selected spinner row may not be laid out yet, and then the count is silently not
        // shown.
        if (selectedView != null) {
            final TextView title = (TextView) selectedView.findViewById(R.id.title);
            if (title != null) {
                // set it
                if (count > 0) {
                    title.setText(getString(R.string.shared_number, count));
                } else {
                    title.setText(R.string.shared_note);
                }
            }
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // dismiss/remove the alert if it was present
        Utils.dismissDialog(shopDialog);
        // unregister our local broadcast receiver
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
    }

    /**
     * offer the user to subscribe for shared mode
     */
    private void showShopDialog() {
        SimpleDialogFragment.createBuilder(getSherlockActivity(), getSherlockActivity().getSupportFragmentManager())
                            .setTitle(R.string.shared_mode)
                            .setMessage(R.string.subscribe_for_users)
                            .setNegativeButtonText(R.string.cancel)
                            .setTargetFragment(this, 13 )
                            .setPositiveButtonText(R.string.shop)
                            .show();
    }

    @ItemClick(R.id.labels)
    public void onLabelClick(int position)
    {
    	if (actionMode != null) {
            handleContextAction(position);
        } else {
            Note label  = labelAdapter.getItem(position);
	        // Outside action mode, a tap adds the label to the contact's labels or removes it;
	        // nothing is saved until save().
	        if (contactLabels.contains(label)) {
	            contactLabels.remove(label);
	        } else {
	            contactLabels.add(label);
	        }
            // update to reflect changes
	        refreshAdapter();
    	}
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Log.d(TAG, "onNothingSelected");
    }


    @OptionsItem public void save() {
        trackClick("labelsSave", null);
        saveLabels();
        // The labels are saved first and the activity finishes only after the save call returns.
        getActivity().finish();
    }

    /**
     * use service layer to persist label
     */
    private void saveLabel() {
        // lets make sure we know who we are sharing the label with (if anyone)
        label.setShareables(shareables);
        // persist
        noteService.saveLabel(label);
        // reset
        createBlankLabel();
        // refresh the list
        recreateList();
    }

    /**
     * use service layer to persist the labels
     */
    private void saveLabels() {
        for (Note contactLabel : contactLabels) {
            // we force an insert on each of these
            contactLabel.setId(null);
            contactLabel.setContact(contact);
        }
        // call service layer
        noteService.saveLabels(contactLabels, originalContactLabels);
    }


    /**
     * user typing in label display update
     */
    @TextChange(R.id.label)
    public void onLabelChanged(TextView tv, CharSequence text)
    {
        // Any earlier duplicate error is cleared as soon as the text changes.
        labelView.setError(null);
        // convert to string
    	String string = text.toString();
    	// if they are typing
    	if (Utils.isNotEmpty(string)) {
    		// show plus button
    		newLabelView.setVisibility(View.VISIBLE);
    	} else {
            // hide the plus button
    		newLabelView.setVisibility(View.GONE);
    	}
    }


    @Click
    public void newLabel() {
    	// get text from label
        String text = labelView.getText().toString();
        // set on model
        label.setText(text);
        // set the state
        label.setState(shareView.getSelectedItemPosition());
        // if it is already present, warn user and do not continue
        if (labels.contains(label)) {
            labelView.setError(getString(R.string.label_allready_exists));
            labelView.requestFocus();
        } else {
        	saveLabel();
        }
    }

    @OptionsItem public void cancel() {
        trackClick("labelsCancel", null);
        getActivity().finish();
    }

    @OptionsItem public void home() {
        trackClick("labelsHome", null);
        getActivity().finish();
    }

    /**
     * display an error in the undo bar
     */
    private void showErrorBar() {
        undoController.showBar(UNDO_MODE_ERROR, getString(R.string.resolve_conflicts), getString(R.string.resolve), R.drawable.ic_action_warning_light);
    }

    public void registerLocalBroadcastReceiver() {
        // The receiver is registered twice, once for each action; onDestroy makes one unregister
        // call that removes it for both filters.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver, new IntentFilter(Constants.ACTION_NOTE_REFRESH));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver, new IntentFilter(Constants.ACTION_ERROR));
    }


    /**
     * user has pressed RESOLVE button
     *
     * we ask the note service to resolve our conflicts
     */
    @Override
    public void onUndo(int mode) {
       // Conflicts are resolved first and the list is then reloaded so that error markers reflect
       // the new state.
       noteService.resolveConflicts();
       recreateList();
    }


    @Override
    public void onPositiveButtonClicked(int requestCode) {
        switch (requestCode) {
            case 13:
                Utils.goShopping(getSherlockActivity());
                break;
            case 56:
                // delete the labels
                for (Note label : actionLabels) {
                    // actionLabels is still filled when confirmation arrives, because the dialog
                    // is shown before mode.finish() and only a new action mode clears the list.
                    noteService.deleteMainLabel(label);
                }
                recreateList();
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }

}
