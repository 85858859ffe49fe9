/*
 * Replacement for the styled-dialogs library: a support DialogFragment whose subclass describes
 * the dialog through a Builder, shown as an AlertDialog.
 */
package eu.inmite.android.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return build(new Builder(getActivity())).builder.create();
    }

    protected abstract Builder build(Builder builder);

    public static class Builder {

        private final AlertDialog.Builder builder;

        Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setView(View view) {
            builder.setView(view);
            return this;
        }

        public Builder setPositiveButton(int textId, View.OnClickListener listener) {
            builder.setPositiveButton(textId, click(listener));
            return this;
        }

        public Builder setNegativeButton(int textId, View.OnClickListener listener) {
            builder.setNegativeButton(textId, click(listener));
            return this;
        }

        /**
         * A list of items; a tap reports the item's position.
         */
        public Builder setItems(ListAdapter adapter, int checkedItem, final AdapterView.OnItemClickListener listener) {
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Here checkedItem is ignored and parent and view are null, with the position
                    // as id; the library marks the checked item and passes the real list and row.
                    listener.onItemClick(null, null, which, which);
                }
            });
            return this;
        }

        private DialogInterface.OnClickListener click(final View.OnClickListener listener) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The library passes the tapped button; here the view is null.
                    listener.onClick(null);
                }
            };
        }
    }
}
