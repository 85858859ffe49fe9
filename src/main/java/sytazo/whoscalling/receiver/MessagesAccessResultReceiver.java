package sytazo.whoscalling.receiver;

import sytazo.whoscalling.app.WhosCallingApp;
import sytazo.whoscalling.model.Event;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.androidannotations.annotations.EReceiver;

/**
 * The messages app's answer to an access request: the hash that opens its provider to this app.
 */
@EReceiver
public class MessagesAccessResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored before the event is sent, so listeners can read it; a missing extra saves null.
        Utils.save(context, "hash", intent.getStringExtra("hash"));
        // Tells listeners on the bus that the hash is now saved.
        WhosCallingApp.getInstance().sendEvent(new Event(Constants.HASH_RECEIVED));
    }
}
