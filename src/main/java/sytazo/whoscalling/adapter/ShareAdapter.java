/*
 * Builds the share-mode spinner: getShareSpinnerRows fixes the three rows in mode order, and the
 * adapter draws each as one text view with a leading icon, alike in the closed spinner and its
 * drop-down.
 */
package sytazo.whoscalling.adapter;

import sytazo.whoscalling.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * The share modes of a note or label: private (0), public (1) and users (2), the Note.STATE_*
 * values. Each row's root is R.id.shareSpinnerRow, which the selection listeners switch on.
 */
public class ShareAdapter extends ArrayAdapter<ShareAdapter.ShareSpinnerRow> {

    /**
     * One spinner entry: the title shown and the drawable resource drawn to its left.
     */
    public static class ShareSpinnerRow {
        final String title;
        final int icon;

        ShareSpinnerRow(String title, int icon) {
            this.title = title;
            this.icon = icon;
        }
    }

    public ShareAdapter(Context context, List<ShareSpinnerRow> rows) {
        super(context, R.layout.share_spinner_row, rows);
    }

    /**
     * The index of a row is its share mode, so reordering these rows would change which state a
     * selection means.
     */
    public static List<ShareSpinnerRow> getShareSpinnerRows(Context context) {
        return Arrays.asList(new ShareSpinnerRow(context.getString(R.string.share_private), R.drawable.ic_action_lock),
                new ShareSpinnerRow(context.getString(R.string.share_public), R.drawable.ic_action_world),
                new ShareSpinnerRow(context.getString(R.string.shared_note), R.drawable.ic_action_users));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner reuses the drop-down row, so the chosen mode looks the same as its
        // entry in the list.
        return getDropDownView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled rather than inflated again; only the title text and its icon
        // change.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.share_spinner_row, parent, false);
        }
        ShareSpinnerRow item = getItem(position);
        TextView title = (TextView) row.findViewById(R.id.title);
        title.setText(item.title);
        title.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
        return row;
    }
}
