/*
 * Keeps the links between notes and the groups or contacts they are shared with, and derives each
 * note's user list from those links. saveShareables replaces a note's NoteGroup and NoteContact
 * rows with its current shareables. When a group changes or is removed, the affected notes are
 * rebuilt through updateUsers, which reads the stored links back and expands them with
 * getContacts. When a contact is removed, each linked note is edited directly through Note.remove.
 * getShareablesWithMostFrequentUsers builds the mixed Group and Contact list that a picker offers.
 */
package sytazo.whoscalling.bean;

import sytazo.whoscalling.dao.ContactDao;
import sytazo.whoscalling.dao.GroupContactDao;
import sytazo.whoscalling.dao.GroupDao;
import sytazo.whoscalling.dao.NoteContactDao;
import sytazo.whoscalling.dao.NoteDao;
import sytazo.whoscalling.dao.NoteGroupDao;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Group;
import sytazo.whoscalling.model.GroupContact;
import sytazo.whoscalling.model.Note;
import sytazo.whoscalling.model.NoteContact;
import sytazo.whoscalling.model.NoteGroup;
import sytazo.whoscalling.utils.Utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * The groups and contacts a note is shared with ("shareables"), and the users with an e-mail they
 * reach.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ShareablesService extends ParentService {

    /**
     * These DAO fields are filled by ShareablesService_ when it is set up; an instance made with
     * new ShareablesService(context) leaves them null.
     */
    @Bean
    public ContactDao contactDao;
    @Bean
    public GroupDao groupDao;
    @Bean
    public GroupContactDao groupContactDao;
    @Bean
    public NoteDao noteDao;
    @Bean
    public NoteContactDao noteContactDao;
    @Bean
    public NoteGroupDao noteGroupDao;

    public ShareablesService(Context context) {
        super(context);
    }

    /**
     * The contacts with an e-mail reached by the shareables, each once: the contacts themselves
     * and the members of the groups ("All users" reaches every contact with an e-mail).
     */
    public List<Contact> getContacts(List<Object> shareables) {
        // The result keeps the order of first appearance. Duplicates are dropped with contains,
        // which relies on Contact's equals and scans the whole list each time.
        List<Contact> contacts = new ArrayList<Contact>();
        for (Object shareable : shareables) {
            List<Contact> reached;
            if (shareable instanceof Group) {
                Group group = (Group) shareable;
                // A protected group ignores its own GroupContact rows and reaches every contact
                // the share query returns for a null filter.
                reached = group.isProtected() ? contactDao.findContactsToShareWithByFilter(null)
                        : GroupContact.getExclusiveContactsWithEmail(groupContactDao.findByProperty(GroupContact.GROUP, group));
            } else {
                // Anything that is not a Group is cast to Contact, so any other type throws
                // ClassCastException.
                reached = Collections.singletonList((Contact) shareable);
            }
            for (Contact contact : reached) {
                // Example: shareables [group G with A and B, contact B, contact C without an
                // e-mail] give [A, B]. B's second entry fails contains, and C fails hasEmail.
                if (contact.hasEmail() && !contacts.contains(contact)) {
                    contacts.add(contact);
                }
            }
        }
        return contacts;
    }

    public long getContactsCount(ArrayList<Object> shareables) {
        // The count is taken after duplicates are removed, so a contact reached through two groups
        // counts once.
        return getContacts(shareables).size();
    }

    /**
     * Groups, then the most frequent users (without a filter), then the contacts with an e-mail.
     */
    public List<Object> getShareablesWithMostFrequentUsers(String filter) {
        // The groups are copied into a new list so the later addAll calls do not change the list
        // the DAO returned.
        List<Object> shareables = new ArrayList<Object>(groupDao.findShareGroups(filter));
        if (Utils.isEmpty(filter)) {
            // Frequent users are added only when there is no filter. Nothing removes them from the
            // sorted contact part added below, so a contact can appear in both.
            shareables.addAll(noteContactDao.findMostFrequentUsers());
        }
        List<Contact> contacts = contactDao.findContactsToShareWithByFilter(filter);
        // The DAO's list is sorted in place by Contact's natural order before it is appended.
        Collections.sort(contacts);
        shareables.addAll(contacts);
        return shareables;
    }

    public void saveShareables(Note note) {
        // Deleting first turns the save into a full replace. A shareable taken off the note loses
        // its row, and calling this twice does not duplicate rows.
        deleteNoteShareables(note);
        for (Object shareable : note.getShareables()) {
            if (shareable instanceof Group) {
                noteGroupDao.save(new NoteGroup(note, (Group) shareable));
            } else {
                noteContactDao.save(new NoteContact(note, (Contact) shareable));
            }
        }
    }

    public void deleteNoteShareables(Note note) {
        noteContactDao.deleteByProperty(NoteContact.NOTE, note);
        noteGroupDao.deleteByProperty(NoteGroup.NOTE, note);
    }

    /**
     * Recomputes the users of the notes shared with the group after its members changed.
     */
    public void updateGroupShareables(Group group) {
        for (NoteGroup noteGroup : noteGroupDao.findByProperty(NoteGroup.GROUP, group)) {
            // Each linked note gets its users recomputed from all of its current group and contact
            // links, not only from this group.
            updateUsers(noteGroup.getNote());
        }
    }

    public void deleteGroupShareables(Group group) {
        // The links are read before the delete, because afterwards the notes can no longer be
        // found through this group. updateUsers then sees each note without it.
        List<NoteGroup> noteGroups = noteGroupDao.findByProperty(NoteGroup.GROUP, group);
        noteGroupDao.deleteByProperty(NoteGroup.GROUP, group);
        for (NoteGroup noteGroup : noteGroups) {
            updateUsers(noteGroup.getNote());
        }
    }

    public void deleteContactShareables(Contact contact) {
        for (NoteContact noteContact : noteContactDao.findByProperty(NoteContact.CONTACT, contact)) {
            // The note is not rebuilt with updateUsers here: whatever Note.remove returns is saved
            // as is.
            noteDao.save(noteContact.getNote().remove(contact));
        }
        // The rows are deleted only after the loop, because the loop reads them.
        noteContactDao.deleteByProperty(NoteContact.CONTACT, contact);
    }

    private void updateUsers(Note note) {
        // The shareables are rebuilt from the stored links rather than from note.getShareables, so
        // the result follows the database after a group or contact change.
        List<Object> shareables = new ArrayList<Object>(NoteGroup.getGroups(noteGroupDao.findByProperty(NoteGroup.NOTE, note)));
        shareables.addAll(NoteContact.getContacts(noteContactDao.findByProperty(NoteContact.NOTE, note)));
        // A linked protected group makes this user list every contact returned by the share query.
        note.setUsers(getContacts(shareables));
        noteDao.save(note);
    }
}
