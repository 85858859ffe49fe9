package sytazo.whoscalling.bean;

import sytazo.whoscalling.R;
import sytazo.whoscalling.dao.CallDao;
import sytazo.whoscalling.dao.ContactCallsQueryResult;
import sytazo.whoscalling.dao.ContactDao;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Dash;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Keeps the app's contacts in step with the device's contacts, one contact per international
 * number, and answers the lookups the screens and the call watchers make.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ContactService extends ParentService {

    @Bean
    public ContactDao contactDao;
    @Bean
    public CallDao callDao;

    public ContactService(Context context) {
        super(context);
    }

    public void setContactDao(ContactDao contactDao) {
        this.contactDao = contactDao;
    }

    /**
     * Imports every phone number of the device's contacts: a new number makes a contact, a known
     * one takes the device's name and id.
     */
    public void init() {
        // The projection order sets the indices read below: 0 is the contact id, 1 the name and 2
        // the number.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // getContact already stores an unknown number. A device contact with two
                    // numbers therefore gives two app contacts that share one native id.
                    Contact contact = getContact(cursor.getString(2));
                    // A number with no international form gives an empty phone. getContact did not
                    // store it, and it is skipped here.
                    if (Utils.isNotEmpty(contact.getPhone())) {
                        contact.setNativeId(cursor.getLong(0));
                        contact.setName(cursor.getString(1));
                        // On every import the device's name and id replace what is stored for a
                        // known number.
                        contactDao.save(contact);
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    public void updateContacts() {
        init();
        // The broadcast follows the import so that screens reload with the new data.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constants.ACTION_CONTACT_REFRESH));
    }

    /**
     * The contact of a number in any format; an unknown number becomes a new stored contact.
     */
    public Contact getContact(String phone) {
        String internationalPhone = Utils.getInternationalPhone(context, phone);
        Contact contact = contactDao.findOneByProperty("phone", internationalPhone);
        // For an empty international number the new contact is returned without being stored, so
        // callers get a contact with an empty phone.
        if (contact == null) {
            contact = new Contact();
            contact.setPhone(internationalPhone);
            if (Utils.isNotEmpty(internationalPhone)) {
                contactDao.save(contact);
            }
        }
        return contact;
    }

    public Contact getContactByEmail(String email) {
        Contact contact = contactDao.findOneByProperty("email", email);
        // An unknown address gives a new contact that is not stored.
        if (contact == null) {
            contact = new Contact();
            contact.setEmail(email);
        }
        return contact;
    }

    /**
     * The contact of a device contact id; one not imported yet is made from the device's name.
     */
    public Contact getContactByNativeId(String id) {
        // An id that is not a number throws NumberFormatException here.
        Long nativeId = Long.valueOf(id);
        Contact contact = contactDao.findOneByProperty(Contact.NATIVE_ID, nativeId);
        // A contact built here from the device's name is returned without being stored.
        if (contact == null) {
            contact = new Contact();
            contact.setNativeId(nativeId);
            Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[] { ContactsContract.Contacts.DISPLAY_NAME }, ContactsContract.Contacts._ID + "=?", new String[] { id }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contact.setName(cursor.getString(0));
                }
                cursor.close();
            }
        }
        return contact;
    }

    /**
     * The most frequent callers first (left out while collapsed), then every contact that is not
     * hidden, sorted.
     */
    public List<Contact> findContactsWithMostFrequentContacts(String filter, boolean collapsed) {
        List<Contact> result = new ArrayList<Contact>();
        if (!collapsed) {
            result.addAll(contactDao.findMostFrequentContacts(filter));
        }
        List<Contact> contacts = contactDao.findExclusiveByFilter(filter);
        // Only the second list is sorted, by Contact's natural order; the frequent callers keep
        // the order the DAO returns.
        Collections.sort(contacts);
        result.addAll(contacts);
        return result;
    }

    /**
     * One "task" dash counting the open tasks of all contacts, and one "call" dash counting the
     * unprocessed calls.
     */
    public List<Dash> getDashes() {
        List<Dash> dashes = new ArrayList<Dash>();
        int tasks = 0;
        for (Contact contact : contactDao.findContactsWithTasks(null)) {
            tasks += contact.getTasks();
        }
        // A dash appears only when its count is above zero, so the list is empty when nothing is
        // pending.
        if (tasks > 0) {
            dashes.add(new Dash("task", context.getResources().getColor(R.color.carrot), context.getString(R.string.tasks),
                    String.valueOf(tasks), 0, 0, 0));
        }
        long outgoing = 0;
        long missed = 0;
        long incoming = 0;
        for (ContactCallsQueryResult result : callDao.findUnprocessedContactCalls()) {
            outgoing += result.getOutgoing();
            missed += result.getMissed();
            incoming += result.getIncoming();
        }
        if (outgoing + missed + incoming > 0) {
            // The dash shows the total and keeps each part. For example, 2 outgoing, 3 missed and
            // 1 incoming show "6".
            dashes.add(new Dash("call", context.getResources().getColor(R.color.green_sea), context.getString(R.string.unprocessed_calls),
                    String.valueOf(outgoing + missed + incoming), outgoing, missed, incoming));
        }
        return dashes;
    }
}
