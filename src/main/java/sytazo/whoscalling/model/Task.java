/*
 * ORMLite entity for a contact's task, stored in the Task_v2 table with a title, an external task
 * id and a foreign key to Contact. It also inherits Parent's id and time fields. isValid accepts a
 * task only when its title is non-empty, and toString shows that title.
 */
package sytazo.whoscalling.model;

import sytazo.whoscalling.utils.Utils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A contact's task kept in step with Tasks Together; parentTaskId is the task's id in that app.
 */
@DatabaseTable(tableName = "Task_v2")
public class Task extends Parent {
    private static final long serialVersionUID = -2291620935417870512L;

    @DatabaseField
    private String title;
    @DatabaseField
    private Long parentTaskId;
    /**
     * foreignAutoRefresh makes ORMLite load the whole Contact when a Task is read, not just its
     * id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Contact contact;

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getParentTaskId() {
        return parentTaskId;
    }

    public void setParentTaskId(Long parentTaskId) {
        this.parentTaskId = parentTaskId;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public boolean isValid() {
        return Utils.isNotEmpty(title);
    }

    @Override
    public String toString() {
        // Returns null while no title has been set.
        return title;
    }
}
