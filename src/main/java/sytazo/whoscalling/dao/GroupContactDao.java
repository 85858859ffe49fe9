/*
 * Looks up and deletes rows of the group-contact link table by a group and contact pair. A lookup
 * returns the first match, or null when there is no match or a SQLException occurs. Errors are
 * printed and never thrown.
 */
package sytazo.whoscalling.dao;

import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Group;
import sytazo.whoscalling.model.GroupContact;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class  GroupContactDao extends OrmLiteDao<GroupContact> {

	protected GroupContactDao(Context context) {
		super(GroupContact.class, context);
	}

	public GroupContact findOneByGroupAndUser(Group group, Contact contact) {
		GroupContact groupUser = null;

		try {
			QueryBuilder<GroupContact, Long> queryBuilder = dao.queryBuilder();
			// ORMLite compares foreign fields by the id of the passed entity, so group and contact
			// need saved ids.
			Where<GroupContact, Long> where = queryBuilder.where().eq("group_id", group).and().eq("contact_id", contact);
			queryBuilder.setWhere(where);
			groupUser = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return groupUser;
	}
	
	public void deleteByGroupAndContact(Group group, Contact contact) {
		try {
			DeleteBuilder<GroupContact, Long> deleteBuilder = dao.deleteBuilder();
			Where<GroupContact, Long> where = deleteBuilder.where().eq("group_id", group).and().eq("contact_id", contact);
			deleteBuilder.setWhere(where);
			// Removes every row matching the pair, not just one, so duplicate links are all
			// cleared.
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same query as findOneByGroupAndUser, with the pair taken from the example. A null example
	 * throws a NullPointerException before the try block can catch anything.
	 */
	public GroupContact findOneByExample(GroupContact groupUser) {
		GroupContact result = null;
		try {
			QueryBuilder<GroupContact, Long> queryBuilder = dao.queryBuilder();
			Where<GroupContact, Long> where = queryBuilder.where().eq("group_id", groupUser.getGroup()).and()
					.eq("contact_id", groupUser.getContact());
			queryBuilder.setWhere(where);
			result = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
