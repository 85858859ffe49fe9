/*
 * Reads Contact rows through ORMLite, mixing query-builder clauses, raw SQL and in-memory
 * filtering by name or phone. Example-based searches build their clauses with a counting
 * Condition. Raw queries return id strings that are resolved back to contacts with findById, and
 * transient fields such as task count or most-frequent are set on the loaded objects. SQL errors
 * are printed, and the partial or null result is returned.
 */
package sytazo.whoscalling.dao;

import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.utils.Utils;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class ContactDao extends OrmLiteDao<Contact> {
	
	protected ContactDao(Context context) {
		super(Contact.class, context);
	}
	
	/**
	 * Builds clauses from the example and falls back to all contacts when there are none. It then
	 * filters in memory by the example's name-or-phone. A null example returns all contacts; an
	 * SQL error returns null.
	 */
	public List<Contact> findByExample(Contact example) {
		List<Contact> contacts = null;
		try {
			QueryBuilder<Contact, Long> queryBuilder = dao.queryBuilder();
			Where<Contact, Long> where = queryBuilder.where();
			Condition condition = getCondition(where, example);
			int and = condition.getCount();
			if (and > 0) {
				where.and(and);
				queryBuilder.setWhere(where);
				contacts = queryBuilder.query();
			} else {
				contacts = dao.queryForAll();
			}
			if (example != null) {
				String filter = example.getNameOrPhone();
				if (Utils.isNotEmpty(filter)) {
					List<Contact> contactsList = new ArrayList<Contact>(); 
					for (Contact contact : contacts) {
						if (contact.matchesFilter(filter)) {
							contactsList.add(contact);
						}
					}
					contacts = contactsList;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return contacts;
	}
	
	/**
	 * With exclusive set, a non-null deleted date selects only deleted rows and a null one selects
	 * only non-deleted rows. A non-empty email adds two clauses, not-null and not-empty, so
	 * exclusive plus email gives and(3).
	 */
	private Condition getCondition(Where<Contact, Long> where, Contact example) throws SQLException {
		Condition condition = new Condition();
		if (example != null) {
			Date deleted = example.getDeleted();
			boolean exclusive = example.isExclusive();
			if (exclusive) {
				if (deleted != null) {
					where.isNotNull("deleted");
					condition.count();
				} else {
					where.isNull("deleted");
					condition.count();
				}
			}
			String email = example.getEmail();
			if (Utils.isNotEmpty(email)) {
				where
					.isNotNull("email");
				condition.count();
				where
					.ne("email", "");
				condition.count();
			}
		}
		condition.setWhere(where);
		return condition;
	}
	
	/**
	 * Counts the clauses pushed onto the Where so findByExample can join exactly that many with
	 * and(n).
	 */
	class Condition {
		private Where<Contact, Long> where = null;
		private int count = 0;
		public Where<Contact, Long> getWhere() {
			return where;
		}
		public void setWhere(Where<Contact, Long> where) {
			this.where = where;
		}
		public void count() {
			count++;
		}
		public int getCount() {
			return count;
		}
	}
	
	/**
	 * Counts non-deleted tasks per contact in raw SQL. It loads each contact, sets the task count
	 * on the object only (it is not saved) and applies the filter in memory. On an SQL error it
	 * returns the list built so far rather than null.
	 */
	public List<Contact> findContactsWithTasks(String filter) {
		List<Contact> contacts = new ArrayList<Contact>();
		try {
			boolean applyFilter = Utils.isNotEmpty(filter);
			String query = "SELECT A.contact_id , count(*) as tasks FROM Task_v2 A, Contact_v2 B  WHERE A.contact_id = B.id AND A.deleted is null  group by A.contact_id";
			GenericRawResults<String[]> rawResults = dao.queryRaw(query);
			for (String[] rowResult : rawResults) {
				String contactIdString = rowResult[0];
				String tasksString = rowResult[1];
				if (Utils.isNotEmpty(contactIdString) && Utils.isNotEmpty(tasksString)) {
					Long contactId = Long.valueOf(contactIdString);
					Contact contact = findById(contactId);
					if (contact != null) {
						if (applyFilter) {
							if (contact.matchesFilter(filter)) {
								contact.setTasks(Integer.valueOf(tasksString));
								contacts.add(contact);
							}
						} else {
							contact.setTasks(Integer.valueOf(tasksString));
							contacts.add(contact);
						}
						
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return contacts;
	}

	/**
	 * Reloads the given object's fields from its database row in place.
	 */
	public void refresh(Contact contact) {
		try {
			dao.refresh(contact);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only runs when the filter is empty, so a non-empty filter yields an empty list. Otherwise it
	 * returns up to 10 non-deleted contacts ordered by call count, each flagged most-frequent.
	 */
	public List<Contact> findMostFrequentContacts(String filter) {
		List<Contact> contacts = new ArrayList<Contact>();
		try {
			if (Utils.isEmpty(filter)) {
				String query = "SELECT A.id , count(B.id) as calls FROM  Contact_v2 A, Call_v2 B  WHERE A.id = B.contact_id and A.deleted is null group by A.id having calls>0 order by calls desc limit 10";
				GenericRawResults<String[]> rawResults = dao.queryRaw(query);
				for (String[] rowResult : rawResults) {
					String contactIdString = rowResult[0];
					String callsStrign = rowResult[1];
					if (Utils.isNotEmpty(contactIdString) && Utils.isNotEmpty(callsStrign)) {
						Long contactId = Long.valueOf(contactIdString);
						Contact contact = findById(contactId);
						if (contact != null) {
							contact.setMostFrequent(true);
							contacts.add(contact);
						}
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return contacts;
	}

	/**
	 * The two email clauses are joined with and(2), keeping contacts whose email is neither null
	 * nor empty; the filter is then applied in memory.
	 */
	public List<Contact> findContactsToShareWithByFilter(String filter) {
		List<Contact> contacts = null;
		try {
			QueryBuilder<Contact, Long> queryBuilder = dao.queryBuilder();
			Where<Contact, Long> where = queryBuilder.where();
			where
				.ne("email", "");
			where
				.isNotNull("email");
			where.and(2);
			queryBuilder.setWhere(where);
			contacts = queryBuilder.query();
			if (Utils.isNotEmpty(filter)) {
				List<Contact> contactsList = new ArrayList<Contact>(); 
				for (Contact contact : contacts) {
					if (contact.matchesFilter(filter)) {
						contactsList.add(contact);
					}
				}
				contacts = contactsList;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return contacts;
	}

	/**
	 * With deleted left null and exclusive true, only non-deleted contacts are queried. The filter
	 * is set as the name and applied through getNameOrPhone in findByExample.
	 */
	public List<Contact> findExclusiveByFilter(String filter) {
		Contact example = new Contact();
		example.setName(filter);
		example.setExclusive(true);
		return findByExample(example);
	}

}
