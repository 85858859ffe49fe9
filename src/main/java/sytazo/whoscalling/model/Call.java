/*
 * Persists one logged phone call in the Call_v2 table through ORMLite annotations, holding its
 * duration, a type code, a state code and a foreign link to its Contact. Because of
 * foreignAutoRefresh, ORMLite loads that Contact along with the call. Each decision method reads
 * through that Contact: shouldNotify combines the contact's master notification switch with the
 * switch for the call's type, shouldCreateLog requires a non-deleted contact, and isUpdated checks
 * for an updated date. getTypeString maps the type code to an Android string resource id.
 */
package sytazo.whoscalling.model;

import sytazo.whoscalling.R;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "Call_v2")
public class Call extends Parent {
    private static final long serialVersionUID = 3370919571293288281L;
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_INCOMING = 1;
    public static final int TYPE_OUTGOING = 2;
    public static final int TYPE_MISSED = 3;

    public static final int STATE_NORMAL = 0;
    public static final int STATE_UNREAD = 3;

    /**
     * Column names for query builders; contact_id is the default column name ORMLite gives the
     * foreign contact field.
     */
    public static final String CONTACT = "contact_id";
    public static final String TYPE = "type";
    public static final String STATE = "state";

    @DatabaseField
    private Long duration;
    @DatabaseField
    private int type;
    @DatabaseField
    private int state;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Contact contact;

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Notifies only when a contact is present, not deleted and has notificationAll on; then the
     * switch for this call's type decides. Example: an incoming call for a contact with
     * notificationAll true and notificationIncoming false gives false. TYPE_UNKNOWN or any other
     * code skips every case and stays false.
     */
    public boolean shouldNotify() {
        boolean result = false;
        if (contact != null && !contact.isDeleted()) {
            boolean notificationAll = contact.isNotificationAll();
            if (notificationAll) {
                switch (type) {
                    case TYPE_INCOMING:
                        result = contact.isNotificationIncoming();
                        break;
                    case TYPE_OUTGOING:
                        result = contact.isNotificationOutgoing();
                        break;
                    case TYPE_MISSED:
                        result = contact.isNotificationMissed();
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Returns a resource id, not text; codes outside the three known types give R.string.unknown.
     */
    public int getTypeString() {
        int result = R.string.unknown;
        switch (type) {
            case TYPE_INCOMING:
                result = R.string.incoming_call;
                break;
            case TYPE_OUTGOING:
                result = R.string.outgoing_call;
                break;
            case TYPE_MISSED:
                result = R.string.missed_call;
                break;
        }
        return result;
    }

    /**
     * True only for a present, non-deleted contact; a null contact gives false.
     */
    public boolean shouldCreateLog() {
        boolean result = false;
        if (contact != null) {
            if (!contact.isDeleted()) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Only checks that the linked contact's updated date is non-null; the date itself is never
     * compared.
     */
    public boolean isUpdated() {
        if (contact != null) {
            Date updated = contact.getUpdated();
            if (updated != null) {
                return true;
            }
        }
        return false;
    }
}
