package sytazo.whoscalling.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

/**
 * Base entity of every table: a generated id and the created, updated and deleted times, stored as
 * milliseconds so raw SQL can compare them. A deleted row is kept and only marked.
 */
public class Parent implements Serializable {
    /**
     * Changing this breaks reading instances serialized earlier.
     */
    private static final long serialVersionUID = 7210839417305417742L;

    /**
     * Null until the row is first saved.
     */
    @DatabaseField(generatedId = true)
    protected Long id;
    /**
     * Set when the object is constructed, not when it is saved.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    protected Date created = new Date();
    /**
     * Null unless set elsewhere; this class has no setter for it.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    protected Date updated;
    @DatabaseField(dataType = DataType.DATE_LONG)
    protected Date deleted;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getUpdated() {
        return updated;
    }

    public Date getDeleted() {
        return deleted;
    }

    public void setDeleted(Date deleted) {
        this.deleted = deleted;
    }

    /**
     * Marks the row deleted; the caller saves it.
     */
    public void delete() {
        // Soft delete: the row stays and records the time of this call.
        deleted = new Date();
    }

    public boolean isDeleted() {
        return deleted != null;
    }
}
