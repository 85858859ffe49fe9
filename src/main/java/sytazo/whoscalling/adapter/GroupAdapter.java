/*
 * Shows one row per group with its name, followed by "(withEmail/total)" when the group has any
 * contacts. For the all-contacts group, both counts come from ContactDao example queries. For any
 * other group, the group's GroupContact links are fetched by group_id and filtered with
 * GroupContact helpers. The queries run on the calling thread during getView, once for each row
 * bound.
 */
package sytazo.whoscalling.adapter;

import sytazo.whoscalling.R;
import sytazo.whoscalling.dao.ContactDao;
import sytazo.whoscalling.dao.DaoHelper;
import sytazo.whoscalling.dao.GroupContactDao;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Group;
import sytazo.whoscalling.model.GroupContact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Collection;
import java.util.List;

public class GroupAdapter extends ArrayAdapter<Group> {
	private final Context context;

	private final List<Group> objects;
	private final GroupContactDao groupContactDao;
	private final ContactDao contactDao;

	public GroupAdapter(Context context, List<Group> objects) {
		super(context, R.layout.group_row, objects);
		this.context = context;
		this.objects = objects;
		groupContactDao = DaoHelper.getInstance(context).getGroupContactDao();
		contactDao = DaoHelper.getInstance(context).getContactDao();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.group_row, parent, false);
			// configure view holder
			holder = new ViewHolder();
			holder.nameView = (TextView) rowView.findViewById(R.id.name);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		// fill data
		Group group = objects.get(position);
		
		String text = group.getName();
		int type = group.getType();
		List<Contact> allContacts;
		List<Contact> contactsWithEmails;
		// The example object is changed in place: the first query matches only exclusive contacts,
		// and the second also sets an email value on the same object before querying again.
		// Swapping the two queries would change the first result.
		if (type == Group.TYPE_ALL) {
			Contact exampleAll = new Contact();
			exampleAll.setExclusive(true);
			allContacts = contactDao.findByExample(exampleAll);
			exampleAll.setEmail("example");
			contactsWithEmails = contactDao.findByExample(exampleAll);
		} else {
			List<GroupContact> allGroupContacts = groupContactDao.findByProperty("group_id", group);
			// Passing null as the filter is how this adapter asks for every exclusive contact of
			// the group.
			allContacts = GroupContact.getExclusiveContactsByFilter(allGroupContacts, null);
			contactsWithEmails = GroupContact.getExclusiveContactsWithEmail(allGroupContacts);
		}
		long countAll = getCount(allContacts);
		long countWithEmail = getCount(contactsWithEmails);
		// For example, 10 contacts of which 3 have email shows "Name (3/10)". With 0 contacts the
		// bare name is shown, even if the email count is non-zero.
		if (countAll > 0) {
			text = text + " (" + countWithEmail + "/" + countAll + ")";
			holder.nameView.setText(text);
		} else {
			holder.nameView.setText(text);
		}

		return rowView;
	}

    /**
     * Treats a null list like an empty one, so a DAO or helper returning null counts as 0.
     */
    private long getCount(List<Contact> contactsWithEmails) {
        return contactsWithEmails != null && !contactsWithEmails.isEmpty() ? contactsWithEmails.size() : 0;
    }

	static class ViewHolder {
		TextView nameView;
	}

	/**
	 * Adds items one by one through add instead of using the superclass's bulk addAll.
	 */
	@Override
	public void addAll(Collection<? extends Group> collection) {
		for (Group group : collection) {
			add(group);
		}
	}
}
