/*
 * Replacement for the styled-dialogs library: a dialog with title, message and buttons whose
 * clicks go to the target fragment with its request code, else to the activity. A dialog given no
 * request code reports 42.
 */
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

public class SimpleDialogFragment extends BaseDialogFragment {

    public static final String TAG = "simple_dialog";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_REQUEST_CODE = "requestCode";

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager);
    }

    @Override
    protected Builder build(Builder builder) {
        final Bundle args = getArguments();
        builder.setTitle(args.getCharSequence(ARG_TITLE));
        builder.setMessage(args.getCharSequence(ARG_MESSAGE));
        if (args.containsKey(ARG_POSITIVE)) {
            builder.setPositiveButton(args.getInt(ARG_POSITIVE), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ISimpleDialogListener listener = getDialogListener();
                    if (listener != null) {
                        listener.onPositiveButtonClicked(args.getInt(ARG_REQUEST_CODE));
                    }
                    dismiss();
                }
            });
        }
        if (args.containsKey(ARG_NEGATIVE)) {
            builder.setNegativeButton(args.getInt(ARG_NEGATIVE), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ISimpleDialogListener listener = getDialogListener();
                    if (listener != null) {
                        listener.onNegativeButtonClicked(args.getInt(ARG_REQUEST_CODE));
                    }
                    dismiss();
                }
            });
        }
        // No neutral button can be added here, so onNeutralButtonClicked is never called, whereas
        // the library's builder can set one.
        return builder;
    }

    /**
     * The target fragment when one is set, otherwise the activity; null when it does not listen.
     */
    protected ISimpleDialogListener getDialogListener() {
        Fragment target = getTargetFragment();
        Object listener = target != null ? target : getActivity();
        return listener instanceof ISimpleDialogListener ? (ISimpleDialogListener) listener : null;
    }

    public static class SimpleDialogBuilder {

        private final Context context;
        private final FragmentManager fragmentManager;
        private final Bundle args = new Bundle();
        private Fragment targetFragment;
        private int requestCode = 42;

        SimpleDialogBuilder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public SimpleDialogBuilder setTitle(int titleId) {
            return setTitle(context.getString(titleId));
        }

        public SimpleDialogBuilder setTitle(CharSequence title) {
            args.putCharSequence(ARG_TITLE, title);
            return this;
        }

        public SimpleDialogBuilder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public SimpleDialogBuilder setMessage(CharSequence message) {
            args.putCharSequence(ARG_MESSAGE, message);
            return this;
        }

        public SimpleDialogBuilder setPositiveButtonText(int textId) {
            args.putInt(ARG_POSITIVE, textId);
            return this;
        }

        public SimpleDialogBuilder setNegativeButtonText(int textId) {
            args.putInt(ARG_NEGATIVE, textId);
            return this;
        }

        public SimpleDialogBuilder setTargetFragment(Fragment fragment, int requestCode) {
            this.targetFragment = fragment;
            this.requestCode = requestCode;
            return this;
        }

        public SimpleDialogBuilder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public DialogFragment show() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            args.putInt(ARG_REQUEST_CODE, requestCode);
            fragment.setArguments(args);
            if (targetFragment != null) {
                fragment.setTargetFragment(targetFragment, requestCode);
            }
            fragment.show(fragmentManager, TAG);
            return fragment;
        }
    }
}
