/*
 * Hosts a groups fragment and a users fragment in a sliding pane layout and relays between them.
 * Picking a group switches the users fragment to that group and then closes the pane, and the
 * new-user and pick-user menu items are forwarded to the users fragment. refreshGroupsFragment,
 * part of the GroupsFragmentCallbacks contract, reloads the groups list.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.model.Group;

import android.os.Handler;
import android.support.v4.widget.SlidingPaneLayout;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.users_activity)
@OptionsMenu(value = {R.menu.users_fragment_menu})
public class UsersActivity extends ParentActivity implements GroupsFragment.GroupsFragmentCallbacks {

  @ViewById
  public SlidingPaneLayout slidingPaneLayout;

  @Override
  public void onGroupSelect(final Group group) {
    // Both fragments are looked up by layout id on each call rather than kept in fields.
    final UsersFragment usersFragment = (UsersFragment) getSupportFragmentManager().
        findFragmentById(R.id.usersFragment);
    usersFragment.switchContent(group);
    // The 200 ms delay lets the users fragment switch its content before the pane is closed.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        slidingPaneLayout.closePane();
      }
    }, 200);
  }

  public void toggle() {
    // The pane's current state decides the move: an open pane is closed and a closed one is
    // opened.
    final boolean open = slidingPaneLayout.isOpen();
    if (open) {
      slidingPaneLayout.closePane();
    } else {
      slidingPaneLayout.openPane();
    }
  }

  @OptionsItem
  public void newUser(){
    trackClick("usersNew", null);
    final UsersFragment usersFragment = (UsersFragment) getSupportFragmentManager().
        findFragmentById(R.id.usersFragment);
    usersFragment.newUser();
  }

  @OptionsItem
  public void pickUser(){
    trackClick("usersPick", null);
    final UsersFragment usersFragment = (UsersFragment) getSupportFragmentManager().
        findFragmentById(R.id.usersFragment);
    usersFragment.pickUser();
  }

  @OptionsItem
  public void home() {
    trackClick("usersHome", null);
    // Home only finishes this screen; no parent activity is started.
    finish();
  }

  @Override
  public void refreshGroupsFragment() {
    final GroupsFragment groupsFragment = (GroupsFragment) getSupportFragmentManager().
        findFragmentById(R.id.groupsFragment);
    groupsFragment.recreateList();
  }
}
