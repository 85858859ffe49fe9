/*
 * Binds a list of Contact rows into the user_row layout, one row per position. getView reuses
 * recycled rows through a ViewHolder stored as the row's tag. It fills the name, subtitle, photo
 * and frame from the contact and from its last call, which it looks up through CallDao. A section
 * header appears only where the header letter changes from the row above, so sections group only
 * when the list is already ordered by name.
 */
package sytazo.whoscalling.adapter;

import sytazo.whoscalling.R;
import sytazo.whoscalling.dao.CallDao;
import sytazo.whoscalling.dao.DaoHelper;
import sytazo.whoscalling.model.Call;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.utils.Utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collection;
import java.util.List;

public class UserAdapter extends ArrayAdapter<Contact> {
    /**
     * Caches the child views found once per inflated row, so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView nameView;
        TextView subtitleView;
        TextView headerView;
        TextView photoView;
        View divider;
        ImageView frameView;
        
    }

    private final Context context;
    /**
     * Same list handed to the ArrayAdapter constructor; getView and getHeader read rows from it by
     * position.
     */
    private final List<Contact> objects;
    private final CallDao callDao;

    public UserAdapter(Fragment fragment, List<Contact> objects) {
        super(fragment.getActivity(), R.layout.user_row, objects);
        context = fragment.getActivity();
        this.objects = objects;

        callDao = DaoHelper.getInstance(context).getCallDao();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and given a
        // fresh holder; otherwise the holder attached at its first inflation is reused.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.user_row, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) row.findViewById(R.id.name);
            holder.divider = row.findViewById(R.id.divider);
            holder.subtitleView = (TextView) row.findViewById(R.id.email);
            holder.headerView = (TextView) row.findViewById(R.id.header);
            holder.photoView = (TextView) row.findViewById(R.id.photo);

            holder.frameView = (ImageView) row.findViewById(R.id.frame);
            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        final Contact user = objects.get(position);
        String title = user.getNameOrEmailOrPhone();
        holder.nameView.setText(title);

        String subtitle = user.getEmailSubtitle();
        // Both branches set the color because a recycled row keeps whatever color it had for the
        // contact it showed last.
        if (Utils.isEmpty(subtitle)) {
            subtitle = getContext().getString(R.string.tap_to_add_email);
            holder.subtitleView.setTextColor(context.getResources().getColor(R.color.green_sea));

        } else {
            holder.subtitleView.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
        }
        holder.subtitleView.setText(subtitle);

        Call call = callDao.findLastCall(user);

        // Try to load the contact photo from the device
        Drawable photo = Utils.getContactPhoto(context, user);
        // Without a device photo, the background is chosen from the last call and the first letter
        // is drawn over it; with a photo the text is cleared so a recycled row does not keep a
        // stale letter.
        if (photo == null) {
            photo = Utils.getProperDrawable(context, call);
            String firstLetter = user.getFirstLetter();
            holder.photoView.setText(firstLetter);

        } else {
            holder.photoView.setText(null);
        }
        holder.photoView.setBackgroundDrawable(photo);

        Drawable frame = Utils.getProperFrame(context, call, false);
        holder.frameView.setImageDrawable(frame);

        // For rows named Anna, Bob and bill, this yields A, B and null, so only the first two rows
        // show a header and divider.
        String header = getHeader(position, user);

        if (Utils.isNotEmpty(header)) {
            holder.headerView.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);

            holder.headerView.setText(header);
            holder.headerView.setOnClickListener(null);
        } else {
            holder.headerView.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }

        return row;
    }

    /**
     * Position 0 always gets its header; a later position gets one only when it differs from the
     * header of the row above, and otherwise the result is null.
     */
    private String getHeader(int position, final Contact user) {
        String header = null;
        if (position == 0) {
            header = resolveHeader(user);

        } else {
            String userHeader = resolveHeader(user);
            Contact previousUser = objects.get(position - 1);
            String previousHeader = resolveHeader(previousUser);
            if (!previousHeader.equals(userHeader)) {
                header = userHeader;
            }
        }
        return header;
    }

    /**
     * Returns the upper-cased first character of the name, or the shared others string when the
     * name is empty, so all unnamed contacts fall under one header.
     */
    private String resolveHeader(final Contact user) {
        String header;
        String name = user.getName();
        if (Utils.isNotEmpty(name)) {
            header = String.valueOf(name.charAt(0)).toUpperCase();

        } else {
            header = getContext().getString(R.string.others);
        }
        return header;
    }

    /**
     * Adds each contact through add, one at a time, instead of using the base bulk add.
     */
    @Override
    public void addAll(Collection<? extends Contact> collection) {
        for (Contact user : collection) {
            add(user);
        }
    }

}
