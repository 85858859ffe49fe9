/*
 * Lists Group and Contact objects together under section headers. A header is shown on the first
 * item and wherever an item's header differs from the previous item's, so the list is expected to
 * be ordered by header. Groups get a colored letter tile and no subtitle. Contacts get a photo, or
 * a letter over a drawable from their last call, plus a frame and an email subtitle when one
 * exists. Rows reuse their views through a ViewHolder.
 */
package sytazo.whoscalling.adapter;

import sytazo.whoscalling.R;
import sytazo.whoscalling.dao.CallDao;
import sytazo.whoscalling.dao.DaoHelper;
import sytazo.whoscalling.model.Call;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Group;
import sytazo.whoscalling.utils.Utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collection;
import java.util.List;

public class ShareableAdapter extends ArrayAdapter<Object> {
  private final Context   context;
  /**
   * Same list passed to the superclass; getView and getHeader index it directly.
   */
  private final List<Object> objects;
  private final CallDao   callDao;

  public ShareableAdapter(Context context, List<Object> objects) {
    super(context, R.layout.user_row, objects);
    this.context = context;
    this.objects = objects;
    callDao = DaoHelper.getInstance(context).getCallDao();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;
    ViewHolder holder;
    if (row == null) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      row = inflater.inflate(R.layout.user_row, parent, false);

      holder = new ViewHolder();
      holder.nameView = (TextView) row.findViewById(R.id.name);
      holder.subtitleView = (TextView) row.findViewById(R.id.email);
      holder.hederView = (TextView) row.findViewById(R.id.header);
      holder.photoView = (TextView) row.findViewById(R.id.photo);
      holder.frameView = (ImageView) row.findViewById(R.id.frame);

      row.setTag(holder);
    } else {
      holder = (ViewHolder) row.getTag();
    }

    Object obj = objects.get(position);

    String header = getHeader(position, obj);
    // Null means this item continues the previous section, so the header is hidden.
    if (Utils.isNotEmpty(header)) {
      holder.hederView.setVisibility(View.VISIBLE);
      holder.hederView.setText(header);
      holder.hederView.setOnClickListener(null);
    } else {
      holder.hederView.setVisibility(View.GONE);
    }

    if (obj instanceof Group) {
      Group group = (Group) obj;
      holder.nameView.setText(group.getName());

      // prepare contact drawable placeholder
      int properColor = Utils.getProperColor(null);
      holder.photoView.setBackgroundColor(context.getResources().getColor(properColor));
      String firstLetter = group.getFirstLetter();
      holder.photoView.setText(firstLetter);
      // Groups have no call frame; this clears an image left by a recycled contact row.
      holder.frameView.setImageDrawable(null);

      holder.subtitleView.setVisibility(View.GONE);
    } else if (obj instanceof Contact) {
      Contact user = (Contact) obj;
      holder.nameView.setText(user.getNameOrEmail());

      // prepare contact photo/letter drawable
      Call call = callDao.findLastCall(user);
      Drawable drawable = Utils.getContactPhoto(context, user);
      if (drawable == null) {
        drawable = Utils.getProperDrawable(context, call);
        String firstLetter = user.getFirstLetter();
        holder.photoView.setText(firstLetter);
      } else {
        // Clearing the text keeps a recycled row's letter off a real photo.
        holder.photoView.setText(null);
      }
      holder.photoView.setBackgroundDrawable(drawable);

      // prepare frame
      drawable = Utils.getProperFrame(context, call, false);
      holder.frameView.setImageDrawable(drawable);

      String subtitle = user.getEmailSubtitle();
      // Visibility is set both ways so a recycled row never keeps an old subtitle.
      if (Utils.isNotEmpty(subtitle)) {
        holder.subtitleView.setText(subtitle);
        holder.subtitleView.setVisibility(View.VISIBLE);
      } else {
        holder.subtitleView.setVisibility(View.GONE);
      }
    }
    return row;
  }

  /**
   * Position 0 always takes its own header; later items take theirs only when it differs from the
   * previous item's. For headers A, A, B, positions 0 and 2 get a header and position 1 gets null.
   */
  private String getHeader(int position, Object object) {
    String header = null;
    if (position == 0) {
      header = resolveHeader(object);
    } else {
      String taskHeader = resolveHeader(object);
      Object previousObject = objects.get(position - 1);
      String previousHeader = resolveHeader(previousObject);
      if (!previousHeader.equals(taskHeader)) {
        header = taskHeader;
      }
    }
    return header;
  }

  /**
   * Most-frequent contacts go under the frequent header before their name is checked. Other
   * contacts use the name's first character as it stands, so "alice" and "Alice" fall under
   * different headers. Nameless contacts go under others, and any other type gets an empty header,
   * which is hidden.
   */
  private String resolveHeader(Object object) {
    String header = "";
    if (object instanceof Group) {
      header = this.getContext().getString(R.string.groups);
    } else if (object instanceof Contact) {
      Contact contact = (Contact) object;
      if (contact.isMostFrequent()) {
        header = this.getContext().getString(R.string.frequent_users);
      } else {
        String name = contact.getName();
        if (Utils.isNotEmpty(name)) {
          header = String.valueOf(name.charAt(0));
        } else {
          header = this.getContext().getString(R.string.others);
        }
      }
    }
    return header;
  }

  static class ViewHolder {
    TextView  nameView;
    TextView  subtitleView;
    TextView  hederView;
    TextView  photoView;
    ImageView frameView;
  }

  @Override
  public void addAll(Collection<? extends Object> collection) {
    for (Object object : collection) {
      add(object);
    }
  }
}
