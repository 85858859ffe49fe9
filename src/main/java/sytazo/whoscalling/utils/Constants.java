/*
 * Gathers shared constants: package names, intent action strings, extra and preference key
 * strings, request codes, subscription identifiers and a logging switch. The class holds no state
 * and has no methods, and every field is public static final. Each String or primitive field is a
 * constant expression, so Java copies its value into every class that reads it. A changed value
 * therefore takes effect in those readers only once they are recompiled.
 */
package sytazo.whoscalling.utils;

public class Constants {

    /**
     * Each value is a bare package name; the action strings below that start with sytazo.tt or
     * sytazo.whoscalling repeat these two as literal text rather than building on these fields.
     */
    public static final String TASKS_TOGETHER_PACKAGE = "sytazo.tt";
    public static final String MESSAGES_PACKAGE = "sytazo.messages";
    public static final String WHOSCALLING_PACKAGE = "sytazo.whoscalling";

    /**
     * The request codes here and below (31, 32, 41, 42, 68, 123) are all distinct from one
     * another, and each fits in the 16 bits Android accepts for activity request codes.
     */
    public static final int REQUEST_TASK = 32;
    public static final int POST_ACTION_RETRY = 123;
    public static final int POSITION_CALLS = 0;
    public static final int POSITION_NEUTRAL = 1;
    public static final int WCP_VERSION_REQUIRED = 6;
    public static final int TT_VERSION_REQUIRED = 47;
    public static final int REQUEST_PICK_CONTACT = 31;
    /**
     * The actions from here to ACTION_MARK_AS_PROCESSED share the sytazo.whoscalling prefix,
     * except that ACTION_SHOP_OPEN sits under .iap instead of .action; any component matching
     * these must use the exact text.
     */
    public static final String ACTION_REGISTRATION_FAIL = "sytazo.whoscalling.action.REGISTRATION_FAIL";
    public static final String ACTION_REGISTRATION_SUCCESS = "sytazo.whoscalling.action.REGISTRATION_SUCCESS";
    public static final String ACTION_REGISTRATION_START = "sytazo.whoscalling.action.REGISTRATION_START";
    public static final String ACTION_TASK_REFRESH = "sytazo.whoscalling.action.TASK_REFRESH";
    public static final String ACTION_NOTE_REFRESH = "sytazo.whoscalling.action.NOTE_REFRESH";
    public static final String ACTION_CONTACT_REFRESH = "sytazo.whoscalling.action.CONTACT_REFRESH";
    public static final String ACTION_CALL_REFRESH = "sytazo.whoscalling.action.CALL_REFRESH";
    public static final String ACTION_NAME_SUCCESS = "sytazo.whoscalling.action.NAME_SUCCESS";
    public static final String ACTION_NAME_FAIL = "sytazo.whoscalling.action.NAME_FAIL";
    public static final String ACTION_SETTINGS = "sytazo.whoscalling.action.ACTION_SETTINGS";
    public static final String ACTION_TRANSFORM_COMPLETED = "sytazo.whoscalling.action.TRANSFORM_COMPLETED";
    public static final String ACTION_SHOP_OPEN = "sytazo.whoscalling.iap.SHOP";
    public static final String ACTION_MARK_AS_PROCESSED = "sytazo.whoscalling.action.ACTION_MARK_AS_PROCESSED";
    /**
     * These actions use the sytazo.tt.action prefix, which matches TASKS_TOGETHER_PACKAGE rather
     * than this app's own package.
     */
    public static final String ACTION_TASKS_VIEW = "sytazo.tt.action.ACTION_TASKS_VIEW";
    public static final String ACTION_TASK_VIEW = "sytazo.tt.action.ACTION_TASK_VIEW";
    public static final String ACTION_TASK_UPDATE = "sytazo.tt.action.ACTION_TASK_UPDATE";
    public static final String ACTION_TASK_DELETE = "sytazo.tt.action.ACTION_TASK_DELETE";
    public static final String ACTION_ERROR = "sytazo.tt.action.ACTION_ERROR";
    public static final String ACTION_SHOP_UPDATE = "sytazo.tt.action.ACTION_SHOP_UPDATE";
    public static final String BASE_64_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    public static final int REQUEST_SELECT_LABEL = 41;
    /**
     * Unlike the other actions, this value is a plain word with no package prefix.
     */
    public static final String ACTION_FILTER = "cancelFilter";
    public static final String EXTRA_FILTER = "filter";
    public static final String EXTRA_URL = "extraUrl";
    public static final int REQUEST_SHARE_NOTE = 42;
    public static final String EXTRA_NOTE = "note";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_PHONE = "phone";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_COMPLETED = "completed";
    public static final String EXTRA_TITLE = "title";
    public static final String CONTACT_LABELS = "contactLabels";
    public static final String ORIGINAL_CONTACT_LABELS = "originalContactLabels";
    public static final String PURCHASED_ITEM = "purchasedItem";

