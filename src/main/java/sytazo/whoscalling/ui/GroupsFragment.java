/*
 * Shows the group list with an inline field for adding groups. A long press opens a multi-select
 * action mode in which custom groups can be deleted. recreateList loads groups on a background
 * thread and refreshAdapter copies them into the adapter on the UI thread, ending in selectActive,
 * which checks the row of the group held in AppSingleton. Selecting a row stores that group in
 * AppSingleton and reports it to the host activity, which must implement GroupsFragmentCallbacks.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.adapter.GroupAdapter;
import sytazo.whoscalling.app.AppSingleton;
import sytazo.whoscalling.bean.ShareablesService;
import sytazo.whoscalling.dao.GroupContactDao;
import sytazo.whoscalling.dao.GroupDao;
import sytazo.whoscalling.model.Group;
import sytazo.whoscalling.utils.Utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.groups_fragment)
public class GroupsFragment
    extends ParentFragment
{

    /**
     * Reassigned rather than mutated by recreateList, so refreshAdapter copies whichever list was
     * loaded last.
     */
    private List<Group> groups = new ArrayList<Group>();
    private GroupAdapter groupAdapter;
    /**
     * Non-null only while the contextual action mode is open; onGroupClick uses it to choose
     * between toggling a row and selecting a group.
     */
    private ActionMode actionMode;
    private GroupsFragmentCallbacks groupsFragmentCallbacks;
    /**
     * Checked groups that may be deleted. invalidActionGroups holds the other checked groups, and
     * any entry there hides the delete item.
     */
    private final ArrayList<Group> validActionGroups = new ArrayList<Group>();
    private final ArrayList<Group> invalidActionGroups = new ArrayList<Group>();
    @Bean
    public GroupDao groupDao;
    @Bean
    public GroupContactDao groupContactDao;
    @Bean
    public ShareablesService shareablesService;
    @ViewById(R.id.groups)
    public ListView groupsView;
    @ViewById(R.id.addItem)
    public View addItemView;
    @ViewById(R.id.newGroup)
    public EditText newGroupView;

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {


        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.contacts_fragment_menu_context, menu);
            // Both lists are emptied when a mode starts, so checks from an earlier mode do not
            // carry over.
            validActionGroups.clear();
            invalidActionGroups.clear();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            boolean handled_ = false;
            switch (menuItem.getItemId()) {
                case R.id.delete:
                    trackClick("groupsActionDelete", null);
                    deleteSelectedGroups();
                    // Finishing the mode triggers onDestroyActionMode, which restores
                    // single-choice mode and the active row.
                    mode.finish();
                    handled_ = true;
                    break;
            }
            return handled_;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Returns the list to single choice, then re-checks the active group so that checks
            // left over from multi-select do not remain.
            clear();
            selectActive();
        }

    }
    ;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment is kept across activity recreation, so onCreate, and with it the adapter,
        // is not rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the views are bound; clear later attaches it to the list.
        groupAdapter = new GroupAdapter(getActivity(), groups);
    }

    @Override
    public void afterViews() {
        CheatSheet.setup(addItemView);
        // Any editor action on the field, such as the keyboard's done key, saves the group;
        // returning true consumes the action.
        newGroupView.setOnEditorActionListener(new TextView.OnEditorActionListener() {


            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                trackClick("groupsSave", null);
                saveGroupAction();
                return true;
            }

        }
        );
        // Sets the adapter and single-choice mode when the view first appears.
        clear();
    }

    private void clear() {
        actionMode = null;
        groupsView.setAdapter(groupAdapter);
        groupsView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    private void deleteSelectedGroups() {
        // Each group's contact links and shareables are removed before the groups themselves are
        // deleted.
        for (Group group: validActionGroups) {
            groupContactDao.deleteByProperty("group_id", group);
            shareablesService.deleteGroupShareables(group);
        }
        groupDao.delete(validActionGroups);
        // Makes the first row the active group, then reloads the list.
        selectGroup(0);
        recreateList();
    }

    private void saveGroupAction() {
        final String name = newGroupView.getText().toString();
        // An empty name shows an error on the field and keeps focus there; nothing is saved.
        if (Utils.isEmpty(name)) {
            trackEvent("groupsSaveEmptyName", null);
            newGroupView.setError(getString(R.string.required_field));
            newGroupView.requestFocus();
            return;
        }
        final Group group = new Group();
        group.setName(name);
        groupDao.save(group);
        recreateList();
        // Clearing the field fires onNewGroupTextChenged with empty text, which hides the add
        // button again.
        newGroupView.setText(null);
    }

    @ItemClick(R.id.groups)
    public void onGroupClick(final int position) {
        trackClick("groupsSelect", null);
        // While the action mode is open, a tap toggles the row's selection instead of selecting
        // the group.
        if (actionMode!= null) {
            handleContextAction(position);
        } else {
            selectGroup(position);
        }
    }

    private void selectGroup(int position) {
        Group group = groupAdapter.getItem(position);
        // Stored in AppSingleton, which selectActive reads back to decide which row to check.
        AppSingleton.getInstance().setGroup(group);
        selectActive();
        groupsFragmentCallbacks.onGroupSelect(group);
    }

    @ItemLongClick(R.id.groups)
    public void onGroupLongClick(int position) {
        trackClick("groupsActionMenu", null);
        // Switched to multiple choice before the mode starts. Choices are cleared only when a new
        // mode begins, so a long press during an open mode adds to the selection.
        groupsView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        if (actionMode == null) {
            groupsView.clearChoices();
            actionMode = getSherlockActivity().startActionMode(actionModeCallback);
        }
        // The long-pressed row is forced checked, then handleContextAction records it.
        groupsView.setItemChecked(position, true);
        handleContextAction(position);
    }

    private void handleContextAction(int position) {
        // In multiple-choice mode the list toggles a tapped row before the click callback, so this
        // reads the new state. In the long-click path the row was just checked.
        boolean checked = groupsView.isItemChecked(position);
        groupsView.setItemChecked(position, checked);
        Group group = groupAdapter.getItem(position);
        int type = group.getType();

        // only type 0 groups may be deleted
        if (type == Group.TYPE_CUSTOM) {
            if (checked) {
                if (!validActionGroups.contains(group)) {
                    validActionGroups.add(group);
                }
            } else {
                validActionGroups.remove(group);
            }
        } else if (checked) {
            if (!invalidActionGroups.contains(group)) {
                invalidActionGroups.add(group);
            }
        } else {
            invalidActionGroups.remove(group);
        }
        // Example: two custom groups and one other group checked give total 3, so the title shows
        // 3 and the delete item is hidden because invalidSize is 1. Unchecking the last row gives
        // total 0 and ends the mode.
        MenuItem deleteItem = actionMode.getMenu().findItem(R.id.delete);
        int validSize = validActionGroups.size();
        int invalidSize = invalidActionGroups.size();
        int total = validSize + invalidSize;
        if (total > 0) {
            if (total == 1) {
                actionMode.setTitle(R.string.item_selected);
            } else {
                actionMode.setTitle(getString(R.string.x_items_selected, total));
            }
            if (invalidSize > 0) {
                deleteItem.setVisible(false);
            } else if (validSize == 1) {
                deleteItem.setVisible(true);
            } else {
                deleteItem.setVisible(true);
            }
        } else {
            actionMode.finish();
        }
    }

    private void selectActive() {
        // Falls back to row 0 when no group is stored or the adapter no longer contains it
        // (getPosition returns -1).
        Group group = AppSingleton.getInstance().getGroup();
        int index = 0;
        if (group != null) {
            index = groupAdapter.getPosition(group);
        }
        if (index == -1) {
            index = 0;
        }
        groupsView.setItemChecked(index, true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails with ClassCastException if the host activity does not implement
        // GroupsFragmentCallbacks.
        groupsFragmentCallbacks = (GroupsFragmentCallbacks) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so changes made elsewhere show up.
        recreateList();
    }

    @TextChange(R.id.newGroup)
    public void onNewGroupTextChenged(TextView textView, CharSequence text) {
        String name = text.toString();
        // The add button is visible only while the field holds text.
        if (Utils.isEmpty(name)) {
            addItemView.setVisibility(View.GONE);
        } else {
            addItemView.setVisibility(View.VISIBLE);
        }
    }

    @Click
    public void addItem() {
        trackClick("groupsSave", null);
        saveGroupAction();
    }

    @Background
    public void recreateList() {
        // Runs on a background thread; the loaded list is handed to refreshAdapter, which runs on
        // the UI thread.
        groups = groupDao.findAllOrederedBy("created", true);
        refreshAdapter();
    }

    @UiThread
    public void refreshAdapter() {
        // Clears the adapter and refills it in full, then re-checks the active row, because the
        // positions may have moved.
        groupAdapter.clear();
        groupAdapter.addAll(groups);
        groupAdapter.notifyDataSetChanged();
        selectActive();
    }

    public interface GroupsFragmentCallbacks {


        void onGroupSelect(Group group);

        void refreshGroupsFragment();

    }

}
