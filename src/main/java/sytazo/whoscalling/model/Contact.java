/*
 * Persists a contact in the Contact_v2 table with its name, email, phone, native id, notification
 * switches, blocked and pinned flags and a share-tasks code. It also carries unstored counters and
 * flags (tasks, notes, call counts, last call, rating result, most-frequent, exclusive) that
 * callers fill in for display. Display text comes from fallback chains that prefer the name, then
 * email or phone, and return null when every candidate is empty. Equality and hashCode depend only
 * on the inherited id, while compareTo orders by name and then phone, ignoring case. The two
 * intent builders pack the contact's identity into a Metadata JSON extra for a task screen.
 */
package sytazo.whoscalling.model;

import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.content.Intent;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Contact_v2")
public class Contact extends Parent implements Comparable<Contact> {
    private static final long serialVersionUID = -5812729374864730138L;
    public static final String TAG = Contact.class.getSimpleName();
    /**
     * Column names for query builders; each matches its field name, which ORMLite uses as the
     * default column name.
     */
    public static final String NAME = "name";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";
    public static final String NATIVE_ID = "nativeId";

    /**
     * Codes stored in shareTasks. SHARE_YES is 0, the default of an int field, so a contact never
     * given a code reads as SHARE_YES.
     */
    public static final int SHARE_YES = 0;
    public static final int SHARE_NO = 1;
    public static final int SHARE_ALLWAYS = 2;
    public static final int SHARE_NEVER = 3;

    @DatabaseField
    private String name;
    @DatabaseField
    private String email;
    @DatabaseField
    private String phone;
    @DatabaseField
    private Long nativeId;
    /**
     * All four switches start true, so a new contact is notified of every call type until one is
     * turned off; Call.shouldNotify reads them.
     */
    @DatabaseField
    private boolean notificationAll = true;
    @DatabaseField
    private boolean notificationIncoming = true;
    @DatabaseField
    private boolean notificationOutgoing = true;
    @DatabaseField
    private boolean notificationMissed = true;
    @DatabaseField
    private boolean blocked;
    @DatabaseField
    private int shareTasks;
    @DatabaseField
    private boolean pinned;

    private boolean mostFrequent;
    private boolean exclusive;

    private int tasks;
    private int notes;
    private long incoming;
    private long outgoing;
    private long missed;
    private Call lastCall;

    private RatingResult ratingResult;

    public int getNotes() {
        return notes;
    }

    public void setNotes(int notes) {
        this.notes = notes;
    }

    public RatingResult getRatingResult() {
        return ratingResult;
    }

    public void setRatingResult(RatingResult ratingResult) {
        this.ratingResult = ratingResult;
    }

    public long getIncoming() {
        return incoming;
    }

    public void setIncoming(long incoming) {
        this.incoming = incoming;
    }

    public long getOutgoing() {
        return outgoing;
    }

    public void setOutgoing(long outgoing) {
        this.outgoing = outgoing;
    }

    public long getMissed() {
        return missed;
    }

    public void setMissed(long missed) {
        this.missed = missed;
    }

    public Call getLastCall() {
        return lastCall;
    }

    public void setLastCall(Call lastCall) {
        this.lastCall = lastCall;
    }

    public int getShareTasks() {
        return shareTasks;
    }

    public void setShareTasks(int shareTasks) {
        this.shareTasks = shareTasks;
    }

    public int getTasks() {
        return tasks;
    }

