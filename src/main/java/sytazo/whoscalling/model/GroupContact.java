/*
 * Persists one membership link between a Group and a Contact in the GroupContact_v2 table; ORMLite
 * loads both linked rows with it. The static helpers take a list of such links and return the
 * linked contacts. Some of them skip deleted contacts and filter by text or by email presence.
 * Each returns a new list in input order and adds a contact once per link, so a contact linked
 * twice appears twice.
 */
package sytazo.whoscalling.model;

import sytazo.whoscalling.utils.Utils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "GroupContact_v2")
public class GroupContact extends Parent {
    private static final long serialVersionUID = 302342589643966127L;
    public static final String GROUP = "group_id";
    public static final String CONTACT = "contact_id";

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Contact contact;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Group group;

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public static List<Contact> getExclusiveContactsByFilter(List<GroupContact> groupContacts, String filter) {
        List<Contact> contacts = new ArrayList<>();
        boolean applyFilter = Utils.isNotEmpty(filter);
        for (GroupContact groupContact : groupContacts) {
            Contact contact = groupContact.getContact();
            if (!contact.isDeleted()) {
                if (applyFilter) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(contact.getName()).append(contact.getEmail());
                    String nameAndAccountAndTag = stringBuilder.toString().toUpperCase();
                    if (nameAndAccountAndTag.contains(filter.toUpperCase())) {
                        contacts.add(contact);
                    }
                } else {
                    contacts.add(contact);
                }
            }
        }
        return contacts;
    }

    /**
     * Keeps every linked contact, deleted ones included, with no filtering.
     */
    public static List<Contact> getContacts(List<GroupContact> groupContacts) {
        List<Contact> contacts = new ArrayList<>();
        for (GroupContact groupContact : groupContacts) {
            Contact contact = groupContact.getContact();
            contacts.add(contact);
        }
        return contacts;
    }

    /**
     * Keeps non-deleted contacts that have a non-empty email.
     */
    public static List<Contact> getExclusiveContactsWithEmail(List<GroupContact> groupContacts) {
        List<Contact> contacts = new ArrayList<>();
        for (GroupContact groupContact : groupContacts) {
            Contact contact = groupContact.getContact();
            if (!contact.isDeleted() && contact.hasEmail()) {
                contacts.add(contact);
            }
        }
        return contacts;
    }
}
