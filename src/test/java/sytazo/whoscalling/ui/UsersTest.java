/*
 * Exercises the subscriber features: the overview's users menu, which a shop purchase unlocks, the
 * purchase broadcast, and the users screen with its groups and users fragments. Each test starts
 * from Data.register(). The main test carries one shared state through adding, filtering,
 * grouping, moving, deleting, picking a phone contact and saving users, so its steps must stay in
 * order. Lists are read from the fragments' adapters, and stored data from the contact, group and
 * membership DAOs.
 */
package sytazo.whoscalling.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sytazo.whoscalling.AppTestRunner;
import sytazo.whoscalling.Data;
import sytazo.whoscalling.Host;
import sytazo.whoscalling.R;
import sytazo.whoscalling.dao.ContactDao_;
import sytazo.whoscalling.dao.GroupContactDao_;
import sytazo.whoscalling.dao.GroupDao_;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Group;
import sytazo.whoscalling.model.GroupContact;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

/**
 * Users and groups for subscribers, and the shop that sells the subscription.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsersTest {

    @Before
    public void registered() {
        Data.register();
    }

    private OverviewActivity_ overview() {
        OverviewActivity_ activity = Robolectric.buildActivity(OverviewActivity_.class).setup().get();
        Host.idle();
        return activity;
    }

    @Test
    public void shopAnswerUnlocksUsersAndTheSubscriptionsButton() {
        OverviewActivity_ overview = overview();
        // Before any purchase, the subscriptions button is hidden and the users menu only prompts
        // the user to subscribe.
        assertEquals(View.GONE, overview.subscriptionsView.getVisibility());
        shadowOf(overview).clickMenuItem(R.id.users);
        Host.idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(overview.getString(R.string.subscribe_for_users), shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        ShadowActivity.IntentForResult shop = shadowOf(overview).getNextStartedActivityForResult();
        assertEquals(Constants.ACTION_SHOP_OPEN, shop.intent.getAction());
        // The shop is opened for a result with request code 68, and receiveResult below answers
        // that same intent.
        assertEquals(68, shop.requestCode);
        assertFalse(Utils.isSharedModeSubscriber(overview));

        // A RESULT_OK answer whose purchasedItem is SHARED_MODE_MONTHLY should make the user a
        // subscriber; after that, the users menu opens the users screen directly.
        shadowOf(overview).receiveResult(shop.intent, Activity.RESULT_OK, new Intent().putExtra("purchasedItem", Constants.SHARED_MODE_MONTHLY));
        assertTrue(Utils.isSharedModeSubscriber(overview));
        shadowOf(overview).clickMenuItem(R.id.users);
        assertEquals(UsersActivity_.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
        // This is checked on a newly built overview, which is expected to show the button once the
        // purchase is stored.
        assertEquals(View.VISIBLE, overview().subscriptionsView.getVisibility());
    }

    @Test
    public void shopBroadcastStoresThePurchase() {
        // The same purchase can also arrive as an ACTION_SHOP_UPDATE broadcast, here with
        // SHARED_MODE_YEARLY.
        Data.app().sendBroadcast(new Intent(Constants.ACTION_SHOP_UPDATE).putExtra("purchasedItem", Constants.SHARED_MODE_YEARLY));
        Host.idle();
        assertTrue(Utils.isSharedModeSubscriber(Data.app()));
    }

    private static List<String> names(List<Object> items) {
        List<String> names = new ArrayList<String>();
        for (Object item : items) {
            // Group rows are labelled by getName(), and every other row is cast to Contact, so a
            // row of any other type would throw ClassCastException.
            names.add(item instanceof Group ? ((Group) item).getName() : ((Contact) item).getNameOrEmailOrPhone());
        }
        return names;
    }

    @Test
    public void usersAndGroupsAreAddedSelectedMovedAndDeleted() throws Exception {
        Contact anna = Data.contact("Anna", "+420777888999");
        Data.contact("Bob", "+421905888999");
        // Makes a contacts row with _ID 42 and DISPLAY_NAME Dana available for the pick near the
        // end of the test, whose returned URI ends in 42.
        Host.provide(ContactsContract.AUTHORITY, new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
                new Object[] { 42L, "Dana" });
        UsersActivity_ activity = Robolectric.buildActivity(UsersActivity_.class).setup().get();
        Host.idle();
        GroupsFragment_ groups = (GroupsFragment_) activity.getSupportFragmentManager().findFragmentById(R.id.groupsFragment);
        UsersFragment_ users = (UsersFragment_) activity.getSupportFragmentManager().findFragmentById(R.id.usersFragment);
        assertEquals(Arrays.asList("Anna", "Bob"), names(Host.items(users.usersView.getAdapter())));

        // Text that is not an address is rejected with an error on the field. A valid address is
        // then saved and appended as a user, shown by its e-mail.
        users.newUserView.setText("not an e-mail");
        users.getView().findViewById(R.id.save).performClick();
        assertEquals(activity.getString(R.string.invalid_email_address), users.newUserView.getError().toString());
        users.newUserView.setText("carl@example.com");
        Host.idle();
        users.getView().findViewById(R.id.save).performClick();
        Host.idle();
        assertEquals(Arrays.asList("Anna", "Bob", "carl@example.com"), names(Host.items(users.usersView.getAdapter())));

        // Typing into the same field filters the list, and an matches only Anna.
        users.newUserView.setText("an");
        Host.idle();
        assertEquals(Arrays.asList("Anna"), names(Host.items(users.usersView.getAdapter())));
        users.newUserView.setText("bo");
        // Host.background() is called here instead of Host.idle(). The click at position 0 is
        // still expected to open Anna, so the bo filter must not have reached the list yet.
        Host.background();
        users.usersView.performItemClick(null, 0, 0);
        assertEquals(anna, shadowOf(activity).getNextStartedActivity().getSerializableExtra(Contact.TAG));
        Host.idle();
        // Clearing the filter restores the full list for the group steps that follow.
        users.getView().findViewById(R.id.cancelFilter).performClick();
        Host.idle();

        groups.newGroupView.setText("Team");
        groups.addItemView.performClick();
        Host.idle();
        // The groups list begins with an All users entry, so the new Team sits at position 1.
        assertEquals(Arrays.asList("All users", "Team"), names(Host.items(groups.groupsView.getAdapter())));
        activity.slidingPaneLayout.openPane();
        // Gives the opened pane a second of main-looper time before the screenshot.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Host.screenshot(activity.getWindow().getDecorView(), "users");
        activity.slidingPaneLayout.closePane();

        // Moving a user opens a group chooser. Item 0 is Team here, and further down item 1 is the
        // entry that asks for a new group name.
        users.onUserLongClick(0);
        Host.actionItem(activity, R.id.move);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Host.idle();
        groups.groupsView.performItemClick(null, 1, 1);
        Host.idle();
        // Selecting Team makes it the action bar title and narrows the users list to its members.
        assertEquals("Team", activity.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Anna"), names(Host.items(users.usersView.getAdapter())));

        users.onUserLongClick(0);
        Host.actionItem(activity, R.id.move);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Host.idle();
        // Naming the new group Family and confirming should create the group and a membership for
        // Anna in it.
        AlertDialog newGroup = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) newGroup.findViewById(R.id.text)).setText("Family");
        newGroup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        Group family = GroupDao_.getInstance_(Data.app()).findOneByProperty("name", "Family");
        assertEquals(anna, GroupContactDao_.getInstance_(Data.app()).findOneByGroupAndUser(family, anna).getContact());

        users.onUserLongClick(0);
        Host.actionItem(activity, R.id.delete);
        // Deleting inside Team only removes Anna from the list, and the contact itself must stay
        // undeleted; the next test covers deleting from All users, which differs.
        assertTrue(Host.items(users.usersView.getAdapter()).isEmpty());
        assertFalse(ContactDao_.getInstance_(Data.app()).findById(anna.getId()).isDeleted());

        // Picks from the phone's contacts. The result URI, CONTENT_URI plus 42, should give a
        // Contact named Dana, passed to the detail screen under Contact.TAG.
        users.pickUser();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "42")));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("Dana", ((Contact) detail.getSerializableExtra(Contact.TAG)).getName());
        UserDetailActivity_ user = Robolectric.buildActivity(UserDetailActivity_.class, detail).setup().get();
        user.accountView.setText("dana@example.com");
        // Send should start an ACTION_SEND invitation addressed to the typed account through
        // EXTRA_EMAIL.
        user.findViewById(R.id.send).performClick();
        Intent invite = shadowOf(user).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertEquals("dana@example.com", invite.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        shadowOf(user).clickMenuItem(R.id.saveUser);
        assertTrue(user.isFinishing());
        Contact dana = ContactDao_.getInstance_(Data.app()).findOneByProperty("email", "dana@example.com");
        Group team = GroupDao_.getInstance_(Data.app()).findOneByProperty("name", "Team");
        // Saving keeps the phone contact's id 42 as nativeId. Because Team is still the selected
        // group, it also adds Dana to Team.
        assertEquals(Long.valueOf(42), dana.getNativeId());
        assertEquals(dana, GroupContactDao_.getInstance_(Data.app()).findOneByGroupAndUser(team, dana).getContact());

        // Two users saved with only a name must both be found afterwards.
        for (String name : new String[] { "Eve", "Finn" }) {
            UserDetailActivity_ nameOnly = Robolectric.buildActivity(UserDetailActivity_.class,
                    new Intent().putExtra(Contact.TAG, new Contact())).setup().get();
            nameOnly.nameView.setText(name);
            shadowOf(nameOnly).clickMenuItem(R.id.saveUser);
        }
        assertNotNull(ContactDao_.getInstance_(Data.app()).findOneByProperty("name", "Eve"));
        assertNotNull(ContactDao_.getInstance_(Data.app()).findOneByProperty("name", "Finn"));
    }

    @Test
    public void allUsersCannotBeDeletedAndDeletingFromItHidesTheUser() throws Exception {
        // Anna is put into Team directly through the DAOs, so when the screen opens, All users is
        // at position 0 and Team at position 1.
        Contact anna = Data.contact("Anna", "+420777888999");
        Group team = new Group();
        team.setName("Team");
        GroupDao_.getInstance_(Data.app()).save(team);
        GroupContact member = new GroupContact();
        member.setGroup(team);
        member.setContact(anna);
        GroupContactDao_.getInstance_(Data.app()).save(member);
        UsersActivity_ activity = Robolectric.buildActivity(UsersActivity_.class).setup().get();
        Host.idle();
        GroupsFragment_ groups = (GroupsFragment_) activity.getSupportFragmentManager().findFragmentById(R.id.groupsFragment);
        UsersFragment_ users = (UsersFragment_) activity.getSupportFragmentManager().findFragmentById(R.id.usersFragment);

        // Long-clicking All users starts the action mode, and item clicks are then expected to
        // toggle the selection. Adding Team keeps delete hidden while All users is still selected,
        // and unselecting All users leaves only Team and shows delete.
        groups.onGroupLongClick(0);
        assertFalse(Host.actionMenu(activity).findItem(R.id.delete).isVisible());
        groups.groupsView.performItemClick(null, 1, 1);
        assertFalse(Host.actionMenu(activity).findItem(R.id.delete).isVisible());
        groups.groupsView.performItemClick(null, 0, 0);
        assertTrue(Host.actionMenu(activity).findItem(R.id.delete).isVisible());
        Host.actionItem(activity, R.id.delete);
        // Deleting Team leaves only All users and removes Anna's membership in it.
        assertEquals(Arrays.asList("All users"), names(Host.items(groups.groupsView.getAdapter())));
        assertNull(GroupContactDao_.getInstance_(Data.app()).findOneByGroupAndUser(team, anna));

        // Deleting a user from All users, unlike deleting from a group, marks the contact itself
        // deleted.
        users.onUserLongClick(0);
        Host.actionItem(activity, R.id.delete);
        assertTrue(ContactDao_.getInstance_(Data.app()).findById(anna.getId()).isDeleted());
        assertTrue(Host.items(users.usersView.getAdapter()).isEmpty());
    }
}