    public void setTasks(int tasks) {
        this.tasks = tasks;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Long getNativeId() {
        return nativeId;
    }

    public void setNativeId(Long nativeId) {
        this.nativeId = nativeId;
    }

    public boolean isNotificationAll() {
        return notificationAll;
    }

    public void setNotificationAll(boolean notificationAll) {
        this.notificationAll = notificationAll;
    }

    public void setNotificationIncoming(boolean notificationIncoming) {
        this.notificationIncoming = notificationIncoming;
    }

    public void setNotificationOutgoing(boolean notificationOutgoing) {
        this.notificationOutgoing = notificationOutgoing;
    }

    public void setNotificationMissed(boolean notificationMissed) {
        this.notificationMissed = notificationMissed;
    }

    public boolean isNotificationIncoming() {
        return notificationIncoming;
    }

    public boolean isNotificationOutgoing() {
        return notificationOutgoing;
    }

    public boolean isNotificationMissed() {
        return notificationMissed;
    }

    /**
     * Name wins over phone; returns null when both are empty, which makes isValid false.
     */
    public String getNameOrPhone() {
        if (Utils.isNotEmpty(name)) {
            return name;
        } else if (Utils.isNotEmpty(phone)) {
            return phone;
        }
        return null;
    }

    public boolean isValid() {
        return Utils.isNotEmpty(getNameOrPhone());
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Contacts with a name sort before those without. Two named contacts compare by upper-cased
     * name, and only when neither has a name does the phone decide in the same way. Example: "bob"
     * against "Alice" compares "BOB" with "ALICE" and returns a positive value, so Alice comes
     * first. Two contacts with neither name nor phone compare as 0.
     */
    @Override
    public int compareTo(Contact another) {
        int result = 0;
        String anotherName = another.getName();
        if (Utils.isNotEmpty(name) && Utils.isNotEmpty(anotherName)) {
            result = name.toUpperCase().compareTo(anotherName.toUpperCase());
        } else if (Utils.isNotEmpty(name)) {
            result = -1;
        } else if (Utils.isNotEmpty(anotherName)) {
            result = 1;
        } else {
            String anotherAccount = another.getPhone();
            if (Utils.isNotEmpty(phone) && Utils.isNotEmpty(anotherAccount)) {
                result = phone.toUpperCase().compareTo(anotherAccount.toUpperCase());
            } else if (Utils.isNotEmpty(phone)) {
                result = -1;
            } else if (Utils.isNotEmpty(anotherAccount)) {
                result = 1;
            }
        }
        return result;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    /**
     * The phone is a subtitle only when the name is the title; otherwise the phone is already the
     * title through getNameOrPhone, and null is returned.
     */
    public String getSubtitle() {
        boolean result = Utils.isNotEmpty(name) && Utils.isNotEmpty(phone);
        return result ? phone : null;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /**
     * Only the id is hashed, matching equals; every contact with a null id hashes to 17.
     */
    @Override
    public int hashCode() {
        int result = 17;
        if (id != null) {
            result = 31 * result + id.hashCode();
        }
        return result;
    }

    /**
     * Equal only when this contact has an id and it equals the other's; a contact with a null id
     * equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null && obj instanceof Contact) {
            if (id != null) {
                Contact contact = (Contact) obj;
                result = id.equals(contact.getId());
            }
        }
        return result;
    }

    /**
     * Prefixes the display text with "BLOCKED " for blocked contacts.
     */
    public String getBlockedNameOrPhone() {
        StringBuilder builder = new StringBuilder();
        if (blocked) {
            builder.append("BLOCKED ");
        }
        builder.append(getNameOrPhone());
        return builder.toString();
    }

    /**
     * An empty filter shows every contact. Otherwise the filter and each of name, phone and email
     * pass through Utils.removeAccent and are lower-cased, and a substring match in any one field
     * is enough.
     */
    public boolean matchesFilter(String filter) {
        boolean show = true;
        if (!Utils.isEmpty(filter)) {
            filter = Utils.removeAccent(filter).toLowerCase();
            show = Utils.removeAccent(name).toLowerCase().contains(filter)
                    || Utils.removeAccent(phone).toLowerCase().contains(filter)
                    || Utils.removeAccent(email).toLowerCase().contains(filter);
        }
        return show;
    }

    /**
     * The metadata extra is the Metadata JSON of this contact's display name, id, email and share
     * code. FLAG_ACTIVITY_NEW_TASK lets the intent start an activity from a context that is not an
     * activity.
     */
    public Intent getViewTasksIntent() {
        Intent intent = new Intent(Constants.ACTION_TASKS_VIEW);
        Metadata metadata = new Metadata();
        metadata.setContactName(getNameOrPhone());
        metadata.setContactId(getId());
        metadata.setContactEmail(getEmail());
        metadata.setShareTask(getShareTasks());
        intent.putExtra(Constants.EXTRA_METADATA, metadata.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Carries the same metadata as getViewTasksIntent but for ACTION_TASK_VIEW. CLEAR_TASK
     * together with NEW_TASK clears any existing task of the target activity before it starts.
     */
    public Intent getViewTaskIntent() {
        Intent intent = new Intent(Constants.ACTION_TASK_VIEW);
        Metadata metadata = new Metadata();
        metadata.setContactName(getNameOrPhone());
        metadata.setContactId(getId());
        metadata.setContactEmail(getEmail());
        metadata.setShareTask(getShareTasks());
        intent.putExtra(Constants.EXTRA_METADATA, metadata.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * && binds tighter than ||, so this is true for SHARE_NO whatever the email, and for SHARE_YES
     * only when an email is set; SHARE_ALLWAYS and SHARE_NEVER give false.
     */
    public boolean shoudDisplayShareDialog() {
        return Utils.isNotEmpty(email) && shareTasks == SHARE_YES
                || shareTasks == SHARE_NO;
    }

    public boolean hasEmail() {
        return Utils.isNotEmpty(email);
    }

    public void setMostFrequent(boolean mostFrequent) {
        this.mostFrequent = mostFrequent;
    }

    public boolean isMostFrequent() {
        return mostFrequent;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * Like getNameOrPhone but falls back to email; returns null when both are empty.
     */
    public String getNameOrEmail() {
        if (Utils.isNotEmpty(name)) {
            return name;
        } else if (Utils.isNotEmpty(email)) {
            return email;
        }
        return null;
    }

    /**
     * The email is a subtitle only under a name title, mirroring getSubtitle for the phone.
     */
    public String getEmailSubtitle() {
        boolean result = Utils.isNotEmpty(name) && Utils.isNotEmpty(email);
        return result ? email : null;
    }

    /**
     * Returns the upper-cased first character of the display text, e.g. "anna" gives "A"; null
     * when name and phone are both empty.
     */
    public String getFirstLetter() {
        String letter = null;
        String nameOrPhone = getNameOrPhone();
        if (Utils.isNotEmpty(nameOrPhone)) {
            letter = nameOrPhone.substring(0, 1);
            letter = letter.toUpperCase();
        }
        return letter;
    }

    /**
     * Tries name, then email, then phone; returns null when all three are empty.
     */
    public String getNameOrEmailOrPhone() {
        if (Utils.isNotEmpty(name)) {
            return name;
        } else if (Utils.isNotEmpty(email)) {
            return email;
        } else if (Utils.isNotEmpty(phone)) {
            return phone;
        }
        return null;
    }
}