    public static final String CONTACT_SETTINGS = "contactSettings";
    public static final String HASH_RECEIVED = "hashReceived";
    public static final String REGISTERED = "registered";
    public static final String LAST_TIME_CHECK = "lastTimeCheck";
    public static final String SHOP_LEARNED = "subscriptionLearend";

    public static final String SUBSCRIPTION = "subscriptionSku";
    public static final String RUNNING = "running";
    public static final String MESSAGES_NEWS = "messgesNews";
    public static final String SELECTED_SHAREABLES = "selectedShareables";
    public static final String SELECTED_LABELS = "selectedLabels";
    public static final String DELIMITER_USER = "~";

    public static final String CONTACT_OPTIONS = "contactOptions";
    public static final String ERROR = "error";
    public static final int NOTIFICATION_UNREAD = 0x20;
    public static final String NOTIFICATION_ALL = "notificationAll";
    public static final String NOTIFICATION_MISSED = "notificationMissed";
    public static final String NOTIFICATION_INCOMING = "notificationIncoming";
    public static final String NOTIFICATION_OUTGOING = "notificationOutgoing";
    public static final String REMOVE_TEMPLATE = "removeTemplate";
    /**
     * Contains the same #PHONE token that PHONE_VARIABLE holds; replacing that token with a number
     * such as 5551234 would give a search URL ending in q=5551234.
     */
    public static final String DEFAULT_URL = "http://www.google.com/search?q=#PHONE";
    public static final String TEMPLATE_ID = "templateId";
    public static final String ACCOUNT_ID = "accountId";
    public static final String CALL_TIME = "callTime";
    public static final String SHARED_MODE_OLD = "sharedModeOld";
    public static final String DEVICE_PHONE = "devicePhone";
    /**
     * Begins with a slash and has none at the end, so joined after a base directory such as
     * /sdcard it gives /sdcard/Sytazo/WC/database.
     */
    public static final String DATABASE_FOLDER = "/Sytazo/WC/database";

    public static final String METADATA = "metadata";
    public static final String OLD_TIME = "oldTime";
    public static final String OLD_SHOWN = "oldShown";
    public static final String SUBSCRIBER_NAME = "subscriberName";

    /**
     * Must stay identical to the token inside DEFAULT_URL; if the two differ, substituting this
     * token leaves the default template unchanged.
     */
    public static final String PHONE_VARIABLE = "#PHONE";
    public static final String URL_HISTORY = "urlHistory";
    public static final String TEMPLATE_POSITION = "templatePosition";
    public static final String URL_TEMPLATE = "urlTemplate";
    /**
     * Has the same text as METADATA, so both name one key wherever they are used in the same
     * bundle or preferences.
     */
    public static final String EXTRA_METADATA = "metadata";


    public static final String SHARED_MODE_YEARLY = "shared_mode_yearly_1";
    public static final String SHARED_MODE_MONTHLY = "shared_mode_monthly_1";
    public static final String SHARED_MODE_YEARLY_FREE = "users_yearly_free";
    public static final String SHARED_MODE_MONTHLY_OLD = "users_monthly_1";
    public static final String SHARED_MODE_MONTHLY_FREE = "users_monthly_free";
    public static final int REQUEST_SHOP = 68;
    /**
     * Declared as a boxed Integer, not an int, so it is not a constant expression: readers fetch
     * it at run time, and comparing it with an int unboxes it.
     */
    public static final Integer SUBSCRIPTION_TYPE = 1;

    /**
     * Because this is a constant true, an if on it in another class is decided at compile time,
     * and the branch can be dropped when it is false.
     */
    public static final boolean LOG = true;
}
