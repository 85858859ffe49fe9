/*
 * Shows one call per row and tints each row by its state: unread calls get a grey background and
 * an unread button, all others get the clouds background. Each row's name is coloured by the
 * contact's average note rating, which is read from NoteDao while the row is being bound. The time
 * line shows the call-direction icon, and the phone line shows the call's duration. Section
 * headers appear where the unread or history grouping changes between neighbouring rows. The owner
 * must implement CallAdapterCallbacks, because clicks on the unread button are forwarded to it.
 */
package sytazo.whoscalling.adapter;

import sytazo.whoscalling.R;
import sytazo.whoscalling.dao.DaoHelper;
import sytazo.whoscalling.dao.NoteDao;
import sytazo.whoscalling.model.Call;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.RatingResult;
import sytazo.whoscalling.utils.Utils;

import android.app.Activity;
import android.content.Context;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Collection;
import java.util.List;

public class CallAdapter extends ArrayAdapter<Call> {
	private final Context context;

	/**
	 * The same list that is handed to the superclass; getView and getHeader read rows from it by
	 * position.
	 */
	private final List<Call> objects;
	private final CallAdapterCallbacks callbacks;
	private final NoteDao noteDao;
	
	public CallAdapter(Activity activity, List<Call> objects) {
		super(activity, R.layout.call_row, objects);
		this.context = activity;
		this.objects = objects;
		// The activity must implement CallAdapterCallbacks, or this cast throws ClassCastException
		// during construction.
		this.callbacks = (CallAdapterCallbacks) activity;
		noteDao = DaoHelper.getInstance(context).getNoteDao();
	}

	public CallAdapter(Fragment activity, List<Call> objects) {
		super(activity.getActivity(), R.layout.call_row, objects);
		this.context = activity.getActivity();
		this.objects = objects;
		// Here the fragment, not its activity, must implement CallAdapterCallbacks; its activity
		// only supplies the context.
		this.callbacks = (CallAdapterCallbacks) activity;
		noteDao = DaoHelper.getInstance(context).getNoteDao();
	}

	public interface CallAdapterCallbacks  {
		public void onCallClick(Contact contact);
		public void onUnreadClick(Contact contact);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.call_row, parent, false);
			// configure view holder
			holder = new ViewHolder();
			holder.info = rowView.findViewById(R.id.info);
			holder.name = (TextView) rowView.findViewById(R.id.name);
			holder.header = (TextView) rowView.findViewById(R.id.header);
			holder.phone = (TextView) rowView.findViewById(R.id.phone);
			holder.time = (TextView) rowView.findViewById(R.id.time);
			holder.call = (ImageButton) rowView.findViewById(R.id.call);
			holder.unread = (ImageButton) rowView.findViewById(R.id.unread);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		// fill data
		final Call call = objects.get(position);
		final Contact contact = call.getContact();
		// The call button is hidden on every row, so only the unread button can react to a click.
		holder.call.setVisibility(View.GONE);
		// Making both buttons non-focusable keeps clicks on the row itself reaching the list.
		holder.call.setFocusable(false);
		holder.unread.setFocusable(false);
		holder.unread.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callbacks.onUnreadClick(contact);
			}
		});
		int color;
		int state = call.getState();
		if (state == Call.STATE_UNREAD) {
			color = context.getResources().getColor(R.color.grey);
			holder.info.setBackgroundColor(color);
			holder.unread.setVisibility(View.VISIBLE);
		} else {
			color = context.getResources().getColor(R.color.clouds);
			holder.info.setBackgroundColor(color);
			holder.unread.setVisibility(View.GONE);
		}

		// The rating query runs on the calling thread for every row bound, so scrolling performs
		// one NoteDao lookup per row shown.
		RatingResult averageRating = noteDao.getAverageRating(contact);
		color = Utils.getColor(context, averageRating.getRating());
		holder.name.setTextColor(color);

		holder.name.setText(call.getTypeString());
		// Add call duration on incoming row
		String callDurationStr = Utils.getCallDuration(call.getDuration());
		// Utils.getCallDuration decides whether a duration is worth showing; when it returns an
		// empty string, the phone line is hidden so that a recycled row does not show the previous
		// call's duration.
		if ( Utils.isNotEmpty(callDurationStr)) {
		    holder.phone.setVisibility(View.VISIBLE);
		    String durationText = context.getString(R.string.call_last_1_s, callDurationStr);
		    holder.phone.setText(durationText);
		}
		else {
		    holder.phone.setVisibility(View.GONE);
		}
		holder.time.setText(Utils.getRelativeTimeSpanString(call.getCreated()));
		int type = call.getType();
		// A type outside missed, incoming and outgoing resolves to 0, which leaves the time line
		// without a left icon.
		int drawable = resolveDrawable(type);
		holder.time.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);

		String header = getHeader(position, call);
		if (Utils.isNotEmpty(header)) {
			holder.header.setVisibility(View.VISIBLE);
			holder.header.setText(header);
		} else {
			holder.header.setVisibility(View.GONE);
		}
		return rowView;
	}

	/**
	 * Returns the text of the section header to show above this row, or null for no header.
	 * Position 0 gets a header only when its call is unread. Any later row gets a header only when
	 * its group differs from the previous row's group. For example, with states unread, unread,
	 * read, row 0 shows the unprocessed header, row 1 shows none and row 2 shows the history
	 * header. If row 0 is already read, no history header appears at the top.
	 */
	private String getHeader(int position, Call call) {
		String header = null;
		if (position == 0) {
			int state = call.getState();
			if (state == Call.STATE_UNREAD) {
				header = resolveHeader(call);
			}
		} else {
			String currentHeader = resolveHeader(call);
			
			Call callBefore = objects.get(position - 1);
			String previousHeader = resolveHeader(callBefore);
			
			if (!previousHeader.equals(currentHeader)) {
				header = currentHeader;
			}
		}
		return header;
	}

	/**
	 * Every state other than STATE_UNREAD is grouped under history.
	 */
	private String resolveHeader(Call call) {
		String header;
		int state = call.getState();
		if (state == Call.STATE_UNREAD) {
			header = getContext().getString(R.string.unprocessed_calls);
		} else {
			header = getContext().getString(R.string.history);
		}
		return header;
	}

	private int resolveDrawable(int type) {
		int id = 0;
		switch (type) {
		case CallLog.Calls.MISSED_TYPE:
			id = R.drawable.ic_call_missed_holo_dark;
			break;
		case CallLog.Calls.INCOMING_TYPE:
			id = R.drawable.ic_call_incoming_holo_dark;
			break;
		case CallLog.Calls.OUTGOING_TYPE:
			id = R.drawable.ic_call_outgoing_holo_dark;
			break;
		default:
			break;
		}
		return id;
	}

	static class ViewHolder {
		View info;
		TextView name;
		TextView header;
		TextView phone;
		TextView time;
		ImageButton call;
		ImageButton unread;
	}

	/**
	 * Adds items one by one through add instead of using the superclass's bulk addAll, so each
	 * call goes through ArrayAdapter.add.
	 */
	@Override
	public void addAll(Collection<? extends Call> collection) {
		for (Call call : collection) {
			add(call);
		}
	}
}
