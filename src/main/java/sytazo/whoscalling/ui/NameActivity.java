/*
 * Screen where the user publishes or removes a public name tied to a phone number. onCreate picks
 * a contact from the device phone, else from the account email, else an empty one. On first start
 * it seeds devicePhone and subscriberName through Utils.get, using the contact's values as
 * defaults. afterViews copies them into the fields, sets the photo and frame, and syncs the
 * set-name button with the agree checkbox. setName validates input and sends a User through
 * UserService; the result returns as a local broadcast that localReceiver turns into a success or
 * failure dialog, and the failure dialog's OK button retries setName.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.app.WhosCallingApp;
import sytazo.whoscalling.bean.ContactService;
import sytazo.whoscalling.bean.UserService;
import sytazo.whoscalling.dao.CallDao;
import sytazo.whoscalling.model.Call;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.appspot.sytazo_whoscalling_v2.whosCalling.model.User;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.name_activity)
public class NameActivity extends ParentActivity implements ISimpleDialogListener {

    protected static final String TAG = NameActivity.class.getSimpleName();
    @ViewById(R.id.name)
    public EditText nameView;

    @ViewById(R.id.nameText)
    public TextView nameTextView;

    @ViewById(R.id.phone)
    public EditText phoneView;

    @ViewById(R.id.phoneText)
    public TextView phoneTextView;

    @ViewById(R.id.agree)
    public CheckBox agreeView;

    @ViewById(R.id.subscriptions)
    public Button subscriptionsView;

    @ViewById(R.id.preview)
    public View previewView;

    @ViewById(R.id.contactBox)
    public View contactBox;

    /**
     * Kept across recreation; both preview buttons flip it.
     */
    @InstanceState
    public boolean previewClosed;
    
    @ViewById(R.id.setName)
    public Button setNameView;

    @ViewById(R.id.frame)
    public ImageView frameView;

    @ViewById(R.id.photo)
    public TextView photoView;

    @Bean
    public ContactService contactService;

    @Bean
    public CallDao callDao;

    @ViewById(R.id.description)
    public TextView descriptionView;

    @InstanceState
    public String subscriberName;

    @InstanceState
    public String devicePhone;

    @Bean
    public UserService userService;

    /**
     * Set when the contact has no photo, so name edits then draw the name's first letter on
     * photoView.
     */
    private boolean avatar;

    @OptionsItem
    public void home() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WhosCallingApp.getInstance().sendScreen(TAG);

        String defaultPhone = Utils.getDevicePhone(this);
        String email = Utils.getAccount(this);
        Contact contact = null;
        if (Utils.isNotEmpty(defaultPhone)) {
            contact = contactService.getContact(defaultPhone);
        } else if(Utils.isNotEmpty(email)) {
            contact = contactService.getContactByEmail(email);
        } else {
            // enter manually
            contact = new Contact();
        }
        // Only on first creation; after recreation the @InstanceState values are kept, so unsaved
        // edits survive.
        if(savedInstanceState == null){
            devicePhone = Utils.get(this, Constants.DEVICE_PHONE, contact.getPhone());
            subscriberName = Utils.get(this, Constants.SUBSCRIBER_NAME, contact.getName());          
        }
    }

    @Override
    protected void registerLocalBroadcastReceiver() {
        // Adds this screen's receiver for the two name-result actions after whatever the parent
        // registers.
        super.registerLocalBroadcastReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, new IntentFilter(Constants.ACTION_NAME_SUCCESS));
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, new IntentFilter(Constants.ACTION_NAME_FAIL));
    }

    private void unregisterLocalBroadcastReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
    }

    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive");
            String action = intent.getAction();
            if (Constants.ACTION_NAME_SUCCESS.equals(action)) {
                trackEvent("setNameSuccess", null);
                // A missing extra reads as 0, which handleSuccess treats as a removal.
                int metadata = intent.getIntExtra(Constants.EXTRA_METADATA, 0);
                handleSuccess(metadata);
            } else if (Constants.ACTION_NAME_FAIL.equals(action)) {
                trackEvent("setNameFail", null);
                // A missing extra reads as 0, which leads to the retryable failure dialog.
                int error = intent.getIntExtra(Constants.ERROR, 0);
                handleFail(error);
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only this class's receiver.
        unregisterLocalBroadcastReceiver();
    }


    @AfterViews
    public void afterViews() {
        // Empty values leave the fields unchanged.
        if (Utils.isNotEmpty(devicePhone)) {
            phoneView.setText(devicePhone);
        }
        if (Utils.isNotEmpty(subscriberName)) {
            this.nameView.setText(subscriberName);
        }
        // The listener is set again on each afterViews call, since both preview toggles re-run
        // afterViews.
        agreeView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mapAgreeToUI(isChecked);
            }
        });
        // Looked up from the current devicePhone, which can differ from the number used in
        // onCreate after edits.
        Contact contact = contactService.getContact(devicePhone);
        Call call = callDao.findLastCall(contact);
        Drawable photo = Utils.getContactPhoto(this, contact);
        // With no contact photo, a drawable chosen from the last call is used, and avatar switches
        // on the letter display.
        if (photo == null) {
            avatar = true;
            photo = Utils.getProperDrawable(this, call);
        }
        photoView.setBackgroundDrawable(photo);

        Drawable frame = Utils.getProperFrame(this, call, true);
        frameView.setImageDrawable(frame);
        
        resolvePreviewVisibility();
        // Applies the button state for the checkbox's current value, since the listener only
        // reacts to later changes.
        mapAgreeToUI(agreeView.isChecked());
    }

    /**
     * describe a current state
     */
    private void mapAgreeToUI(boolean isChecked) {
        // The stored name decides the unchecked case. With no stored name and unchecked, the
        // button is disabled. With a stored name and unchecked, it reads remove_public_name and
        // stays enabled, because sending metadata 0 is the removal request.
        String name = Utils.get(this, Constants.SUBSCRIBER_NAME, null);
        if (Utils.isEmpty(name) && isChecked) {
            setNameView.setEnabled(true);
            setNameView.setText(R.string.set_name);
        } else if (Utils.isEmpty(name)) {
            setNameView.setEnabled(false);
            setNameView.setText(R.string.set_name);
        } else if (isChecked) {
            setNameView.setEnabled(true);
            setNameView.setText(R.string.set_name);
        } else {
            setNameView.setText(R.string.remove_public_name);
            setNameView.setEnabled(true);
        }
    }

    private void resolvePreviewVisibility() {
        // Exactly one of the two views is visible at a time.
        if(previewClosed) {
            contactBox.setVisibility(View.GONE);
            previewView.setVisibility(View.VISIBLE);
        } else {
            contactBox.setVisibility(View.VISIBLE);
            previewView.setVisibility(View.GONE);
        }
    }

    @Click(R.id.subscriptions)
    public void showPreview() {
        // Flips the flag and re-runs all of afterViews, which also rewrites the fields from the
        // saved values and resets the photo.
        previewClosed = !previewClosed;
        afterViews();
    }
    
    @Click(R.id.close)
    public void closePreview() {
        previewClosed = !previewClosed;
        afterViews();        
    }

    @TextChange(R.id.phone)
    void onPhoneTextChange(TextView view, CharSequence text) {
        this.devicePhone = text.toString();
        // An empty field shows the example text; otherwise devicePhone is stored in its converted
        // international form and shown.
        if (Utils.isEmpty(devicePhone)) {
            phoneTextView.setText(R.string.phone_number_example);
        } else {
            devicePhone = Utils.getInternationalPhone(this, text.toString());
            phoneTextView.setText(devicePhone);
        }
    }

    @Click
    public void setName() {
        trackEvent("setName", null);
        User user = new User();
        String phone = phoneView.getText().toString();
        // Checks run in order (phone empty, phone pattern, name empty, name rule); the first
        // failure sets an error and focus, and nothing is sent.
        if (Utils.isEmpty(phone)) {
            phoneView.setError(getString(R.string.required_field));
            phoneView.requestFocus();
        } else if (!Patterns.PHONE.matcher(phone).matches()) {
            phoneView.setError(getString(R.string.invalid_phone));
            phoneView.requestFocus();
        } else {
            String name = this.nameView.getText().toString();
            if (Utils.isEmpty(name)) {
                nameView.setError(getString(R.string.required_field));
                nameView.requestFocus();
            } else if (name.length() < 3 || !Character.isLetterOrDigit(name.charAt(0))) {
                nameView.setError(getString(R.string.invalid_name));
                nameView.requestFocus();
            } else {
                nameView.setError(null);
                phoneView.setError(null);
                String account = Utils.getAccount(this);
                // Converted before sending, matching the form shown in phoneTextView.
                phone = Utils.getInternationalPhone(this, phone);
                user.setAccount(account);
                user.setPhone(phone);
                user.setName(name);
                // A checked box sends 1 to publish and an unchecked one sends 0; handleSuccess
                // picks its message from the metadata extra in the success broadcast.
                user.setMetadata(agreeView.isChecked() ? 1 : 0);
                userService.updateUser(user);
            }
        }
    }

    private void handleSuccess(int metadata) {
        int message = R.string.name_was_set_successfully;
        // 0 means the name was removed; any other value means it was set.
        if (metadata == 0) {
            message = R.string.your_public_name_was_removed;
        }
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
        .setTitle(R.string.name_subscription_title)
        .setMessage(message)
        .setPositiveButtonText(R.string.ok)
        .show();
    }

    @TextChange(R.id.name)
    public void onNameChanged(TextView view, CharSequence text) {
        this.subscriberName = text.toString();
        if (Utils.isEmpty(subscriberName)) {
            nameTextView.setText(R.string.name);
        } else {
            nameTextView.setText(subscriberName);
        }
        // The initial is drawn only when no contact photo was found.
        if(avatar) {
            Contact contact = new Contact();
            contact.setName(subscriberName);
            String firstLetter = contact.getFirstLetter();
            photoView.setText(firstLetter);
        }
    }

    private void handleFail(int error) {
        // Error 1 shows an OK-only dialog with request code 32, which onPositiveButtonClicked
        // ignores. Any other code shows OK and cancel with request code 31, where OK resends.
        if (error == 1) {
            SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
            .setTitle(R.string.name_subscription_title)
            .setMessage(R.string.allready_registered)
            .setPositiveButtonText(R.string.ok)
            .setRequestCode(32)
            .show();
            // user is already registered.
        } else {
            SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
            .setTitle(R.string.name_subscription_title)
            .setMessage(R.string.bad_setting_name)
            .setPositiveButtonText(R.string.ok)
            .setNegativeButtonText(R.string.cancel)
            .setRequestCode(31)
            .show();
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Only the retryable failure dialog (31) repeats setName with the current field values.
        if(requestCode == 31) {
            setName();
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }
}
