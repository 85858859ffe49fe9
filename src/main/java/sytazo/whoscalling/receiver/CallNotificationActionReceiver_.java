/*
 * Sets callDao from the DAO's getInstance_ on every broadcast, before the parent's onReceive runs
 * and uses it.
 */
package sytazo.whoscalling.receiver;

import sytazo.whoscalling.dao.CallDao_;

import android.content.Context;
import android.content.Intent;

public final class CallNotificationActionReceiver_ extends CallNotificationActionReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        callDao = CallDao_.getInstance_(context);
        super.onReceive(context, intent);
    }
}
