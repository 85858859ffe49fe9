/*
 * Starts two services, PhoneStateService and CallLogServiceRunner_, on every broadcast it
 * receives, whatever the action. A repeated broadcast calls startService again, which gives the
 * new intent to a service that is already running instead of creating a second one.
 */
package sytazo.whoscalling.receiver;

import sytazo.whoscalling.service.CallLogServiceRunner_;
import sytazo.whoscalling.service.PhoneStateService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent phoneServiceIntent = new Intent(context, PhoneStateService.class);
        context.startService(phoneServiceIntent);
        Intent callLogServiceIntent = new Intent(context, CallLogServiceRunner_.class);
        context.startService(callLogServiceIntent);
    }
}
