package sytazo.whoscalling.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A web lookup address in which "#PHONE" stands for the number; the "protected" one cannot be
 * removed.
 */
@DatabaseTable(tableName = "UrlTemplate_v2")
public class UrlTemplate extends Parent {
    private static final long serialVersionUID = 5147389203815460193L;

    @DatabaseField
    private String url;
    /**
     * Only the value "protected" is checked here.
     */
    @DatabaseField
    private String type;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isProtected() {
        // Putting the constant first makes a null type simply not protected.
        return "protected".equals(type);
    }
}
