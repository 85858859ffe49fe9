/*
 * Shows the note screen for one contact, which is read from the launching intent's extras under
 * Contact.TAG. If no account is stored, it sends the user to MainActivity_ and closes itself.
 * Otherwise it sets the action bar title to the contact's name or phone. The home item returns to
 * ContactDetailActivity_ with the same contact, and a result for request code 68 stores a true
 * flag keyed by the returned item string.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.app.WhosCallingApp;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.utils.Utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;

@EActivity(R.layout.note_detail_activity)
public class NoteDetailActivity extends ParentActivity {

	private static final String TAG = NoteDetailActivity.class.getSimpleName();
	private Contact contact;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WhosCallingApp.getInstance().sendScreen(TAG);
		String account = Utils.getAccount(this);
		if (Utils.isEmpty(account)) {
			Log.d(TAG, "not registered");
			Utils.startActivity(this, MainActivity_.class);
			// finish() removes this screen from the back stack, so pressing back from
			// MainActivity_ cannot return to a note screen with no account.
			finish();
		} else {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				contact = (Contact) extras.get(Contact.TAG);
			}
			getSupportActionBar().setTitle(contact.getNameOrPhone());
		}
	}
		
	/**
	 * Navigate back to contact detail screen.
	 */
	@OptionsItem
	public void home() {
		trackClick("noteHome", null);
		Intent intent = new Intent(this, ContactDetailActivity_.class);
		// The contact is passed back so the detail screen can rebuild for it. CLEAR_TOP closes any
		// activities above an existing detail instance in the task.
		intent.putExtra(Contact.TAG, contact);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode && 68 == requestCode) {
			String sku = data.getStringExtra("purchasedItem");
			// The flag is saved only when the string is non-empty.
			if (Utils.isNotEmpty(sku)) {
				Utils.save(this, sku, true);
			}
		}

	}

}
