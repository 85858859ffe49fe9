/*
 * Reads and updates Call rows through ORMLite: unread calls per contact, per-contact counts by
 * call type within a time window, example-based counts, read/unread state changes, and a contact's
 * newest call. Raw SQL rows come back as id strings, which the injected ContactDao turns into
 * Contact objects. Per-contact counts are merged into one result per contact. Query methods print
 * SQL errors and return null, or 0 for counts.
 */
package sytazo.whoscalling.dao;

import sytazo.whoscalling.model.Call;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class CallDao extends OrmLiteDao<Call> {
	
	private static final String TAG = CallDao.class.getSimpleName();

	@Bean
	public ContactDao contactDao;

	protected CallDao(Context context) {
		super(Call.class, context);
	}
	
	/**
	 * Returns null if the query throws.
	 */
	public List<Call> findUnreadCallsGroupByContact() {
		List<Call> calls = null;
		try {
			QueryBuilder<Call, Long> queryBuilder = dao.queryBuilder();
			queryBuilder.groupBy("contact_id").orderBy("created", false).where().eq("state", Call.STATE_UNREAD);
			calls = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return calls;
	}
	
	public List<ContactCallsQueryResult> findUnprocessedContactCalls() {
		List<ContactCallsQueryResult> queryResults = null;
		try {
			// CALL_TIME holds a number of days as a string; the default "-1" means no date bound.
			String callTime = Utils.get(context, Constants.CALL_TIME, "-1");
			String dateString = getDateString(Long.valueOf(callTime));
			List<ContactCallsQueryResult> contactCallsQueryResults = new ArrayList<ContactCallsQueryResult>();
			// Selects state-3 calls of contacts not marked deleted, giving one row per (contact,
			// type) with its count. The optional date clause is spliced in before GROUP BY.
			String query = "SELECT A.contact_id, A.type, count(*) FROM Call_v2 A, Contact_v2 B  WHERE A.contact_id = B.id AND A.state = 3 AND  B.deleted is null " + dateString + " group by A.contact_id, A.type order by A.created desc";
			GenericRawResults<String[]> rawResults = dao.queryRaw(query);
			// Each row is [contact_id, type, count] as strings; a row whose contact cannot be
			// loaded is dropped.
			for (String[] rowResult : rawResults) {
				String contactIdString = rowResult[0];
				Contact contact = getContact(contactIdString);
				if (contact != null) {
					String typeString = rowResult[1];
					String countString = rowResult[2];
					ContactCallsQueryResult contactCallsQueryResult = new ContactCallsQueryResult(contact, typeString, countString);
					contactCallsQueryResults.add(contactCallsQueryResult);
				}
			}
			// Merges the per-type rows of the same contact into one result.
			queryResults = processContactCallsQueryResults(contactCallsQueryResults);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return queryResults;
	}

	/**
	 * A non-positive callTime gives an empty string and so no date filter. For example, 7 gives
	 * "AND A.created > " followed by the milliseconds of now minus 7 days.
	 */
	private String getDateString(long callTime) {
		String dateString = "";
		if (callTime > 0) {
			Date formatedDate = getDate(callTime);
			Long millis = formatedDate.getTime();
			dateString = "AND A.created > " + String.valueOf(millis);
		}
		return dateString;
	}

	/**
	 * 365, 180 and 30 step back by calendar units, so 30 means one calendar month rather than 30
	 * days; any other value subtracts that many days, e.g. 90 gives 90 days back.
	 */
	private Date getDate(Long callTime) {
		Calendar calendar = Calendar.getInstance();
		if (callTime == 365) {
			calendar.add(Calendar.YEAR, -1);
		} else if (callTime == 180) {
			calendar.add(Calendar.MONTH, -6);
		} else if (callTime == 30) {
			calendar.add(Calendar.MONTH, -1);
		} else {
			calendar.add(Calendar.DAY_OF_YEAR, -callTime.intValue());
		}
		return calendar.getTime();
	}

	/**
	 * Relies on ContactCallsQueryResult equality by contact. The first result for a contact keeps
	 * its place, and later ones copy in their positive counts. For example, rows (C, incoming, 2)
	 * and (C, missed, 1) become one result with in 2 and missed 1.
	 */
	private List<ContactCallsQueryResult> processContactCallsQueryResults(List< ContactCallsQueryResult> contactCallsQueryResults) {
		List<ContactCallsQueryResult> listResults = new ArrayList<ContactCallsQueryResult>();
		for (ContactCallsQueryResult contactCallsQueryResult : contactCallsQueryResults) {
			if (listResults.contains(contactCallsQueryResult)) {
				int index = listResults.indexOf(contactCallsQueryResult);
				ContactCallsQueryResult allreadyQueryResult = listResults.get(index);
				allreadyQueryResult.setCounts(contactCallsQueryResult);
			} else {
				listResults.add(contactCallsQueryResult);
			}
		}
		return listResults;
	}
	
	/**
	 * Returns null for an empty or unparsable id, or when the lookup fails.
	 */
	private Contact getContact(String stringId) {
		Contact contact = null;
		try {
			if (Utils.isNotEmpty(stringId)) {
				Long contactId = Long.valueOf(stringId);
				contact = contactDao.findById(contactId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contact;
	}
	
	/**
	 * With no conditions taken from the example, all rows are counted. Otherwise where.and(n)
	 * joins the n pushed clauses; an example with both contact and type set gives and(2).
	 */
	public long countByExample(Call example) {
		long count = 0;
		try {
			QueryBuilder<Call, Long> queryBuilder = dao.queryBuilder();
			Where<Call, Long> where = queryBuilder.where();
			Condition condition = getCondition(where, example, null);
			int and = condition.getCount();
			if (and > 0) {
				where.and(and);
				queryBuilder.setWhere(where);
				queryBuilder.setCountOf(true);
				PreparedQuery<Call> preparedQuery = queryBuilder.prepare();
				count = dao.countOf(preparedQuery);
			} else {
				count = dao.countOf();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Adds a contact_id clause when the example has a contact, and a type clause when its type is
	 * not TYPE_UNKNOWN, counting each one.
	 */
	private Condition getCondition(Where<Call, Long> where, Call example, String filter) throws SQLException {
		Condition condition = new Condition();
		if (example != null) {
			Contact contact = example.getContact();
			if (contact != null) {
				where.eq("contact_id", contact);
				condition.count();
			}
			int type = example.getType();
			if (type != Call.TYPE_UNKNOWN) {
				where.eq("type", type);
				condition.count();
			}
		}
		condition.setWhere(where);
		return condition;
	}
	
	/**
	 * Tracks how many clauses were pushed onto the Where so the caller knows how many to join with
	 * and(n).
	 */
	class Condition {
		
		private Where<Call, Long> where = null;
		private int count = 0;
		
		public Where<Call, Long> getWhere() {
			return where;
		}
		public void setWhere(Where<Call, Long> where) {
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
	 * Sets STATE_NORMAL on every call of the contact, not only unread ones.
	 */
	public void markAsRead(Contact contact) {
		try {
			UpdateBuilder<Call, Long> updateBuilder = dao.updateBuilder();
			updateBuilder.updateColumnValue("state", Call.STATE_NORMAL);
			updateBuilder.where().eq("contact_id", contact);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Flags the contact's newest call as unread and saves it. The same builder, with its contact
	 * filter and newest-first order, is then reused to return all of that contact's calls. Returns
	 * null on an SQL error.
	 */
	public List<Call> updateLastToUnread(Contact contact) {
		List<Call> calls = null;
		try {
			QueryBuilder<Call, Long> queryBuilder = dao.queryBuilder();
			queryBuilder = queryBuilder.orderBy("created", false);
			Call firstCall = queryBuilder.where().eq("contact_id", contact).queryForFirst();
			if (firstCall != null) {
				firstCall.setState(Call.STATE_UNREAD);
				save(firstCall);
			}
			calls = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return calls;
	}
	
	public void markNotPinnedAsRead() {
		try {
			// Runs as an update statement, which leaves no cursor open; state 0 is applied to every
			// contact with pinned = '0'.
			String query = "UPDATE  Call_v2 SET state = 0 WHERE contact_id in (SELECT B.id FROM Contact_v2 B WHERE B.pinned = '0')";
			dao.updateRaw(query);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the contact's newest call, or null if it has none or the query fails.
	 */
	public Call findLastCall(Contact contact) {
		Call call = null;
		QueryBuilder<Call, Long> queryBuilder = dao.queryBuilder();
		try {
			Where<Call, Long> where = queryBuilder.orderBy("created", false).where();
			where.eq("contact_id", contact);
			call = where.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return call;
	}



}
