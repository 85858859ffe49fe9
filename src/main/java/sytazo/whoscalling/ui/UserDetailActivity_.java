/*
 * Wires UserDetailActivity to its contact DAOs and its form. init_ sets the DAOs and registers
 * with the notifier that is current during onCreate. After the base onCreate, setContentView fires
 * that notifier, and onViewChanged binds the name, account and photo fields and the send button.
 * It ends with mapUserToUI rather than afterViews, so the form is filled as soon as its fields
 * exist.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.dao.ContactDao_;
import sytazo.whoscalling.dao.GroupContactDao_;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the user form and its invite button, then maps the user to it, and routes the menu.
 */
public final class UserDetailActivity_ extends UserDetailActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the base onCreate, so anything that step sets up is ready when onViewChanged
        // reaches mapUserToUI.
        setContentView(R.layout.user_detail_activity);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        contactDao = ContactDao_.getInstance_(this);
        groupContactDao = GroupContactDao_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        nameView = (EditText) hasViews.findViewById(R.id.name);
        accountView = (EditText) hasViews.findViewById(R.id.account);
        photoView = (ImageView) hasViews.findViewById(R.id.photo);
        // The send button is not kept in a field; only its click listener is set.
        View view = hasViews.findViewById(R.id.send);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    send();
                }

            });
        }
        // Runs after every setContentView, and each run refills the fields from the user.
        mapUserToUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.user_detail_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class handles items first; saveUser, cancel and home are then matched by id.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.saveUser:
                saveUser();
                return true;
            case R.id.cancel:
                cancel();
                return true;
            case android.R.id.home:
                home();
                return true;
            default:
                return false;
        }
    }
}
