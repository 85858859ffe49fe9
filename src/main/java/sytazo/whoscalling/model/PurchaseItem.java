/*
 * Stores a purchase record (sku, token, application, user) in a local ORMLite table and copies it
 * to and from the WhosCallingPurchase type of the generated remote API client. The two static
 * converters mirror each other: each builds a fresh object and copies the same four strings. A
 * round trip therefore keeps all field values, and a field added on one side must be added to both
 * converters.
 */
package sytazo.whoscalling.model;

import com.appspot.sytazo_whoscalling_v2.whosCalling.model.WhosCallingPurchase;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "PurchaseItem_v2")
public class PurchaseItem extends Parent {

    public static final String TAG = PurchaseItem.class.getSimpleName();

    /**
     * Matches the column name ORMLite takes from the token field, for lookups by token.
     */
    public static final String TOKEN = "token";

    private static final long serialVersionUID = 1344885042465012627L;

    @DatabaseField
    private String sku;

    @DatabaseField
    private String token;

    @DatabaseField
    private String application;

    @DatabaseField
    private String user;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Copies field by field into a new WhosCallingPurchase. A null purchaseItem throws
     * NullPointerException.
     */
    public static WhosCallingPurchase fromPurchaseItem(PurchaseItem purchaseItem) {
        WhosCallingPurchase purchase = new WhosCallingPurchase();
        String sku = purchaseItem.getSku();
        purchase.setSku(sku);
        String token = purchaseItem.getToken();
        purchase.setToken(token);
        String user = purchaseItem.getUser();
        purchase.setUser(user);
        String appplication = purchaseItem.getApplication();
        purchase.setApplication(appplication);
        return purchase;
    }

    /**
     * Reverse of fromPurchaseItem. The result is a new object, and nothing here writes it to the
     * database.
     */
    public static PurchaseItem fromPurchase(WhosCallingPurchase purchase) {

        PurchaseItem purchaseItem = new PurchaseItem();

        String sku = purchase.getSku();
        purchaseItem.setSku(sku);
        String token = purchase.getToken();
        purchaseItem.setToken(token);
        String user = purchase.getUser();
        purchaseItem.setUser(user);
        String appplication = purchase.getApplication();
        purchaseItem.setApplication(appplication);

        return purchaseItem;
    }
}
