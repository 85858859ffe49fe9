/*
 * Singleton form of CallLogService, obtained through getInstance_. It is built once on the
 * application context and injected with the contact DAO, contact service and call DAO. showToast
 * is reposted to the main looper, so the parent's showToast always runs on the main thread.
 */
package sytazo.whoscalling.bean;

import sytazo.whoscalling.dao.CallDao_;
import sytazo.whoscalling.dao.ContactDao_;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CallLogService_ extends CallLogService {
  private Context context_;

  private Handler handler_ = new Handler(Looper.getMainLooper());

  private static CallLogService_ instance_;

  private CallLogService_(Context context) {
    super(context);
    context_ = context;
  }

  public static CallLogService_ getInstance_(Context context) {
    if (instance_ == null) {
      // The current view-change notifier is swapped out while the instance is constructed and
      // injected, then restored.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      // Keeps the application context rather than the caller's, since the instance lives for the
      // whole process.
      instance_ = new CallLogService_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    contactDao = ContactDao_.getInstance_(context_);
    contactService = ContactService_.getInstance_(context_);
    callDao = CallDao_.getInstance_(context_);
  }

  @Override
  public void showToast(final String string) {
      handler_.post(new Runnable() {

      @Override
      public void run() {
          CallLogService_.super.showToast(string);
      }

      });
  }
}
