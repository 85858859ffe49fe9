/*
 * Persists a named contact group in the Group_v2 table with a type code; isProtected reports
 * TYPE_ALL groups as protected. Equality and hashCode use only the inherited id. toString yields
 * the name for display, and matchesFilter and getFirstLetter serve list filtering and the letter
 * shown for a group.
 */
package sytazo.whoscalling.model;

import sytazo.whoscalling.utils.Utils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Group_v2")
public class Group extends Parent {
    public static final String TAG = Group.class.getSimpleName();
    private static final long serialVersionUID = 4930362642705063543L;
    public static final int ALL = 1;
    public static final String NAME = "name";
    public static final String TYPE = "type";

    /**
     * TYPE_CUSTOM is 0, the int default, so a group whose type is never set counts as custom and
     * isProtected returns false for it.
     */
    public static final int TYPE_CUSTOM = 0;
    public static final int TYPE_ALL = 1;

    @DatabaseField
    private String name;
    @DatabaseField
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Equality is by id, as is hashCode; an unsaved group equals no other.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null && obj instanceof Group) {
            Group group = (Group) obj;
            result = id != null && id.equals(group.getId());
        }
        return result;
    }

    public boolean isProtected() {
        return type == TYPE_ALL;
    }

    @Override
    public int hashCode() {
        int hashCode = 17;
        if (id != null) {
            hashCode = 31 * hashCode + id.hashCode();
        }
        return hashCode;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns null when the name is empty; otherwise the name's upper-cased first character.
     */
    public String getFirstLetter() {
        String letter = null;
        if (Utils.isNotEmpty(name)) {
            letter = name.substring(0, 1);
            letter = letter.toUpperCase();
        }
        return letter;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * An empty filter shows the group. Otherwise the filter, passed through Utils.removeAccent and
     * lower-cased, must occur in the name normalized the same way.
     */
    public boolean matchesFilter(String filter) {
        boolean show = true;
        if (!Utils.isEmpty(filter)) {
            filter = Utils.removeAccent(filter).toLowerCase();
            show = Utils.removeAccent(name).toLowerCase().contains(filter);
        }
        return show;
    }
}
