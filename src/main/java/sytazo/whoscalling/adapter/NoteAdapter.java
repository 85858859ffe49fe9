/*
 * Shows each Note as a row whose text is colored by its rating and whose icon is a warning when
 * the note has an error, otherwise a lock, world or users icon chosen by its state and selection.
 * Rows reuse their views through a ViewHolder kept in the view's tag. When labels mode is on,
 * tapping a row's icon flips that note's selection and redraws the list, so the icon switches to
 * its selected variant.
 */
package sytazo.whoscalling.adapter;

import sytazo.whoscalling.R;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Note;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collection;
import java.util.List;

public class NoteAdapter extends ArrayAdapter<Note> {
  private final Context       context;
  /**
   * Same list passed to the superclass, read by position in getView.
   */
  private final List<Note>    objects;
  /**
   * Off by default; while false, icon taps do nothing.
   */
  private boolean             labels  = false;

  public interface CallAdapterCallbacks {
    void onCallClick(Contact contact);

    void onMessageClick(Contact contact);

    void onDetailClick(Contact contact);
  }

  public NoteAdapter(Context context, List<Note> objects) {
    super(context, R.layout.note_row, objects);
    this.context = context;
    this.objects = objects;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;
    ViewHolder holder;
    if (row == null) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      row = inflater.inflate(R.layout.note_row, parent, false);

      holder = new ViewHolder();
      holder.text = (TextView) row.findViewById(R.id.text);
      holder.image = (ImageView) row.findViewById(R.id.image);
      row.setTag(holder);
    } else {
      holder = (ViewHolder) row.getTag();
    }

    final Note note = objects.get(position);
    String text = note.getText();

    holder.text.setText(text);

    int rating = note.getRating();
    holder.text.setTextColor(resolveColor(rating));

    int error = note.getError();
    if (error != 0) {
      holder.image.setImageResource(R.drawable.ic_action_warning);
    } else {
      holder.image.setImageResource(resolveDrawable(note));
    }

    // A new listener is set on every bind, so a recycled row acts on the note it now shows rather
    // than the one it showed before.
    holder.image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isLabels()) {
          boolean selected = note.isSelected();
          note.setSelected(!selected);
          notifyDataSetChanged();
        }
      }
    });

    return row;
  }

  /**
   * Starts from the lock icon and replaces it for the public and shared states; any other state
   * keeps the lock, with its selected variant when the note is selected.
   */
  private int resolveDrawable(final Note label) {
    int drawable = R.drawable.ic_action_lock;
    boolean selected = label.isSelected();
    if (selected) {
      drawable = R.drawable.ic_action_lock_selected;
    }

    switch (label.getState()) {
    case Note.STATE_PUBLIC:
      drawable = R.drawable.ic_action_world;
      if (selected) {
        drawable = R.drawable.ic_action_public_selected;
      }
      break;
    case Note.STATE_SHARED:
      drawable = R.drawable.ic_action_users;
      if (selected) {
        drawable = R.drawable.ic_action_users_selected;
      }
      break;
    }
    return drawable;
  }

  private int resolveColor(int rating) {
    String[] colors = context.getResources().getStringArray(R.array.colors);
    // Rating 0 gives black; rating n takes entry n-1 of the colors array, so rating 1 uses the
    // first entry. A rating below 0 or above the array length throws.
    return rating == 0 ? Color.BLACK : Color.parseColor(colors[rating - 1]);
  }

  static class ViewHolder {
    TextView  text;
    ImageView image;
  }

  @Override
  public void addAll(Collection<? extends Note> collection) {
    for (Note note : collection) {
      add(note);
    }
  }

  public void setLabels(boolean labels) {
    this.labels = labels;
  }

  public boolean isLabels() {
    return labels;
  }
}
