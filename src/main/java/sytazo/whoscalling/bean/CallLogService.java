/*
 * Reads the device call log through the ContentResolver. init imports the most recent calls into
 * the local database: each new normalised number gets a Contact, and each log entry gets a Call.
 * startProgress and stopProgress from ParentService wrap the import. getLastCall returns only the
 * newest log entry as an unread Call and does not save it; its contact comes from ContactService.
 * Both methods use resolveCallType to map platform call types and isNotPrivate to skip rows whose
 * number is -1 or -2.
 */
package sytazo.whoscalling.bean;

import sytazo.whoscalling.dao.CallDao;
import sytazo.whoscalling.dao.ContactDao;
import sytazo.whoscalling.model.Call;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.utils.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.util.Log;

import java.util.Date;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class CallLogService extends ParentService {

    private static final String TAG = CallLogService.class.getSimpleName();

    @Bean
    public ContactDao contactDao;
    @Bean
    public CallDao callDao;
    @Bean
    public ContactService contactService;

    public CallLogService(Context context) {
        super(context);
    }

    public void init() {
        long start = System.currentTimeMillis();

        startProgress();

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            // Newest first, so the cap below keeps the most recent calls.
            Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI,
                    new String[] { CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DURATION, CallLog.Calls.DATE },
                    null, null, CallLog.Calls.DATE + " DESC");

            if (cursor != null) {
                try {
                    boolean moveToNext = cursor.moveToNext();

                    int counter = 0;
                    while (moveToNext) {
                        String phone = cursor.getString(0);
                        int type = cursor.getInt(1);
                        // Duration is read as an int and widened to long, whereas getLastCall
                        // reads it with getLong.
                        long duration = cursor.getInt(2);
                        long created = cursor.getLong(3);
                        if (isNotPrivate(phone)) {
                            String formatedNumber = Utils.getInternationalPhone(context, phone);

                            // The lookup uses the normalised number, so every log row that shares
                            // it reuses one Contact; a missing contact is saved with only its
                            // phone set before the Call refers to it.
                            Contact contact = contactDao.findOneByProperty("phone", formatedNumber);

                            if (contact == null) {
                                contact = new Contact();
                                contact.setPhone(formatedNumber);
                                contactDao.save(contact);
                            }

                            Call call = new Call();
                            call.setCreated(new Date(created));
                            call.setDuration(duration);
                            call.setType(resolveCallType(type));
                            call.setContact(contact);
                            callDao.save(call);

                            counter++;
                        }

                        moveToNext = cursor.moveToNext();
                        // Only saved calls count, and the check runs after saving, so the import
                        // stops at 101 calls: after the 101st save the counter is 101, which
                        // exceeds 100. Skipped private rows never count toward the cap.
                        if (moveToNext && counter > 100) {
                            moveToNext = false;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        stopProgress();

        long stop = System.currentTimeMillis();
        Log.d(TAG, "init take " + ((stop - start) / 1000.0) + " seconds");
    }


    /**
     * Maps incoming, outgoing and missed platform types to Call constants; any other value becomes
     * TYPE_UNKNOWN.
     */
    private int resolveCallType(int rawType) {
        int type = Call.TYPE_UNKNOWN;
        switch (rawType) {
            case CallLog.Calls.INCOMING_TYPE:
                type = Call.TYPE_INCOMING;
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                type = Call.TYPE_OUTGOING;
                break;
            case CallLog.Calls.MISSED_TYPE:
                type = Call.TYPE_MISSED;
                break;
        }
        return type;
    }

    public void setCallDao(CallDao callDao) {
        this.callDao = callDao;
    }

    public void setContactDao(ContactDao contactDao) {
        this.contactDao = contactDao;
    }

    /**
     * Returns null when there is no resolver, both queries fail, the log is empty or the newest
     * number is private.
     */
    public Call getLastCall() {
        Call call = null;
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            // Reads the call log contact database just for the latest call.
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(CallLog.Calls.CONTENT_URI,
                        new String[] { CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.TYPE,
                                CallLog.Calls.DATE }, null, null, CallLog.Calls.DATE + " DESC ");
            } catch (Exception e) {
                // A failing first query is retried once with the same arguments; a second failure
                // is swallowed and leaves cursor null.
                try {
                    cursor = contentResolver.query(CallLog.Calls.CONTENT_URI,
                            new String[] { CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.TYPE,
                                    CallLog.Calls.DATE }, null, null, CallLog.Calls.DATE + " DESC ");
                } catch (Exception e1) {
                    // ignore
                }
            }
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {

                        // Column order here is number, duration, type, date, unlike init, so the
                        // indices for duration and type differ between the two methods.
                        String phone = cursor.getString(0);
                        long duration = cursor.getLong(1);
                        int type = cursor.getInt(2);
                        long created = cursor.getLong(3);

                        // Skip private or unknown numbers.
                        if (isNotPrivate(phone)) {
                            call = new Call();
                            call.setCreated(new Date(created));
                            call.setDuration(duration);
                            call.setType(resolveCallType(type));

                            // The contact comes from ContactService rather than contactDao, and
                            // this method does not save the call.
                            Contact contact = contactService.getContact(phone);
                            call.setContact(contact);
                            call.setState(Call.STATE_UNREAD);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return call;
    }

    /**
     * True for any number other than the strings -1 and -2, including null.
     */
    private boolean isNotPrivate(String phone) {
        return !("-1".equals(phone) || "-2".equals(phone));
    }
}
