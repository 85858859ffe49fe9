/*
 * Persists a user in the User_v2 table with a name, an account string and a native id, plus an
 * unstored most-frequent flag. It follows Contact's conventions: display text prefers the name and
 * falls back to the account, equality and hashCode use only the inherited id, and compareTo sorts
 * named users first by upper-cased name and then by account. fromContact builds an unsaved user
 * from a Contact, using the contact's email as the account.
 */
package sytazo.whoscalling.model;

import sytazo.whoscalling.utils.Utils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "User_v2")
public class Contact2 extends Parent implements Comparable<Contact2> {
    private static final long serialVersionUID = 1601295216654905653L;
    public static final String TAG = Contact2.class.getSimpleName();
    public static final String NAME = "name";
    public static final String ACCOUNT = "account";

    @DatabaseField
    private String name;
    @DatabaseField
    private String account;
    @DatabaseField
    private Long nativeId;

    private boolean mostFrequent;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getNativeId() {
        return nativeId;
    }

    public void setNativeId(Long nativeId) {
        this.nativeId = nativeId;
    }

    /**
     * Returns the account whenever the name is empty, whatever the account holds, so isValid is
     * false only when both are empty.
     */
    public String getNameOrAccount() {
        return Utils.isNotEmpty(name) ? name : account;
    }

    /**
     * Compares ids, as hashCode hashes the id; an unsaved user equals no other.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null && obj instanceof Contact2) {
            Contact2 user = (Contact2) obj;
            result = id != null && id.equals(user.getId());
        }
        return result;
    }

    @Override
    public int hashCode() {
        int hashCode = 17;
        if (id != null) {
            hashCode = 31 * hashCode + id.hashCode();
        }
        return hashCode;
    }

    public boolean isValid() {
        return Utils.isNotEmpty(getNameOrAccount());
    }

    /**
     * Example: a named user "carol" sorts before an unnamed user with account "a@x" (-1). Two
     * unnamed users with accounts "a@x" and "b@x" compare "A@X" with "B@X". Users with no name and
     * no account compare as 0.
     */
    @Override
    public int compareTo(Contact2 another) {
        int result = 0;
        String anotherName = another.getName();
        if (Utils.isNotEmpty(name) && Utils.isNotEmpty(anotherName)) {
            result = name.toUpperCase().compareTo(anotherName.toUpperCase());
        } else if (Utils.isNotEmpty(name)) {
            result = -1;
        } else if (Utils.isNotEmpty(anotherName)) {
            result = 1;
        } else {
            String anotherAccount = another.getAccount();
            if (Utils.isNotEmpty(account) && Utils.isNotEmpty(anotherAccount)) {
                result = account.toUpperCase().compareTo(anotherAccount.toUpperCase());
            } else if (Utils.isNotEmpty(account)) {
                result = -1;
            } else if (Utils.isNotEmpty(anotherAccount)) {
                result = 1;
            }
        }
        return result;
    }

    /**
     * The account is a subtitle only when the name is the title.
     */
    public String getSubtitle() {
        boolean result = Utils.isNotEmpty(name) && Utils.isNotEmpty(account);
        return result ? account : null;
    }

    /**
     * The new user has no id, so equals matches it to no other user until it is saved; the
     * contact's phone is not carried over.
     */
    public static Contact2 fromContact(Contact contact) {
        Contact2 user = new Contact2();
        user.setName(contact.getName());
        user.setAccount(contact.getEmail());
        user.setNativeId(contact.getNativeId());
        return user;
    }

    public boolean hasAccount() {
        return Utils.isNotEmpty(account);
    }

    public void setMostFrequent(boolean mostFrequent) {
        this.mostFrequent = mostFrequent;
    }

    public boolean isMostFrequent() {
        return mostFrequent;
    }
}
