/*
 * Dialog with one text field that reports the entered text on OK and simply closes on Cancel. show
 * sets the caller's fragment as target. getEditTextListener chooses the target fragment if it
 * implements EditTextListener, or the host activity when no target is set.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class EditTextDialog
    extends SimpleDialogFragment
{

    /**
     * Used as the fragment-manager tag when the dialog is shown.
     */
    public static String TAG = EditTextDialog.class.getSimpleName();

    public static void show(FragmentActivity activity, Fragment fragment) {
        EditTextDialog shareTasksDialog = new EditTextDialog();
        // The request code is 0; the target is kept only so that the listener can be found later.
        shareTasksDialog.setTargetFragment(fragment, 0);
        shareTasksDialog.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(R.string.new_group_);
        // Inflated with no parent because setView makes it the dialog's content.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.new_text_dialog, null);
        final EditText editText = (EditText) dialogView.findViewById(R.id.text);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.ok, new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // The listener is resolved at click time rather than in build, so it reflects the
                // target and activity current at that moment.
                EditTextListener listener = getEditTextListener();
                if (listener!= null) {
                    // With no listener the text is dropped, but the dialog is still dismissed.
                    listener.onEditText(editText.getText().toString());
                }
                dismiss();
            }

        }
        );
        builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                dismiss();
            }

        }
        );
        return builder;
    }

    public EditTextListener getEditTextListener() {
        Fragment targetFragment = getTargetFragment();
        // If a target is set but does not implement the interface, the activity is not consulted
        // and null is returned.
        if (targetFragment!= null) {
            if ((targetFragment instanceof EditTextListener)) {
                return ((EditTextListener) targetFragment);
            }
        } else {
            if ((getActivity() instanceof EditTextListener)) {
                return ((EditTextListener) getActivity());
            }
        }
        return null;
    }

    interface EditTextListener {


        void onEditText(String string);

    }

}
