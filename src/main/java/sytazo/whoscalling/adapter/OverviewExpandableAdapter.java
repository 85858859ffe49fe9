/*
 * Backs an expandable list whose groups are header strings and whose children are Contact or
 * ContactCallsQueryResult objects, filled through add and emptied through clear. Each child row
 * shows the contact's name colored by its average note rating, a task count or pin, and a photo or
 * first letter with a frame taken from the last call. Call results also show incoming, outgoing
 * and missed counts, with the last call's relative time added to one of them. Plain contacts get a
 * task button and call results an unread button, and both hand the contact to the callbacks. Group
 * headers show the child count while collapsed, and caller groups holding an unpinned contact get
 * an action that marks unpinned calls as read.
 */
package sytazo.whoscalling.adapter;

import sytazo.whoscalling.R;
import sytazo.whoscalling.dao.CallDao;
import sytazo.whoscalling.dao.ContactCallsQueryResult;
import sytazo.whoscalling.dao.DaoHelper;
import sytazo.whoscalling.dao.NoteDao;
import sytazo.whoscalling.model.Call;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.RatingResult;
import sytazo.whoscalling.ui.CheatSheet;
import sytazo.whoscalling.utils.Utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OverviewExpandableAdapter extends BaseExpandableListAdapter {
  private final OverviewExpandableAdapterCallbacks callbacks;
  private final Context                            context;
  /**
   * Group order on screen; each header is listed once.
   */
  private final List<String>                       groups = new ArrayList<String>();
  /**
   * Children per group header; add replaces the whole list for a header that already exists.
   */
  private final HashMap<String, List<Object>>      childs = new HashMap<String, List<Object>>();
  private final NoteDao                            noteDao;
  private final CallDao                            callDao;

  public interface OverviewExpandableAdapterCallbacks {
    void onTaskClick(Contact contact);

    void onUnreadClick(Contact contact);
  }

  public OverviewExpandableAdapter(Context context, OverviewExpandableAdapterCallbacks callbacks) {
    this.context = context;
    this.callbacks = callbacks;
    noteDao = DaoHelper.getInstance(context).getNoteDao();
    callDao = DaoHelper.getInstance(context).getCallDao();
  }

  /**
   * Adding an existing group keeps its position and swaps in the new children, so headers are not
   * reordered. Nothing here notifies the list of the change.
   */
  public void add(String group, List<Object> childs) {
    if (!groups.contains(group)) {
      groups.add(group);
    }
    this.childs.put(group, childs);
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    // Out-of-range positions clamp to the last group and the last child instead of failing: with 3
    // children, childPosition 5 returns the third. When the group has no list, null is returned.
    int size = groups.size();
    String group = "";
    if (groupPosition >= size) {
      if (size > 0) {
        group = groups.get(size - 1);
      }
    } else {
      group = groups.get(groupPosition);
    }

    List<Object> childList = childs.get(group);
    if (childList != null) {
      size = childList.size();
    } else {
      size = 0;
    }
    Object child = null;
    if (childPosition >= size) {
      if (size > 0) {
        child = childList.get(size - 1);
      }
    } else {
      child = childList.get(childPosition);
    }

    return child;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // The id is the position inside the group only.
    return childPosition;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    View row = convertView;
    ViewHolder holder;
    if (row == null) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      row = inflater.inflate(R.layout.overview_row, parent, false);

      holder = new ViewHolder();
      holder.info = row.findViewById(R.id.info);
      holder.pin = row.findViewById(R.id.pin);
      holder.name = (TextView) row.findViewById(R.id.name);
      holder.tasks = (TextView) row.findViewById(R.id.tasks);
      holder.calls = row.findViewById(R.id.calls);
      holder.task = (ImageButton) row.findViewById(R.id.task);
      holder.unread = (ImageButton) row.findViewById(R.id.unread);
      holder.incoming = (TextView) row.findViewById(R.id.incoming);
      holder.outgoing = (TextView) row.findViewById(R.id.outgoing);
      holder.missed = (TextView) row.findViewById(R.id.missed);
      holder.photo = (TextView) row.findViewById(R.id.photo);
      holder.frameView = (ImageView) row.findViewById(R.id.frame);

      row.setTag(holder);
    } else {
      holder = (ViewHolder) row.getTag();
    }

    CheatSheet.setup(holder.task);
    CheatSheet.setup(holder.unread);

    // contact may be Contact, or ContactCallsQueryResult
    Object object = getChild(groupPosition, childPosition);
    // A null child leaves the recycled row as it was.
    if (object != null) {
      Contact tempContact = null;
      ContactCallsQueryResult contactResult = null;
      if (object instanceof Contact) {
        tempContact = (Contact) object;
      } else if (object instanceof ContactCallsQueryResult) {
        contactResult = (ContactCallsQueryResult) object;
        tempContact = contactResult.getContact();
      }
      // workaround to make tempContact final (for inner classes)
      final Contact contact = tempContact;

      // One task uses the fixed singular string; more, e.g. 4, fill the plural format with the
      // count.
      int tasks = contact.getTasks();
      if (tasks > 0) {
        holder.tasks.setVisibility(View.VISIBLE);
        if (tasks == 1) {
          holder.tasks.setText(R.string.x_task);
        } else {
          holder.tasks.setText(context.getString(R.string.x_tasks, tasks));
        }
      } else {
        holder.tasks.setVisibility(View.GONE);
      }

      // show pin if contact is pinned and has no tasks
      if (contact.isPinned() && tasks == 0) {
        holder.pin.setVisibility(View.VISIBLE);
      } else {
        holder.pin.setVisibility(View.GONE);
      }

      boolean isContactResult = contactResult != null;

      // The buttons are made unfocusable so they don't take focus from the list row, and their
      // listeners are reset on each bind so they capture the current contact.
      holder.task.setFocusable(false);
      holder.task.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          callbacks.onTaskClick(contact);
        }
      });

      holder.unread.setFocusable(false);
      holder.unread.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          callbacks.onUnreadClick(contact);
        }
      });

      // The name color comes from the contact's average note rating.
      RatingResult rating = noteDao.getAverageRating(contact);
      int color = Utils.getColor(context, rating.getRating());
      holder.name.setTextColor(color);

      String name = contact.getBlockedNameOrPhone();
      holder.name.setText(name);

      // prepare contact photo/letter drawable
      Call call = callDao.findLastCall(contact);
      Drawable drawable = Utils.getContactPhoto(context, contact);
      if (drawable == null) {
        drawable = Utils.getProperDrawable(context, call);
        String firstLetter = contact.getFirstLetter();
        holder.photo.setText(firstLetter);
      } else {
        holder.photo.setText(null);
      }
      holder.photo.setBackgroundDrawable(drawable);

      // prepare frame
      drawable = Utils.getProperFrame(context, call, false);
      holder.frameView.setImageDrawable(drawable);

      // Call results show the call counts and the unread button; plain contacts show the task
      // button instead.
      if (isContactResult) {
        holder.unread.setVisibility(View.VISIBLE);
        holder.task.setVisibility(View.GONE);
        holder.calls.setVisibility(View.VISIBLE);
        mapContactResultToView(contactResult, holder, call);
      } else {
        holder.unread.setVisibility(View.GONE);
        holder.task.setVisibility(View.VISIBLE);
        holder.calls.setVisibility(View.GONE);
      }
    }
    return row;
  }

  private void mapContactResultToView(ContactCallsQueryResult contactResult, ViewHolder holder, Call call) {
    // Each count view is hidden when its count is 0; otherwise its text is reset here, so
    // appendTimeToView below appends to fresh text.
    int len = 0;

    // show/hide incoming calls
    len = contactResult.getIncoming();
    if (len > 0) {
      holder.incoming.setVisibility(View.VISIBLE);
      holder.incoming.setText(String.valueOf(len));
    } else {
      holder.incoming.setVisibility(View.GONE);
    }

    // show/hide outgoing calls
    len = contactResult.getOutgoing();
    if (len > 0) {
      holder.outgoing.setVisibility(View.VISIBLE);
      holder.outgoing.setText(String.valueOf(len));
    } else {
      holder.outgoing.setVisibility(View.GONE);
    }

    // show/hide missed calls
    len = contactResult.getMissed();
    if (len > 0) {
      holder.missed.setVisibility(View.VISIBLE);
      holder.missed.setText(String.valueOf(len));
    } else {
      holder.missed.setVisibility(View.GONE);
    }

    // Only the count view that matches the last call's type gets the time; for example, 3 incoming
    // calls with an incoming last call read "3 (time)". Other call types add nothing.
    if (call != null) {
      String relativeTimeSpanString = Utils.getRelativeTimeSpanString(call.getCreated());

      int type = call.getType();
      switch (type) {
      case Call.TYPE_INCOMING:
        appendTimeToView(holder.incoming, relativeTimeSpanString);
        break;

      case Call.TYPE_OUTGOING:
        appendTimeToView(holder.outgoing, relativeTimeSpanString);
        break;

      case Call.TYPE_MISSED:
        appendTimeToView(holder.missed, relativeTimeSpanString);
        break;
      }
    }
  }

  /**
   * Appends to whatever text the view already holds, relying on mapContactResultToView having just
   * reset it.
   */
  private void appendTimeToView(TextView view, String relativeTimeSpanString) {
    String text = view.getText().toString();
    text += " (" + relativeTimeSpanString + ")";
    view.setText(text);
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    // Unlike getChild, there is no clamping: the position must be in range and the group must have
    // a list, or this throws.
    List<Object> childList = childs.get(groups.get(groupPosition));
    return childList.size();
  }

  @Override
  public Object getGroup(int groupPosition) {
    // Clamps like getChild; returns null only when there are no groups.
    Object object = null;
    int size = groups.size();
    if (groupPosition >= size) {
      if (size > 0) {
        object = groups.get(size - 1);
      }
    } else {
      object = groups.get(groupPosition);
    }

    return object;
  }

  @Override
  public int getGroupCount() {
    return groups.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpand, View convertView, ViewGroup parent) {
    if (convertView == null) {
      LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflated without a parent.
      convertView = infalInflater.inflate(R.layout.header_row, null);
    }
    String group = (String) getGroup(groupPosition);
    // An empty or null group name leaves the header view unbound.
    if (Utils.isNotEmpty(group)) {
      final TextView item = (TextView) convertView.findViewById(R.id.header);

      String key = (String) getGroup(groupPosition);
      if (Utils.isEmpty(key)) {
        key = "";
      }
      List<Object> list = childs.get(key);

      // Collapsed groups with children show their count, so 5 children give the name followed by
      // "(5)"; expanded or empty groups show the name alone.
      if (!isExpand && list != null && !list.isEmpty()) {
        item.setText(group + " (" + list.size() + ")");
      } else {
        item.setText(group);
      }

      ImageButton action = (ImageButton) convertView.findViewById(R.id.action);
      action.setFocusable(false);
      CheatSheet.setup(action);

      // The action appears only for groups whose name contains "callers" and that hold at least
      // one unpinned contact. Its click updates the DAO and then triggers a calls refresh.
      if (group.contains("callers") && isSomeUnpinned(groupPosition)) {
        action.setVisibility(View.VISIBLE);
        // mark all not pinned contacts as read
        action.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            callDao.markNotPinnedAsRead();
            Utils.refreshCalls(context);
          }
        });
      } else {
        action.setVisibility(View.GONE);
      }
    }
    return convertView;
  }

  /**
   * Stops at the first unpinned contact and skips children of other types; a group without a list
   * returns false.
   */
  private boolean isSomeUnpinned(int groupPosition) {
    boolean someUnpinned = false;
    String string = groups.get(groupPosition);
    List<Object> contacts = childs.get(string);
    if (contacts != null) {
      for (Object object : contacts) {
        Contact tempContact = null;
        if (object instanceof Contact) {
          tempContact = (Contact) object;
        } else if (object instanceof ContactCallsQueryResult) {
          ContactCallsQueryResult contactResult = (ContactCallsQueryResult) object;
          tempContact = contactResult.getContact();
        }
        if (tempContact != null) {
          if (!tempContact.isPinned()) {
            someUnpinned = true;
            break;
          }
        }
      }
    }
    return someUnpinned;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  /**
   * Caches the row's views so findViewById runs only when a row is first inflated.
   */
  static class ViewHolder {
    ImageView frameView;
    TextView  photo;
    TextView  name;
    TextView  tasks;
    ImageButton task;
    ImageButton unread;
    TextView  incoming;
    TextView  outgoing;
    TextView  missed;
    View      calls;
    View      info;
    View      pin;
  }

  /**
   * Empties the groups and their children without notifying the list.
   */
  public void clear() {
    groups.clear();
    childs.clear();
  }
}
