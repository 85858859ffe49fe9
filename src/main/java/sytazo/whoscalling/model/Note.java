/*
 * Persists a note or label attached to a Contact in the Note_v2 table, with text, a rating, a
 * visibility state, an error code and a type code. The users column holds the emails of the
 * contacts the note is shared with as one string, each email followed by Constants.DELIMITER_USER.
 * setUsers(List) builds that string, remove drops one entry, and isShared tests whether it is
 * non-empty. The unstored selected and shareables fields hold editing state, and sameState and
 * sameShareables compare an edited note with the note it came from.
 */
package sytazo.whoscalling.model;

import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "Note_v2")
public class Note extends Parent {
    public static final int STATE_PRIVATE = 0;
    public static final int STATE_PUBLIC = 1;
    public static final int STATE_SHARED = 2;
    /**
     * Codes for the error column; NO_ERROR is 0, the int default, so a new note starts at
     * NO_ERROR.
     */
    public static final int NO_ERROR = 0;
    public static final int ERROR_SAVE = 1;
    public static final int ERROR_DELETE = 2;
    public static final int TYPE_NOTE = 0;
    public static final int TYPE_LABEL = 1;
    public static final int NOTE_RATING = 0;
    private static final long serialVersionUID = 4530934022114563195L;
    public static final String CONTACT = "contact_id";
    public static final String TEXT = "text";
    public static final String RATING = "rating";
    public static final String ERROR = "error";
    public static final String TYPE = "type";

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Contact contact;
    @DatabaseField
    private String text;
    @DatabaseField
    private int rating;
    @DatabaseField
    private int state;
    @DatabaseField
    private String users;
    @DatabaseField
    private int error;
    @DatabaseField
    private int type;

    /**
     * Not persisted; these fields hold editing state only.
     */
    private boolean selected;
    private ArrayList<Object> shareables;

    public Note() {
    }

    /**
     * A note built from text alone is marked TYPE_LABEL; the no-argument constructor, which
     * ORMLite uses to build loaded rows, leaves type at TYPE_NOTE (0).
     */
    public Note(String text) {
        this.text = text;
        this.type = TYPE_LABEL;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return getText();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getRating() {
        return rating;
    }

    public boolean isValid() {
        return Utils.isNotEmpty(text);
    }

    /**
     * Compares text and rating only; id, contact, state and users are ignored, so notes with the
     * same text and rating on different contacts are equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null && obj instanceof Note) {
            Note note = (Note) obj;
            if (text.equals(note.getText()) && rating == note.getRating()) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Uses the same text and rating as equals. Example: rating 2 gives (17*31 +
     * text.hashCode())*31 + 2.
     */
    @Override
    public int hashCode() {
        int hashCode = 17;
        hashCode = 31 * hashCode + text.hashCode();
        hashCode *= 31;
        return hashCode + rating;
    }

    /**
     * Every email, the last one included, is followed by the delimiter, so a non-empty result
     * always ends with it; an empty list stores an empty string.
     */
    public void setUsers(List<Contact> users) {
        StringBuilder builder = new StringBuilder();
        for (Contact user : users) {
            builder.append(user.getEmail()).append(Constants.DELIMITER_USER);
        }
        setUsers(builder.toString());
    }

    /**
     * Removes every whole "email~" entry; "b@x~" does not match inside "ab@x~".
     */
    public Note remove(Contact user) {
        // Putting the delimiter in front of the stored string encloses the first entry on both
        // sides too, so every entry can match the enclosed account.
        String account = Constants.DELIMITER_USER + user.getEmail() + Constants.DELIMITER_USER;
        if (getUsers() != null && (Constants.DELIMITER_USER + getUsers()).contains(account)) {
            // Replacing with one delimiter keeps the neighbouring entries apart, and substring(1)
            // drops the prefix added above. Example with a one-character delimiter D: users "aDbD"
            // becomes "DaDbD", removing b matches "DbD" and leaves "DaD", and the result is "aD".
            setUsers((Constants.DELIMITER_USER + getUsers()).replace(account, Constants.DELIMITER_USER).substring(1));
        }
        return this;
    }

    public boolean isShared() {
        return Utils.isNotEmpty(users);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Stores a copy, so later changes to the caller's list do not reach this note.
     */
    public void setShareables(ArrayList<Object> shareables) {
        this.shareables = new ArrayList<>(shareables);
    }

    /**
     * Creates an empty list on first use, so after this call shareables is non-null.
     */
    public ArrayList<Object> getShareables() {
        if (shareables == null) {
            shareables = new ArrayList<>();
        }
        return shareables;
    }

    public boolean sameState(Note originalNote) {
        return state == originalNote.getState();
    }

    /**
     * True when both lists are non-empty and equal, or both are empty; one empty and one non-empty
     * gives false. getShareables on the original replaces a null list with an empty one before any
     * comparison.
     */
    public boolean sameShareables(Note originalNote) {
        boolean result = false;
        ArrayList<Object> originalShareables = originalNote.getShareables();
        if (shareables != null && !shareables.isEmpty() && originalShareables != null && !originalShareables.isEmpty()) {
            result = shareables.equals(originalShareables);
        } else if (shareables != null && shareables.isEmpty()
                && originalShareables != null && originalShareables.isEmpty()) {
            result = true;
        } else if (shareables == null && originalShareables == null) {
            result = true;
        }
        return result;
    }
}
