/*
 * Subclass of WhosCallingApp that injects the bus and group DAO singletons before the parent's
 * startup runs, and reroutes sendEvent onto the main thread. It keeps its own static instance,
 * which tests can replace through setForTesting.
 */
package sytazo.whoscalling.app;

import sytazo.whoscalling.bean.BusProvider_;
import sytazo.whoscalling.dao.GroupDao_;
import sytazo.whoscalling.model.Event;

import android.os.Handler;
import android.os.Looper;

public final class WhosCallingApp_ extends WhosCallingApp {
  private Handler handler_ = new Handler(Looper.getMainLooper());

  private static WhosCallingApp INSTANCE_;

  public static WhosCallingApp getInstance() {
    return INSTANCE_;
  }

  public static void setForTesting(WhosCallingApp application) {
    INSTANCE_ = application;
  }

  @Override
  public void onCreate() {
    INSTANCE_ = this;
    // Injection has to happen before super.onCreate, whose setDefaultUserGroup reads groupDao.
    init_();
    super.onCreate();
  }

  private void init_() {
    busProvider = BusProvider_.getInstance_(this);
    groupDao = GroupDao_.getInstance_(this);
  }

  @Override
  public void sendEvent(final Event event) {
      handler_.post(new Runnable() {

      @Override
      public void run() {
          WhosCallingApp_.super.sendEvent(event);
      }

      });
  }
}
