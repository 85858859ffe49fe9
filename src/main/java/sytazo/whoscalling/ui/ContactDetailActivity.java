/*
 * Hosts the contact detail layout. On creation it reports the screen to WhosCallingApp, and the
 * home option records a menuHome click before opening OverviewActivity_ through
 * Utils.startActivity.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.app.WhosCallingApp;
import sytazo.whoscalling.utils.Utils;

import android.os.Bundle;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;

/**
 * Shows details for a contact.
 */
@EActivity(R.layout.contact_detail_activity)
public class ContactDetailActivity extends ParentActivity {

	private static final String TAG = ContactDetailActivity.class.getSimpleName();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WhosCallingApp.getInstance().sendScreen(TAG);
	}

	@OptionsItem
	public void home() {
		trackClick("menuHome", null);
		Utils.startActivity(this, OverviewActivity_.class);
	}
	
}
