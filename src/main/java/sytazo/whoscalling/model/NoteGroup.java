/*
 * Maps one row of an ORMLite link table that joins a Note to a Group, so notes and groups can be
 * linked many to many. NOTE and GROUP hold the default column names of the two foreign fields for
 * use in queries. getGroups reduces a list of link rows to their groups.
 */
package sytazo.whoscalling.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "NoteGroup_v2")
public class NoteGroup extends Parent {

    public static final String NOTE = "note_id";

    public static final String GROUP = "group_id";

    private static final long serialVersionUID = -494448019059408602L;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Note note;

    /**
     * As with note, foreignAutoRefresh loads the full Group with each row instead of just its id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Group group;

    public NoteGroup() {

    }

    public NoteGroup(Note note, Group group) {
        this.note = note;
        this.group = group;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    /**
     * Result keeps input order and duplicates, and a row without a group yields a null entry.
     */
    public static List<Group> getGroups(List<NoteGroup> noteGroups) {
        List<Group> result = new ArrayList<Group>();
        for (NoteGroup noteGroup : noteGroups) {
            Group group = noteGroup.getGroup();
            result.add(group);
        }
        return result;
    }

}
