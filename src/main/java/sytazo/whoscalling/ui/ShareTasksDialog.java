/*
 * Dialog for creating a task, with a share checkbox taken from an inflated layout. OK reports the
 * checkbox state to the dialog listener as Contact.SHARE_YES or Contact.SHARE_NO in the
 * request-code argument of onPositiveButtonClicked. Cancel only dismisses. One show overload sets
 * a target fragment for the listener lookup and the other sets none.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.model.Contact;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class ShareTasksDialog extends SimpleDialogFragment {

	public static String TAG=ShareTasksDialog.class.getSimpleName();

	public static void show(FragmentActivity activity, Fragment fragment) {
		ShareTasksDialog shareTasksDialog=new ShareTasksDialog();
		shareTasksDialog.setTargetFragment(fragment, 0);
		shareTasksDialog.show(activity.getSupportFragmentManager(), TAG);
	}
	
	public static void show(FragmentActivity activity) {
		ShareTasksDialog shareTasksDialog=new ShareTasksDialog();
		shareTasksDialog.show(activity.getSupportFragmentManager(), TAG);
	}

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		builder.setTitle(R.string.create_task);
		View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.share_dialog, null);
		final CheckBox shareView=(CheckBox)inflate.findViewById(R.id.share);
		builder.setView(inflate);
		builder.setPositiveButton(R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is whatever the base dialog class resolves; if none is found, OK
				// just closes the dialog.
				ISimpleDialogListener dialogListener=getDialogListener();
				if(dialogListener!=null) {
					// The request-code argument carries the share choice, so the receiver tells
					// the outcome by that value, not by a code set in show.
					dialogListener.onPositiveButtonClicked(shareView.isChecked()?Contact.SHARE_YES:Contact.SHARE_NO);
				}
				dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return builder;
	}
}
