/*
 * Shows a list dialog titled with the contact's name or phone number and reports the tapped option
 * to the app as an event. newInstance stores the contact in the fragment arguments under
 * Contact.TAG. onCreate reads it back into the field before onCreateDialog builds the dialog from
 * it, so the fragment needs that argument to be set.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.app.WhosCallingApp;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Event;
import sytazo.whoscalling.utils.Constants;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import org.androidannotations.annotations.EFragment;

@EFragment
public class ContactOptionsDialog extends DialogFragment {
	public static final String TAG = ContactOptionsDialog.class.getSimpleName();

	private Contact contact;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle arguments = getArguments();
		contact = (Contact) arguments.getSerializable(Contact.TAG);
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final String nameOrPhone = contact.getNameOrPhone();
		builder.setTitle(nameOrPhone);
		builder.setItems(R.array.contactOptions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final Event event = new Event(Constants.CONTACT_OPTIONS);
				// which is the zero-based position of the tapped entry in R.array.contactOptions,
				// so the first option sends 0.
				event.setValue(which);
				WhosCallingApp.getInstance().sendEvent(event);
			}
		});
		// Create the AlertDialog object and return it
		return builder.create();
	}

	public static DialogFragment newInstance(Contact contact) {
		// The instance created is the @EFragment subclass ContactOptionsDialog_, not this class.
		final DialogFragment dialogFragment = new ContactOptionsDialog_();
		final Bundle args = new Bundle();
		args.putSerializable(Contact.TAG, contact);
		dialogFragment.setArguments(args);
		return dialogFragment;
	}
}
