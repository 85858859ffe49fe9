/*
 * Sets contactDao from the DAO's getInstance_ on every broadcast, just before the parent's
 * onReceive runs.
 */
package sytazo.whoscalling.receiver;

import sytazo.whoscalling.dao.ContactDao_;

import android.content.Context;
import android.content.Intent;

public final class OpenContactReceiver_ extends OpenContactReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        contactDao = ContactDao_.getInstance_(context);
        super.onReceive(context, intent);
    }
}
