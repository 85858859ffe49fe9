/*
 * Binds contacts into list rows in two phases. getView at once fills the name, the call button and
 * the section header. processContact gathers the last call, the call counts by type, the task
 * count and the average rating on a background thread. mapProcessedContact then paints the photo,
 * frame, counters, rating colour and the tasks and notes line on the UI thread. The three DAO
 * fields are injected beans and must be set before any row is bound. The holder's contact field
 * ties each background result to the row that asked for it.
 */
package sytazo.whoscalling.adapter;

import sytazo.whoscalling.R;
import sytazo.whoscalling.dao.CallDao;
import sytazo.whoscalling.dao.ContactCallsQueryResult;
import sytazo.whoscalling.dao.NoteDao;
import sytazo.whoscalling.dao.TaskDao;
import sytazo.whoscalling.model.Call;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.RatingResult;
import sytazo.whoscalling.ui.CheatSheet;
import sytazo.whoscalling.utils.Utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class ContactAdapter extends ArrayAdapter<Contact> {
    private final Context context;

    @Bean
    public CallDao callDao;
    @Bean
    public TaskDao taskDao;
    @Bean
    public NoteDao noteDao;

    /**
     * Starts with an empty list of its own; items arrive later through add or addAll.
     */
    public ContactAdapter(Context context) {
        super(context, R.layout.contact_row, new ArrayList<Contact>());
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;
        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.contact_row, parent, false);
            // configure view holder
            holder = new ViewHolder();
            holder.info = rowView.findViewById(R.id.info);
            holder.divider = rowView.findViewById(R.id.divider);
            holder.name = (TextView) rowView.findViewById(R.id.name);
            holder.tasks = (TextView) rowView.findViewById(R.id.tasks);
            holder.calls = rowView.findViewById(R.id.calls);
            holder.call = (ImageButton) rowView.findViewById(R.id.call);
            holder.unread = (ImageButton) rowView.findViewById(R.id.unread);
            holder.header = (TextView) rowView.findViewById(R.id.header);
            holder.incoming = (TextView) rowView.findViewById(R.id.incoming);
            holder.outgoing = (TextView) rowView.findViewById(R.id.outgoing);
            holder.missed = (TextView) rowView.findViewById(R.id.missed);
            holder.photo = (TextView) rowView.findViewById(R.id.photo);
            holder.frameView = (ImageView) rowView.findViewById(R.id.frame);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        // fill data

        CheatSheet.setup(holder.call);

        final Contact contact = getItem(position);
        // Asynchronous: the row first shows the previous holder contents; a result that arrives
        // after the row was recycled for another contact is dropped.
        holder.contact = contact;
        processContact(contact, holder);
        holder.call.setFocusable(false);
        holder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.makeCall(context, contact);
            }
        });
        // display much info as we can get
        String text = contact.getBlockedNameOrPhone();
        holder.name.setText(text);
        // Passing false groups rows by name initial, or puts them in the most-frequent section,
        // rather than in the make-notes section.
        String header = getHeader(position, contact, false);
        if (Utils.isNotEmpty(header)) {
            holder.header.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.header.setText(header);
            // Clears any click listener the header may still have, so a reused row's header does
            // not react to clicks.
            holder.header.setOnClickListener(null);
        } else {
            holder.header.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }
        return rowView;
    }

    /**
     * Writes its results into the contact object itself, so the getters read in
     * mapProcessedContact return these values.
     */
    @Background
    public void processContact(Contact contact, ViewHolder holder) {
        contact.setLastCall(callDao.findLastCall(contact));
        // One example Call is reused for three counts. Its type must be set before each
        // countByExample, because each count matches the example's current contact and type.
        Call example = new Call();
        example.setContact(contact);
        example.setType(CallLog.Calls.INCOMING_TYPE);
        long incomingCalls = callDao.countByExample(example);
        example.setType(CallLog.Calls.OUTGOING_TYPE);
        long outgoingCalls = callDao.countByExample(example);
        example.setType(CallLog.Calls.MISSED_TYPE);
        long missedCalls = callDao.countByExample(example);
        contact.setMissed(missedCalls);
        contact.setIncoming(incomingCalls);
        contact.setOutgoing(outgoingCalls);

        Long tasks = taskDao.countContactTasks(contact);
        contact.setTasks(tasks.intValue());

        // Stores the rating result on the contact; mapProcessedContact then uses it for both the
        // name colour and the note count.
        contact.setRatingResult(noteDao.getAverageRating(contact));

        mapProcessedContact(contact, holder);
    }

    @UiThread
    public void mapProcessedContact(final Contact contact, final ViewHolder holder) {
        // The comparison is by reference: a row rebound to a different contact object drops this
        // result.
        if (holder.contact != contact) {
            return;
        }
        final Call call = contact.getLastCall();
        Drawable drawable;
        drawable = Utils.getContactPhoto(context, contact);
        // Without a contact photo, the fallback drawable from the last call is used and the
        // contact's first letter is laid over it. With a photo, the letter text is cleared so that
        // a reused row does not keep an old letter.
        if (drawable == null) {
            drawable = Utils.getProperDrawable(context, call);
            holder.photo.setText(contact.getFirstLetter());
        } else {
            holder.photo.setText(null);
        }
        holder.photo.setBackgroundDrawable(drawable);

        Drawable frameDrawable = Utils.getProperFrame(context, call, false);
        holder.frameView.setImageDrawable(frameDrawable);

        // Each counter is shown only when it is above zero, and is hidden otherwise so that a
        // recycled row does not keep a stale number.
        long incoming = contact.getIncoming();
        if (incoming > 0) {
            holder.incoming.setVisibility(View.VISIBLE);
            holder.incoming.setText(String.valueOf(incoming));
        } else {
            holder.incoming.setVisibility(View.GONE);
        }
        long outgoing = contact.getOutgoing();
        if (outgoing > 0) {
            holder.outgoing.setVisibility(View.VISIBLE);
            holder.outgoing.setText(String.valueOf(outgoing));
        } else {
            holder.outgoing.setVisibility(View.GONE);
        }
        long missed = contact.getMissed();
        if (missed > 0) {
            holder.missed.setVisibility(View.VISIBLE);
            holder.missed.setText(String.valueOf(missed));
        } else {
            holder.missed.setVisibility(View.GONE);
        }
        int color;
        int countNotes = 0;
        RatingResult ratingResult = contact.getRatingResult();
        // A null rating result counts as zero notes, and the name colour is not changed.
        if (ratingResult != null) {
            countNotes = ratingResult.getSize();
            color = Utils.getColor(context, ratingResult.getRating());
            holder.name.setTextColor(color);
        }
        String text = resolveText(countNotes, contact.getTasks());
        if (Utils.isNotEmpty(text)) {
            holder.tasks.setVisibility(View.VISIBLE);
            holder.tasks.setText(text);
        } else {
            holder.tasks.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the summary shown under the name. For 3 tasks and 1 note it joins the x_tasks string
     * formatted with 3, then " and ", then the x_note string. With no tasks and no notes it
     * returns an empty string, and the caller hides the line.
     */
    private String resolveText(int countNotes, long countTasks) {
        String tasks = null;
        if (countTasks > 0) {
            if (countTasks == 1) {
                tasks = context.getString(R.string.x_task);
            } else {
                tasks = context.getString(R.string.x_tasks, countTasks);
            }
        }
        String notes = null;
        if (countNotes > 0) {
            if (countNotes == 1) {
                notes = context.getString(R.string.x_note);
            } else {
                notes = context.getString(R.string.x_notes, countNotes);
            }
        }
        StringBuilder sb = new StringBuilder();
        if (Utils.isNotEmpty(tasks)) {
            sb.append(tasks);
        }
        if (Utils.isNotEmpty(notes)) {
            if (sb.length() > 0) {
                sb.append(" and ");
            }
            sb.append(notes);
        }
        return sb.toString();
    }

    /**
     * Returns the header for this row, or null for no header. Row 0 always takes its own group
     * header. A later row takes one only when its group differs from the previous item's group.
     * For a previous ContactCallsQueryResult, the group is computed in the make-notes mode.
     */
    private String getHeader(int position, Contact contact, boolean result) {
        String header = null;
        if (position == 0) {
            header = resolveHeader(contact, result);
        } else {
            String currentHeader = resolveHeader(contact, result);

            Object object = getItem(position - 1);
            Contact previousContact = null;
            ContactCallsQueryResult previousResult = null;
            if (object instanceof Contact) {
                previousContact = (Contact) object;
            } else if (object instanceof ContactCallsQueryResult) {
                previousResult = (ContactCallsQueryResult) object;
                previousContact = previousResult.getContact();
            }
            // If the previous item is neither type, previousContact is null and resolveHeader throws
            // NullPointerException.
            String previousHeader = resolveHeader(previousContact, previousResult != null);

            if (!previousHeader.equals(currentHeader)) {
                header = currentHeader;
            }
        }
        return header;
    }

    /**
     * Most-frequent contacts resolve to an empty header, which the caller treats as no header.
     * Other contacts are grouped by the upper-cased first character of their name, so "bob" and
     * "Bella" both fall under "B". Contacts with no name fall under the others string.
     */
    private String resolveHeader(Contact contact, boolean result) {
        String header;
        if (result) {
            header = getContext().getString(R.string.make_notes);
        } else {
            boolean mostFrequent = contact.isMostFrequent();
            if (mostFrequent) {
                header = "";
            } else {
                header = contact.getName();
                if (Utils.isNotEmpty(header)) {
                    char firstLetter = header.charAt(0);
                    header = String.valueOf(firstLetter).toUpperCase();
                } else {
                    header = getContext().getString(R.string.others);
                }
            }
        }
        return header;
    }

    static class ViewHolder {
        View info;
        TextView name;
        TextView header;
        TextView missed;
        TextView incoming;
        TextView outgoing;
        TextView tasks;
        View divider;
        View calls;
        ImageButton call;
        ImageButton unread;
        TextView photo;
        ImageView frameView;
        /**
         * The contact this row was last bound to; mapProcessedContact compares against it to drop
         * results that belong to a reused row.
         */
        Contact contact;
    }

    /**
     * Adds items one by one through add instead of using the superclass's bulk addAll.
     */
    @Override
    public void addAll(Collection<? extends Contact> collection) {
        for (Contact object : collection) {
            add(object);
        }
    }
}
