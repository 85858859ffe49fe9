/*
 * Maps one row of an ORMLite link table that joins a Note to a Contact, so one note can be tied to
 * many contacts and one contact to many notes. NOTE and CONTACT hold the column names that
 * ORMLite's default naming gives the two foreign fields. Queries use them, and getContacts reduces
 * a list of link rows to the contacts they point at.
 */
package sytazo.whoscalling.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "NoteContact_v2")
public class NoteContact extends Parent {

    public static final String NOTE = "note_id";

    public static final String CONTACT = "contact_id";

    private static final long serialVersionUID = -494448019059408602L;

    /**
     * foreignAutoRefresh makes ORMLite load the whole Note when this row is read, not only its id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Note note;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Contact contact;

    public NoteContact() {
    }

    public NoteContact(Note note, Contact contact) {
        this.note = note;
        this.contact = contact;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    /**
     * Keeps input order and duplicates. A row with no contact adds a null entry, and a null list
     * throws NullPointerException.
     */
    public static List<Contact> getContacts(List<NoteContact> noteContacts) {
        List<Contact> result = new ArrayList<Contact>();
        for (NoteContact noteContact : noteContacts) {
            Contact contact = noteContact.getContact();
            result.add(contact);
        }
        return result;
    }

}
