/*
 * Prepares NameActivity. init_ injects the contact, call and user services and restores
 * previewClosed, subscriberName and devicePhone from the saved bundle, all before the parent's
 * onCreate. Setting name_activity then fires onViewChanged, which binds the form fields and sends
 * the subscriptions, close and setName clicks to showPreview, closePreview and setName. It also
 * forwards typing in the phone and name fields to their handlers and ends with afterViews.
 * onSaveInstanceState writes the same three fields under the keys that restoreSavedInstanceState_
 * reads.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.bean.ContactService_;
import sytazo.whoscalling.bean.UserService_;
import sytazo.whoscalling.dao.CallDao_;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the public name form, its clicks and text watchers, and keeps the typed name and phone
 * and the preview state across recreation.
 */
public final class NameActivity_ extends NameActivity implements HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered while init_ runs and is notified by setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so the registration in init_ lands on it; the old one
        // is restored after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Sets the layout after the parent's onCreate; the setContentView override turns this into
        // the view binding step.
        setContentView(R.layout.name_activity);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        contactService = ContactService_.getInstance_(this);
        callDao = CallDao_.getInstance_(this);
        userService = UserService_.getInstance_(this);
        // Restoring here, before super.onCreate, means the parent's onCreate already sees the
        // saved values instead of defaults.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each call rebinds all views, reattaches listeners and then calls afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        nameView = (EditText) hasViews.findViewById(R.id.name);
        nameTextView = (TextView) hasViews.findViewById(R.id.nameText);
        phoneView = (EditText) hasViews.findViewById(R.id.phone);
        phoneTextView = (TextView) hasViews.findViewById(R.id.phoneText);
        agreeView = (CheckBox) hasViews.findViewById(R.id.agree);
        subscriptionsView = (Button) hasViews.findViewById(R.id.subscriptions);
        previewView = hasViews.findViewById(R.id.preview);
        contactBox = hasViews.findViewById(R.id.contactBox);
        setNameView = (Button) hasViews.findViewById(R.id.setName);
        frameView = (ImageView) hasViews.findViewById(R.id.frame);
        photoView = (TextView) hasViews.findViewById(R.id.photo);
        descriptionView = (TextView) hasViews.findViewById(R.id.description);
        // The subscriptions button is looked up again only to attach its click, which opens the
        // preview through showPreview.
        View view = hasViews.findViewById(R.id.subscriptions);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showPreview();
                }

            });
        }
        // The close button has no field; it is found only to attach closePreview.
        view = hasViews.findViewById(R.id.close);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    closePreview();
                }

            });
        }
        view = hasViews.findViewById(R.id.setName);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    setName();
                }

            });
        }
        if (phoneView != null) {
            phoneView.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke passes the phone field and its full current text; the name
                    // field below does the same with onNameChanged.
                    onPhoneTextChange(phoneView, s);
                }

            });
        }
        if (nameView != null) {
            nameView.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    onNameChanged(nameView, s);
                }

            });
        }
        // Called once all fields are bound and every listener is set.
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Parent handlers win; the home item maps to home() only if the parent returns false.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            home();
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match those in restoreSavedInstanceState_, or the values come back as
        // defaults.
        outState.putBoolean("previewClosed", previewClosed);
        outState.putString("subscriberName", subscriberName);
        outState.putString("devicePhone", devicePhone);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // The bundle is null on a fresh start, which leaves the fields at their initial values; a
        // missing key yields false for previewClosed and null for the two strings.
        if (savedInstanceState != null) {
            previewClosed = savedInstanceState.getBoolean("previewClosed");
            subscriberName = savedInstanceState.getString("subscriberName");
            devicePhone = savedInstanceState.getString("devicePhone");
        }
    }
}
