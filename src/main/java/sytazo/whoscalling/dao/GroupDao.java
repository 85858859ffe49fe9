/*
 * Lists the groups offered for sharing. The TYPE_ALL group always comes first, followed by the
 * groups with a lower type, sorted by name and optionally narrowed by a text filter.
 */
package sytazo.whoscalling.dao;

import sytazo.whoscalling.model.Group;
import sytazo.whoscalling.utils.Utils;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class GroupDao extends OrmLiteDao<Group> {

	protected GroupDao(Context context) {
		super(Group.class, context);
	}

	public List<Group> findShareGroups(String filter) {
		List<Group> result = new ArrayList<Group>();
		// Added without a null check, so whatever findOneByProperty returns takes the first slot.
		// If the query below fails, this is the only entry.
		Group defaultGroup = findOneByProperty("type", Group.TYPE_ALL);
		result.add(defaultGroup);
		try {
			QueryBuilder<Group, Long> queryBuilder = dao.queryBuilder();
			Where<Group, Long> where = queryBuilder.where();
			queryBuilder.orderBy("name", true);
			where.lt("type", Group.TYPE_ALL);
			where.and(1);
			queryBuilder.setWhere(where);
			List<Group> groups = queryBuilder.query();
			// Filtering is done in memory through Group.matchesFilter. When isNotEmpty is false
			// for the filter, all queried groups are added.
			if (Utils.isNotEmpty(filter)) {
				for (Group group : groups) {
					if (group.matchesFilter(filter)) {
						result.add(group);
					}
				}
			} else {
				result.addAll(groups);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
}
