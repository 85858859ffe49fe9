/*
 * Copies data from an older SQLite schema into the current ORMLite stores. Old user and
 * subscription rows set a preference flag, old contacts become Contact entities keyed by phone,
 * old labels become public label notes, and old notes become notes attached to the matching new
 * contact. Notes find their contact by the phone of the old contact row, which only resolves after
 * that contact has been saved, so contacts must be migrated first. A local broadcast announces
 * completion.
 */
package sytazo.whoscalling.dao;

import sytazo.whoscalling.bean.ParentService;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Note;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class OldDaoHelper extends ParentService {

    private static final String TAG = OldDaoHelper.class.getSimpleName();

    /**
     * Both DAOs come from the DaoHelper singleton, so the migration writes into the same stores as
     * the rest of the app.
     */
    private final NoteDao noteDao;

    private final ContactDao contactDao;

    public OldDaoHelper(Context context) {
        super(context);
        noteDao = DaoHelper.getInstance(context).getNoteDao();
        contactDao = DaoHelper.getInstance(context).getContactDao();
    }

    /**
     * Steps run in a fixed order between startProgress and stopProgress. Moving transformNotes
     * ahead of transformContacts would make its phone lookups find nothing and drop every note.
     */
    public void transformDatabase(SQLiteDatabase db) {

        startProgress();

        transformSubscription(db);

        transformContacts(db);

        transformLabels(db);

        transformNotes(db);

        transferDone();

        stopProgress();
    }

    /**
     * LocalBroadcastManager delivers ACTION_TRANSFORM_COMPLETED only to receivers registered in
     * this process.
     */
    private void transferDone() {
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(Constants.ACTION_TRANSFORM_COMPLETED));
    }

    /**
     * Finds the old user row by the phone stored under the "PHONE" preference and follows its
     * subscription_id to the subscription table. The "sharedModeOld" preference is set to true
     * only when subscriptionType is exactly "SUBSCRIBER"; any other outcome leaves it untouched.
     */
    private void transformSubscription(SQLiteDatabase db) {
        String phone = Utils.get(context, "PHONE", null);

        Cursor userCursor = db.query("user", new String[]{"subscription_id"},
                "phone=?", new String[]{String.valueOf(phone)}, null, null, null);

        if (userCursor != null) {
            if (userCursor.moveToFirst()) {
                Log.d(TAG, "user found");
                Long subscriptionId = userCursor.getLong(0);
                Log.d(TAG, "subscription id " + subscriptionId);
                if (subscriptionId != null) {
                    Cursor subscriptionCursor = db.query("subscription", new String[]{"subscriptionType"},
                            "id= " + subscriptionId, null, null, null, null);
                    if (subscriptionCursor != null) {
                        if (subscriptionCursor.moveToFirst()) {

                            String subscriptionType = subscriptionCursor.getString(0);

                            Log.d(TAG, "subscription type " + subscriptionType);

                            if (Utils.isNotEmpty(subscriptionType) && subscriptionType.equals("SUBSCRIBER")) {

                                Utils.save(context, "sharedModeOld", true);

                            }

                        }
                        subscriptionCursor.close();
                    }
                }
            }
            userCursor.close();
        }
    }


    /**
     * Each row of the old label table becomes a standalone public label note with no contact, so
     * duplicate rows give duplicate notes.
     */
    private void transformLabels(SQLiteDatabase db) {

        Cursor cursor = db.query("label", new String[]{"label"}, null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String text = cursor.getString(0);
                Note note = new Note();
                note.setText(text);
                note.setRating(getRating(text));
                note.setType(Note.TYPE_LABEL);
                note.setState(Note.STATE_PUBLIC);
                noteDao.save(note);
            }
            cursor.close();
        }
    }

    /**
     * Matches exact, case-sensitive text: "Family" gives 1, "Private" and "Bussiness" give 2, and
     * the five listed negative labels give 3. Any other non-empty text gives 5, so "family" in
     * lower case gives 5, while null or empty text keeps 3.
     */
    private int getRating(String text) {
        int rating = 3;

        if (Utils.isNotEmpty(text)) {
            if (text.equals("Scam")) {
                rating = 3;
            } else if (text.equals("Annoying")) {
                rating = 3;
            } else if (text.equals("Rude")) {
                rating = 3;
            } else if (text.equals("Telemarketing")) {
                rating = 3;
            } else if (text.equals("Ignore")) {
                rating = 3;
            } else if (text.equals("Family")) {
                rating = 1;
            } else if (text.equals("Private")) {
                rating = 2;
            } else if (text.equals("Bussiness")) {
                rating = 2;
            } else {
                rating = 5;
            }
        }
        return rating;
    }

    /**
     * Merges old contacts by phone: an existing contact with that phone is updated, otherwise a
     * new one is created. Rows with an empty phone are skipped.
     */
    private void transformContacts(SQLiteDatabase db) {
        Cursor cursor = db.query("contact",
                new String[]{"name", "phone", "nativeId", "hide", "disabled"}, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String phone = cursor.getString(1);
                if (Utils.isNotEmpty(phone)) {
                    Contact contact = contactDao.findOneByProperty("phone", phone);
                    if (contact == null) {
                        contact = new Contact();
                        contact.setPhone(phone);
                    }

                    String name = cursor.getString(0);
                    contact.setName(name);

                    Long nativeId = cursor.getLong(2);
                    contact.setNativeId(nativeId);

                    // A hidden contact has delete() called on it but is still passed to save
                    // below.
                    boolean hide = cursor.getInt(3) > 0;
                    if (hide) {
                        contact.delete();
                    }

                    // Only a set disabled flag changes notifications; otherwise an existing
                    // contact keeps its setting.
                    boolean disabeled = cursor.getInt(4) > 0;
                    if (disabeled) {
                        contact.setNotificationAll(false);
                    }

                    contactDao.save(contact);
                }
            }
            cursor.close();
        }
    }

    /**
     * Each old note is linked to the new contact resolved from its contact_id, and notes whose
     * contact cannot be resolved are dropped. A positive label column marks the note as a label;
     * otherwise its type stays as a new Note leaves it.
     */
    private void transformNotes(SQLiteDatabase db) {

        Cursor cursor = db.query("note", new String[]{"note", "label", "contact_id"}, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {

                Log.d(TAG, "notes " + cursor.getCount());

                String text = cursor.getString(0);
                boolean label = cursor.getInt(1) > 0;
                long contactId = cursor.getLong(2);
                Contact contact = getContactByNativeId(db, contactId);
                if (contact != null) {
                    Note note = new Note();
                    note.setText(text);
                    note.setContact(contact);
                    note.setRating(getRating(text));
                    if (label) {
                        note.setType(Note.TYPE_LABEL);
                        noteDao.save(note);
                    } else {
                        Log.d(TAG, "not label");
                        noteDao.save(note);
                    }
                }

            }
            cursor.close();
        }
    }

    /**
     * Reads the phone of the old contact row whose id equals contactId and returns the new contact
     * with that phone. Returns null when the row, its phone or the new contact is missing.
     */
    private Contact getContactByNativeId(SQLiteDatabase db, long contactId) {
        Contact contact = null;

        Cursor cursor = db.query("contact", new String[]{"phone"}, "id= " + contactId, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Log.d(TAG, "contact found");
                String phone = cursor.getString(0);

                Log.d(TAG, "phone " + phone);

                if (Utils.isNotEmpty(phone)) {
                    contact = contactDao.findOneByProperty("phone", phone);
                }
            }
            cursor.close();
        }

        return contact;
    }


}
