/*
 * Edit screen for one contact's name and email, which arrive in the launch extras. mapUserToUI
 * fills the fields from the contact; saving copies the fields back, validates them, stores the
 * contact and links it to the current group from AppSingleton, then closes the screen. Validation
 * needs a name or an email and, when an email is given, a well-formed one. A valid email that
 * matches a stored contact makes the save update that record. The send button shares the app with
 * whatever email is typed, saved or not.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.app.AppSingleton;
import sytazo.whoscalling.app.WhosCallingApp;
import sytazo.whoscalling.dao.ContactDao;
import sytazo.whoscalling.dao.GroupContactDao;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Group;
import sytazo.whoscalling.model.GroupContact;
import sytazo.whoscalling.utils.Utils;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.user_detail_activity)
@OptionsMenu(R.menu.user_detail_activity_menu)
public class UserDetailActivity extends ParentActivity {

  private final static String TAG = UserDetailActivity.class.getSimpleName();
  /**
   * Set only when the extras hold Contact.TAG; mapUserToUI, mapUIToUser and saveUser all read or
   * write this one object.
   */
  private Contact contact;
  @Bean
  public ContactDao contactDao;
  @Bean
  public GroupContactDao groupContactDao;
  @ViewById(R.id.name)
  public EditText nameView;
  @ViewById(R.id.account)
  public EditText accountView;
  @ViewById(R.id.photo)
  public ImageView photoView;

  @OptionsItem
  public void cancel() {
    trackClick("userCancel", null);
    finish();
  }
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WhosCallingApp.getInstance().sendScreen(TAG);
    final Bundle extras = getIntent().getExtras();
    if (extras != null && extras.containsKey(Contact.TAG)) {
      contact = (Contact) extras.get(Contact.TAG);
    }
  }

  @OptionsItem
  public void home() {
    trackClick("userHome", null);
    finish();
  }

  @OptionsItem
  public void saveUser() {
    trackClick("userSave", null);
    // The fields are copied into the contact before validating, so even a failed save leaves the
    // edits on the in-memory object.
    mapUIToUser();
    if (validate()) {
      contactDao.save(contact);

      // The link is made to whichever group AppSingleton holds as current.
      final Group group = AppSingleton.getInstance().getGroup();
      final GroupContact groupContact = new GroupContact();
      groupContact.setGroup(group);
      groupContact.setContact(contact);
      // avoid duplicates
      final GroupContact existingGroupUser = groupContactDao.findOneByGroupAndUser(group, contact);
      if (existingGroupUser == null) {
        groupContactDao.save(groupContact);
      }

      // The screen closes only after a valid save; on failure it stays open with the error shown
      // on the email field.
      finish();
    }
  }

  private void mapUIToUser() {
    final String name = nameView.getText().toString();
    contact.setName(name);

    final String account = accountView.getText().toString();
    contact.setEmail(account);
  }

  @AfterViews
  public void mapUserToUI() {
    final String account = contact.getEmail();
    accountView.setText(account);

    final String name = contact.getName();
    nameView.setText(name);

    final Drawable contactPhoto = Utils.getContactPhoto(this, contact);
    photoView.setImageDrawable(contactPhoto);
    // Any editor action on the email field, such as the keyboard's done key, triggers a save;
    // returning true marks the action as consumed.
    accountView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
     @Override
     public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
       saveUser();
       return true;
      }
    });
  }

  /**
   * Checks run in order: both fields empty fails with a required-field error; a non-empty email
   * not matching Patterns.EMAIL_ADDRESS fails as invalid; otherwise it passes. Examples: name Ann
   * with an empty email passes, an empty name with ann@ fails as invalid, and two empty fields
   * fail as required. Only a passing check looks up an existing contact by email.
   */
  private boolean validate() {
    boolean valid = false;
    final String name = contact.getName();
    final String account = contact.getEmail();
    if (Utils.isEmpty(name) && Utils.isEmpty(account)) {
      trackEvent("userSaveEmptyEmail", null);
      // Both errors are set on the email field, which also takes focus, even when the name is the
      // field left empty.
      accountView.setError(getString(R.string.required_field));
      accountView.requestFocus();
    } else if (Utils.isNotEmpty(account) && !Patterns.EMAIL_ADDRESS.matcher(account).matches()) {
      trackEvent("userSaveInvalidEmail", null);
      accountView.setError(getString(R.string.invalid_email_address));
      accountView.requestFocus();
    } else {
      // Reuses the id of a stored contact with the same email, so saving updates that record
      // instead of adding a duplicate; only a non-empty email is matched.
      checkForExistingUser();
      valid = true;
    }
    return valid;
  }

  @Click
  public void send() {
    trackClick("userShare", null);
    // The fields are mapped first so the share uses the email typed right now, even if it was
    // never saved.
    mapUIToUser();
    final String account = contact.getEmail();
    Utils.shareApp(this, account);
  }

  private void checkForExistingUser() {
    final String account = contact.getEmail();
    final Contact existingUser = Utils.isEmpty(account) ? null : contactDao.findOneByProperty("email", account);
    if (existingUser != null) {
      // Only the id is taken from the stored record; none of its other fields are copied onto this
      // contact.
      contact.setId(existingUser.getId());
    }
  }
}
