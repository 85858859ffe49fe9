/*
 * Manual test screen for reading another app's content provider. One button sends an intent asking
 * that app to grant access to this package, and the other queries a messages URI built from a
 * stored value and the typed text, logging every row it returns.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.app.WhosCallingApp;
import sytazo.whoscalling.utils.Utils;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.test_activity)
public class TestActivity extends ParentActivity {

  private final static String TAG = TestActivity.class.getSimpleName();

  @ViewById(R.id.getAccess)
  public Button getAccessView;
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WhosCallingApp.getInstance().sendScreen(TAG);
  }

  @Click(R.id.getAccess)
  public void onGetAccessClick() {
    // The request identifies this app by its package name under the appId extra.
    final Intent intent = new Intent("sytazo.messages.action.GRANT_ACCESS");
    intent.putExtra("appId", getPackageName());
    startActivity(intent);
  }

  @Click(R.id.test)
  public void onTestAccessClick() {
    // The value is read with a null default; the URI path is this value followed by the typed
    // text, so a stored abc and the text 5 give messages/abc/5.
    final String appId = Utils.get(this, "hash", null);
    try {
      final Uri uri = Uri.parse("content://sytazo.messages.provider/messages/" + appId + "/" + textView.getText().toString());
      final ContentResolver contentResolver = getContentResolver();
      final Cursor query = contentResolver.query(uri, null, null, null, null, null);
      if (query != null) {
        try {
          while(query.moveToNext()){
            String text = "";
            // Each row is logged as its columns with a semicolon after every value, so a
            // two-column row of a and b logs a;b;.
            final int columnCount = query.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
              text += query.getString(i);
              text += ";";
            }
            Log.w(TestActivity.class.getSimpleName(), text);
          }
        } finally {
          // The finally block closes the cursor even if reading a row throws.
          query.close();
        }
      }
    }catch (final Exception e) {
      // Any failure, from parsing the URI to a refused query, is shown to the user as a toast with
      // the exception message.
      e.printStackTrace();
      showToast(e.getMessage());
    }
  }
  @ViewById(R.id.text)
  public EditText textView;

}
