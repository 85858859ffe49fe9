/*
 * Keeps a StateListener registered for call-state changes with the telephony service for as long
 * as this started service lives, and removes it when the service is destroyed.
 */
package sytazo.whoscalling.service;

import sytazo.whoscalling.receiver.StateListener;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneStateService extends Service {
    private StateListener stateListener;
    /**
     * Started rather than bound, so no binder is returned.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        stateListener = new StateListener(this);
        // Only call-state changes are delivered, until the service is destroyed.
        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // The same listener instance must be passed with LISTEN_NONE for the registration made in
        // onCreate to be cleared.
        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_NONE);
    }
}
