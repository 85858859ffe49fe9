/*
 * Dialog fragment that asks for one line of text under a title given as a string resource and
 * hands non-empty input to a listener. newInstance stores the title id in the arguments Bundle,
 * onCreate reads it into mTitleResId, and onCreateDialog builds an AlertDialog around
 * new_text_dialog. Its Done button passes the text to onTextSetListener. The listener is a plain
 * field, so the caller must set it through setOnTextSetListener before Done is tapped;
 * setRetainInstance keeps this instance, and the field, across configuration changes.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class NewTextDialog extends DialogFragment {

	public static final String TAG = NewTextDialog.class.getSimpleName();
	
	/**
	 * Stays 0 when the fragment has no arguments.
	 */
	private int mTitleResId;
	
	private OnTextSetListener onTextSetListener;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.setRetainInstance(true);
	}

	public static NewTextDialog newInstance(int titleResId) {
		final NewTextDialog newTextSetDialog = new NewTextDialog();
		newTextSetDialog.initialize(titleResId);
		return newTextSetDialog;
	}

	public void initialize(int titleResId) {
		setArguments(titleResId);
	}

	/**
	 * An int overload that wraps the id in a Bundle and passes it to
	 * Fragment.setArguments(Bundle).
	 */
	public void setArguments(int titleResId) {
		final Bundle bundle = new Bundle();
		bundle.putInt(Constants.EXTRA_TITLE, titleResId);
		this.setArguments(bundle);
	}

	public void setOnTextSetListener(OnTextSetListener onTaskListSetListener) {
		this.onTextSetListener = onTaskListSetListener;
	}

	public interface OnTextSetListener {
		public void onTextSet(String text);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null) {
			mTitleResId = getArguments().getInt(Constants.EXTRA_TITLE);
		}		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated with a null root because the AlertDialog hosts the view.
		View view = inflater.inflate(R.layout.new_text_dialog, null);

		final EditText editText = (EditText) view.findViewById(R.id.text);

		builder.setTitle(mTitleResId);
		builder.setView(view)
		.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				String string = editText.getText().toString();
				// Empty input is dropped without calling the listener, and the dialog still
				// closes.
				if(Utils.isNotEmpty(string)) {
					NewTextDialog.this.onTextSetListener.onTextSet(string);
				}
			}
		})
		.setNegativeButton(R.string.cancel, null);

		return builder.create();
	}
}
