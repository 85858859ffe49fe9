package sytazo.whoscalling.bean;

import sytazo.whoscalling.utils.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.androidannotations.annotations.EBean;

/**
 * Reads e-mail counts from the messages app's provider, once that app has granted access (its
 * hash is stored as "hash").
 */
@EBean(scope = EBean.Scope.Singleton)
public class MessageService extends ParentService {

    public MessageService(Context context) {
        super(context);
    }

    public boolean isVerified() {
        // The only test of access is a non-empty stored "hash".
        return Utils.isNotEmpty(Utils.get(context, "hash", null));
    }

    public int getMailsIn(String email) {
        return getMails(email, "in");
    }

    public int getMailsOut(String email) {
        return getMails(email, "out");
    }

    /**
     * Counts the messages of the address in one direction; 0 without access or provider.
     */
    private int getMails(String email, String type) {
        int count = 0;
        if (isVerified() && Utils.isNotEmpty(email)) {
            // Uri.encode escapes characters such as '@' and '/', so the address stays one path
            // segment after the hash.
            Uri uri = Uri.parse("content://sytazo.messages.provider/messages/" + Utils.get(context, "hash", null) + "/" + Uri.encode(email));
            // The type is passed as a selection argument, either "in" or "out".
            Cursor cursor = context.getContentResolver().query(uri, null, "type=?", new String[] { type }, null);
            if (cursor != null) {
                // Each row is one message, so the row count is the answer.
                count = cursor.getCount();
                cursor.close();
            }
        }
        return count;
    }
}
