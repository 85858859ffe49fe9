/*
 * Checks the model rules that contact lists, search and call notification rely on: the contact
 * filter, the natural order of contacts, id-based equality of users and groups, when a call
 * notifies, and how two per-contact call count results merge. Each test builds its own objects
 * through the contact helper and shares no state with the others.
 */
package sytazo.whoscalling.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sytazo.whoscalling.dao.ContactCallsQueryResult;

/**
 * The rules the lists, the search and the call notification rest on.
 */
public class ModelRulesTest {

    /**
     * Builds an unsaved contact with only these four fields set; all other fields keep their
     * defaults, which the notification test relies on for the missed and all switches.
     */
    private static Contact contact(Long id, String name, String phone, String email) {
        Contact contact = new Contact();
        contact.setId(id);
        contact.setName(name);
        contact.setPhone(phone);
        contact.setEmail(email);
        return contact;
    }

    @Test
    public void filterIgnoresAccentsAndCaseInNamePhoneAndEmail() {
        Contact contact = contact(1L, "Šárka Nováková", "+420777111222", "sarka@example.com");
        // After accents and case are dropped, "sarka nov" is a substring of "sarka novakova", so
        // the match needs normalising on both sides.
        assertTrue(contact.matchesFilter("SARKA nov"));
        // Digits match inside the phone: "7771" occurs within "+420777111222".
        assertTrue(contact.matchesFilter("7771"));
        assertTrue(contact.matchesFilter("@example"));
        assertFalse(contact.matchesFilter("petr"));
        // A null filter is expected to match even when the name and e-mail are null.
        assertTrue(contact(2L, null, "+420", null).matchesFilter(null));
    }

    @Test
    public void namedContactsSortFirstByNameThenUnnamedByPhone() {
        Contact zoe = contact(1L, "zoe", "3", null);
        Contact adam = contact(2L, "Adam", "4", null);
        Contact second = contact(3L, null, "+2", null);
        Contact first = contact(4L, null, "+1", null);
        List<Contact> contacts = new ArrayList<Contact>(Arrays.asList(second, zoe, first, adam));
        // Named contacts come before unnamed ones whatever their phones ("3" and "4" against "+1"
        // and "+2"); the unnamed ones are then ordered by phone, "+1" before "+2".
        Collections.sort(contacts);
        assertEquals(Arrays.asList(adam, zoe, first, second), contacts);
    }

    @Test
    public void usersAndGroupsAreEqualAndHashedByTheirId() {
        Contact2 user = new Contact2();
        user.setAccount("anna@example.com");
        // A user with no id must still be found in a set holding that same object, so equality and
        // hashing cope with a null id.
        assertTrue(new HashSet<Contact2>(Arrays.asList(user)).contains(user));
        // Sharing the account is not enough: the one converted from a contact with id 1 differs
        // from the id-less user.
        assertFalse(Contact2.fromContact(contact(1L, "Anna", null, "anna@example.com")).equals(user));
        user.setId(1L);
        Set<Contact2> users = new HashSet<Contact2>(Arrays.asList(user));
        Contact2 named = new Contact2();
        named.setId(1L);
        named.setName("Anna");
        named.setAccount("anna@example.com");
        // With ids set, a user with the same id plus a name is found, so equality and hash follow
        // the id, not name or account.
        assertTrue(users.contains(named));
        Group group = new Group();
        group.setId(2L);
        group.setName("Team");
        Set<Group> groups = new HashSet<Group>(Arrays.asList(group));
        // Renaming after insertion must not change the hash, or the set would search the wrong
        // bucket.
        group.setName("Family");
        assertTrue(groups.contains(group));
    }

    @Test
    public void callNotifiesOnlyForItsTypeSwitchOfALiveContact() {
        Contact contact = contact(1L, "Anna", "+420777111222", null);
        contact.setNotificationIncoming(false);
        Call call = new Call();
        call.setContact(contact);
        call.setType(Call.TYPE_INCOMING);
        // The incoming switch turned off above silences incoming calls.
        assertFalse(call.shouldNotify());
        call.setType(Call.TYPE_MISSED);
        // Missed calls follow their own switch, still at its default, so they notify.
        assertTrue(call.shouldNotify());
        call.setType(Call.TYPE_UNKNOWN);
        // An unknown type does not notify even though the contact allows missed calls.
        assertFalse(call.shouldNotify());
        call.setType(Call.TYPE_MISSED);
        // Turning notificationAll off overrides the missed switch.
        contact.setNotificationAll(false);
        assertFalse(call.shouldNotify());
        contact.setNotificationAll(true);
        // Deleting the contact stops the notification even with the all and missed switches on.
        contact.delete();
        assertFalse(call.shouldNotify());
    }

    @Test
    public void callCountsOfOneContactMergeAndMissedWins() {
        Contact anna = contact(1L, "Anna", "+420777111222", null);
        ContactCallsQueryResult incoming = new ContactCallsQueryResult(anna, "1", "2");
        ContactCallsQueryResult missed = new ContactCallsQueryResult(contact(1L, null, null, null), "3", "1");
        // Results for the same contact id are equal whatever their other fields and counts, so
        // incoming and missed results can be merged per contact.
        assertEquals(incoming, missed);
        assertFalse(incoming.equals(new ContactCallsQueryResult(contact(2L, null, null, null), "3", "1")));
        // Merging adds up the two results: 2 incoming plus 1 missed gives a count of 3, and missed
        // wins as the merged type.
        incoming.setCounts(missed);
        assertEquals(2, incoming.getIncoming());
        assertEquals(1, incoming.getMissed());
        assertEquals(3, incoming.getCount());
        assertEquals(Call.TYPE_MISSED, incoming.getType());
    }
}
