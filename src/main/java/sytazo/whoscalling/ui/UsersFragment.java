/*
 * Shows the contacts of one group, or of every contact when the group has TYPE_ALL, and lets the
 * user filter them, add one by email, open one, pick one from the phone book, or select several
 * rows to delete or move into a group. The text box does two jobs: each change reruns
 * recreateFilteredList on a background thread, which then posts refreshAdapter and the empty-page
 * text to the UI thread, and its content is also used to build a new contact. The fields group,
 * contact and groupContact hold the pending record, and clear() resets them after each save or
 * open. A local refresh broadcast, heard only between onResume and onPause, reloads the list and
 * asks the host activity to refresh its groups.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.adapter.UserAdapter;
import sytazo.whoscalling.app.AppSingleton;
import sytazo.whoscalling.bean.ContactService;
import sytazo.whoscalling.bean.ShareablesService;
import sytazo.whoscalling.dao.ContactDao;
import sytazo.whoscalling.dao.GroupContactDao;
import sytazo.whoscalling.dao.GroupDao;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Group;
import sytazo.whoscalling.model.GroupContact;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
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

@EFragment(R.layout.users_fragment)
public class UsersFragment extends ParentFragment implements
        SelectGroupDialog.SelectGroupListener, EditTextDialog.EditTextListener {
    public static final String TAG = UsersFragment.class.getSimpleName();

    private GroupsFragment.GroupsFragmentCallbacks callbacks;

    @ViewById(R.id.newUser)
    public EditText newUserView;

    @Bean
    public ContactDao contactDao;

    @Bean
    public GroupDao groupDao;

    @Bean
    public ShareablesService shareablesService;

    @Bean
    public ContactService contactService;

    @ViewById(R.id.users)
    public ListView usersView;

    @ViewById
    public View empty, emptyImage, emptyBox;

    @ViewById
    public TextView emptyTitle, emptySubtitle;

    @ViewById(R.id.cancelFilter)
    public View cancelFilterView;

    /* class fields */

    private UserAdapter userAdapter;

    /**
     * Group whose contacts are listed; it comes from AppSingleton or, when that holds none, from
     * the stored group of TYPE_ALL.
     */
    private Group group;

    /**
     * Contact being built for saving or opening; clear() replaces it with a fresh instance after
     * each use.
     */
    private Contact contact = new Contact();

    /**
     * Reassigned by every reload, so refreshAdapter copies its contents into the adapter rather
     * than relying on the list given to the adapter's constructor.
     */
    public List<Contact> contacts = new ArrayList<>();

    @Bean
    public GroupContactDao groupContactDao;

    /**
     * Pending link between contact and the current group; setUserGroup and clear keep its group
     * equal to the field group.
     */
    private GroupContact groupContact = new GroupContact();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        group = AppSingleton.getInstance().getGroup();
        if (group == null) {
            group = groupDao.findOneByProperty("type", Group.TYPE_ALL);
        }

        userAdapter = new UserAdapter(this, contacts);
    }

    @Override
    public void afterViews() {
        // Any editor action from the keyboard saves the typed entry, and returning true consumes
        // the event.
        newUserView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                trackClick("usersSave", null);
                saveFromAction();
                return true;
            }
        });
        usersView.setAdapter(userAdapter);
        usersView.setEmptyView(empty);
        // Only sets the title and the pending link's group; the list itself is first loaded by
        // onResume.
        setUserGroup(group);
    }

    /**
     * Checks run in order: an empty box shows the required-field error, then a value such as "bob"
     * fails the email pattern and shows the invalid-address error, and only a matching address
     * reaches saveUser.
     */
    private void saveFromAction() {
        String account = newUserView.getText().toString();
        if (Utils.isEmpty(account)) {
            trackEvent("userSaveEmptyEmail", null);
            newUserView.setError(getString(R.string.required_field));
            newUserView.requestFocus();
        } else {
            boolean isValidEmail = android.util.Patterns.EMAIL_ADDRESS.matcher(account).matches();
            if (!isValidEmail) {
                trackEvent("usersSaveInvalidEmail", null);
                newUserView.setError(getActivity().getString(R.string.invalid_email_address));
                newUserView.requestFocus();
            } else {
                contact.setEmail(account);
                saveUser();
            }
        }
    }

    /* Move users to group*/

    private void moveSelectedUsers() {
        SelectGroupDialog.show(getSherlockActivity(), this);
    }

    /**
     * Adds each selected contact to the target group, skipping any pair already stored, and leaves
     * their links to the current group in place; shareables are then recomputed once for the
     * target.
     */
    private void moveUsersToGroup(Group group) {
        for (Contact contact : actionContacts) {
            GroupContact groupContact = new GroupContact();
            groupContact.setGroup(group);
            groupContact.setContact(contact);

            GroupContact existingGroupUser = groupContactDao.findOneByExample(groupContact);
            if (existingGroupUser == null) {
                groupContactDao.save(groupContact);
            }
        }
        shareablesService.updateGroupShareables(group);
        refreshGroupsFragment();
        showToast(getString(R.string.users_moved, group.getName()));
    }

    /* end move users to group */

    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        // Reloads the list and the groups pane whenever another component broadcasts a contact
        // refresh.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive");
            String action = intent.getAction();

            if (Constants.ACTION_CONTACT_REFRESH.equals(action)) {
                recreateList();
                refreshGroupsFragment();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        recreateList();
        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver,
                new IntentFilter(Constants.ACTION_CONTACT_REFRESH));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
    }

    /**
     * In the TYPE_ALL group a contact loses all its group links and shareables, then delete() and
     * save() are called on it; in any other group only its link to this group is removed and that
     * group's shareables are recomputed, once per contact.
     */
    private void deleteSelectedUsers() {

        int type = group.getType();

        for (Contact contact : actionContacts) {
            if (type == Group.TYPE_ALL) {
                groupContactDao.deleteByProperty("contact_id", contact);

                // delete shareable
                shareablesService.deleteContactShareables(contact);

                contact.delete();
                contactDao.save(contact);
            } else {
                groupContactDao.deleteByGroupAndContact(group, contact);

                // update shareable
                shareablesService.updateGroupShareables(group);
            }
        }

        recreateList();
        callbacks.refreshGroupsFragment();
    }

    /**
     * checkForExistingUser copies the id of a stored contact with the same email, so entering an
     * address already known from another group updates that record and links it here instead of
     * creating a duplicate.
     */
    public void saveUser() {
        checkForExistingUser();

        contactDao.save(contact);
        groupContact.setContact(contact);
        // The link is saved only when this group and contact are not already joined, so saving the
        // same address twice adds no second row.
        if (groupContactDao.findOneByGroupAndUser(group, contact) == null) {
            groupContactDao.save(groupContact);
        }

        recreateList();

        refreshGroupsFragment();
        clear();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement GroupsFragmentCallbacks; otherwise this cast throws
        // when the fragment is attached.
        callbacks = (GroupsFragment.GroupsFragmentCallbacks) activity;
    }

    private void refreshGroupsFragment() {
        callbacks.refreshGroupsFragment();
    }

    private void clear() {
        // Clearing the text also fires onUserChange with an empty string, which reloads the
        // unfiltered list.
        newUserView.setText(null);
        contact = new Contact();
        groupContact = new GroupContact();
        groupContact.setGroup(group);

    }

    private void checkForExistingUser() {
        String account = contact.getEmail();
        if (Utils.isNotEmpty(account)) {
            Contact existingUser = contactDao.findOneByProperty("email", account);
            if (existingUser != null) {
                contact.setId(existingUser.getId());
            }
        }
    }

    /**
     * Called when another group is chosen: updates title and pending link first, so the reload
     * reads the new group.
     */
    public void switchContent(Group group) {
        setUserGroup(group);
        recreateList();
    }

    public void recreateList() {
        recreateFilteredList(null);
    }

    private void setUserGroup(Group group) {
        this.group = group;
        String name = group.getName();
        getSherlockActivity().getSupportActionBar().setTitle(name);

        groupContact.setGroup(group);
    }

    /* actions */

    private ActionMode actionMode;

    /**
     * Contacts checked during the action mode; emptied only when a new mode is created, so the
     * move dialog can still read them after the mode has finished.
     */
    private final ArrayList<Contact> actionContacts = new ArrayList<Contact>();

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.users_fragment_menu_context, menu);

            actionContacts.clear();

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the action mode the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            boolean handled = true;
            switch (menuItem.getItemId()) {

                case R.id.delete:
                    trackClick("usersActionDelete", null);
                    deleteSelectedUsers();
                    mode.finish();
                    break;

                case R.id.move:
                    trackClick("usersActionMove", null);
                    // This only opens the dialog; the move itself happens later in groupSelected
                    // or onEditText.
                    moveSelectedUsers();
                    mode.finish();
                    break;

                default: {
                    handled = false;
                }
            }
            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;

            // easy way to clear out highlighted rows
            usersView.setAdapter(userAdapter);
            usersView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
    };

    @UiThread
    public void refreshAdapter() {
        userAdapter.clear();
        userAdapter.addAll(contacts);
        userAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on a background thread: it reads group, reassigns contacts there, and hands the result
     * to the UI thread through refreshAdapter.
     */
    @Background
    public void recreateFilteredList(String filter) {
        int type = this.group.getType();
        if (type == Group.TYPE_ALL) {
            contacts = contactDao.findExclusiveByFilter(filter);
            Collections.sort(contacts);
        } else {
            List<GroupContact> groupContacts = groupContactDao.findByProperty("group_id", group);
            contacts = GroupContact.getExclusiveContactsByFilter(groupContacts, filter);
        }

        Collections.sort(contacts);
        refreshAdapter();

        // The empty page only shows when the list is empty; with a filter it says nothing matched
        // and hides emptyBox, without one it names the empty group.
        if (Utils.isNotEmpty(filter)) {
            showNotFound();
        } else {
            showGroupEmpty();
        }
    }

    /**
     * Typed text matching the email pattern fills the email, anything else such as "Ann" fills the
     * name; the contact screen is then opened with that unsaved contact and the form is reset.
     */
    public void newUser() {
        String filter = newUserView.getText().toString();
        if (Utils.isNotEmpty(filter)) {
            if (Patterns.EMAIL_ADDRESS.matcher(filter).matches()) {
                contact.setEmail(filter);
            } else {
                contact.setName(filter);
            }
        }

        onUserClick(contact);
        clear();
    }

    @ItemClick(R.id.users)
    public void onUserClick(int position) {
        trackClick("usersDetail", null);
        // While the action mode is open, a tap toggles the row's selection instead of opening the
        // contact.
        if (actionMode != null) {
            handleContextAction(position);
        } else {
            Contact user = userAdapter.getItem(position);
            onUserClick(user);
        }
    }

    private void onUserClick(Contact user) {
        Utils.showContact(getSherlockActivity(), user);
    }

    @ItemLongClick(R.id.users)
    public void onUserLongClick(int position) {
        trackClick("usersActionMenu", null);

        usersView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The first long click clears old checks and starts the action mode; later long clicks
        // just add rows to the selection.
        if (actionMode == null) {
            usersView.clearChoices();
            actionMode = getSherlockActivity().startActionMode(actionModeCallback);
        }
        usersView.setItemChecked(position, true);
        handleContextAction(position);
    }

    /**
     * Mirrors the row's checked state into actionContacts without duplicates; when the selection
     * becomes empty the mode ends, otherwise the title shows the count, e.g. three rows give the
     * plural string formatted with 3.
     */
    private void handleContextAction(int position) {
        Contact user = userAdapter.getItem(position);

        boolean checked = usersView.isItemChecked(position);
        usersView.setItemChecked(position, checked);

        if (checked) {
            if (!actionContacts.contains(user)) {
                actionContacts.add(user);
            }
        } else {
            actionContacts.remove(user);
        }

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
    }

    /* pick a user from phone book*/

    private static final int PICK_CONTACT = 31;

    public void pickUser() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, PICK_CONTACT);
    }

    @Click
    public void cancelFilter() {
        trackClick("usersCancelFilter", null);
        newUserView.setText(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick with this request code is handled; the last path segment of the
        // returned contact URI is used as the native id to look up.
        if (resultCode == Activity.RESULT_OK && PICK_CONTACT == requestCode) {
            Uri result = data.getData();
            String id = result.getLastPathSegment();
            contact = contactService.getContactByNativeId(id);

            onUserClick(contact);
            clear();
        }
    }

    /* empty list page layout */

    @UiThread
    public void showNotFound() {
        emptyBox.setVisibility(View.GONE);
        emptyTitle.setText(R.string.user_not_found);
        emptySubtitle.setText(R.string.create_new_one);
    }

    @UiThread
    public void showGroupEmpty() {
        emptyBox.setVisibility(View.VISIBLE);
        String name = group.getName();
        emptyTitle.setText(getString(R.string.no_users_in, name));
        emptySubtitle.setText(R.string.type_to_create);
    }

    /* listeners */
    @TextChange(R.id.newUser)
    public void onUserChange(TextView textView, CharSequence text) {
        String string = text.toString();
        if (Utils.isNotEmpty(string)) {
            cancelFilterView.setVisibility(View.VISIBLE);
        } else {
            cancelFilterView.setVisibility(View.GONE);
        }
        recreateFilteredList(string);
    }

    @Click(R.id.save)
    public void onSaveUserClick() {
        trackClick("usersSave", null);
        saveFromAction();
    }

    @Click
    public void emptyNewUser() {
        trackClick("usersEmpty", null);
        newUser();
    }

    /**
     * The host activity must be a UsersActivity for this cast to work.
     */
    @Click
    public void emptyBox() {
        trackClick("usersEmptySlide", null);
        ((UsersActivity) getActivity()).toggle();
    }

    /**
     * A null group means the user chose to create a new one, so a name is asked for and the move
     * continues in onEditText.
     */
    @Override
    public void groupSelected(Group group) {
        if (group != null) {
            moveUsersToGroup(group);
        } else {
            EditTextDialog.show(getActivity(), this);
        }
    }

    /**
     * With a non-empty name a new group is saved and the selected contacts are added to it; an
     * empty name only shows a toast and moves nothing.
     */
    @Override
    public void onEditText(String string) {
        if (Utils.isNotEmpty(string)) {
            Group group = new Group();
            group.setName(string);
            groupDao.save(group);
            moveUsersToGroup(group);
        } else {
            showToast(getString(R.string.name_is_required));
        }
    }
}
