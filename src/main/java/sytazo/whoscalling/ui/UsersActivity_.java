/*
 * Sets the layout and the sliding pane field after the base onCreate. Menu items the base class
 * leaves unhandled go by id to new user, pick user or home.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;

import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Sets the layout holding GroupsFragment_ and UsersFragment_, binds the sliding pane and routes
 * the menu items.
 */
public final class UsersActivity_ extends UsersActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.users_activity);
        // The cast is unchecked: a different view type under this id throws ClassCastException,
        // and a missing view leaves the field null.
        slidingPaneLayout = (SlidingPaneLayout) findViewById(R.id.slidingPaneLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.users_fragment_menu, menu);
        // users_fragment_menu is inflated before the base method runs, and its result decides
        // whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.newUser:
                newUser();
                return true;
            case R.id.pickUser:
                pickUser();
                return true;
            case android.R.id.home:
                home();
                return true;
            default:
                return false;
        }
    }
}
