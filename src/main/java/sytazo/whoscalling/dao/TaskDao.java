/*
 * Adds contact-scoped task queries to the generic OrmLiteDao operations for Task. Each query
 * matches contact_id against the given contact's id and skips tasks whose deleted column is set.
 * Results come newest created first.
 */
package sytazo.whoscalling.dao;

import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Task;

import android.content.Context;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class TaskDao extends OrmLiteDao<Task> {
    protected TaskDao(Context context) {
        super(Task.class, context);
    }

    /**
     * limit caps the result size, so a limit of 5 returns only the five most recently created
     * tasks that are not deleted.
     */
    public List<Task> findContactTasks(Contact contact, long limit) {
        List<Task> notes = null;
        try {
            notes = dao.queryBuilder().limit(limit).orderBy("created", false).where()
                    .eq("contact_id", contact).and().isNull("deleted").query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return notes;
    }

    public List<Task> findContactTasks(Contact contact) {
        List<Task> notes = null;
        try {
            notes = dao.queryBuilder().orderBy("created", false).where()
                    .eq("contact_id", contact).and().isNull("deleted").query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return notes;
    }

    /**
     * countOf counts the same rows that findContactTasks returns; the ordering does not change the
     * count.
     */
    public long countContactTasks(Contact contact) {
        long result = 0;
        try {
            result = dao.queryBuilder().orderBy("created", false).where()
                    .eq("contact_id", contact).and().isNull("deleted").countOf();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
}
