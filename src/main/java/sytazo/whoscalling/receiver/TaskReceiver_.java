/*
 * Sets contactDao and taskDao from their getInstance_ methods on every broadcast, before the
 * parent's onReceive runs with them.
 */
package sytazo.whoscalling.receiver;

import sytazo.whoscalling.dao.ContactDao_;
import sytazo.whoscalling.dao.TaskDao_;

import android.content.Context;
import android.content.Intent;

public final class TaskReceiver_ extends TaskReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        contactDao = ContactDao_.getInstance_(context);
        taskDao = TaskDao_.getInstance_(context);
        super.onReceive(context, intent);
    }
}
