/*
 * Reacts to phone call state changes. When a call rings with a non-empty number, ContactService
 * resolves that number to a Contact. A blocked contact has its call ended, and any other contact
 * is handed to OverlayService_ to be shown. Every other state stops that overlay service. The
 * listener builds its own ContactService when constructed.
 */
package sytazo.whoscalling.receiver;

import sytazo.whoscalling.bean.ContactService;
import sytazo.whoscalling.dao.ContactDao;
import sytazo.whoscalling.dao.DaoHelper;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.service.OverlayService_;
import sytazo.whoscalling.utils.Utils;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class StateListener extends PhoneStateListener {

    private static final String TAG = StateListener.class.getSimpleName();

    private final Context context;

    public ContactService contactService;

    public StateListener(Context context) {
        this.context = context;
        // ContactService is wired by hand here, not injected, using the DAO from
        // DaoHelper.getInstance.
        ContactDao contactDao = DaoHelper.getInstance(context).getContactDao();
        this.contactService = new ContactService(context);
        this.contactService.setContactDao(contactDao);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Log.i(TAG, "onCallStateChenged state " + state + "number " + incomingNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                // A null or empty number skips both blocking and the overlay.
                if (Utils.isNotEmpty(incomingNumber)) {
                    Contact contact = contactService.getContact(incomingNumber);
                    if (contact.isBlocked()) {
                        blockCall();
                    } else {
                        Intent intent = new Intent(context, OverlayService_.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Contact.TAG, contact);
                        context.startService(intent);
                    }
                }
                break;
            // Covers CALL_STATE_IDLE and CALL_STATE_OFFHOOK, so the overlay is removed when the
            // call ends or is answered.
            default:
                stopOverlayService();
                break;

        }
    }

    private void blockCall() {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // ends the ringing call through the hidden ITelephony interface; endCall is looked up
            // by name, as SDK 35's ITelephony has no endCall
            Class<?> clazz = Class.forName(telephonyManager.getClass().getName());
            Method method = clazz.getDeclaredMethod("getITelephony");
            // getITelephony is not public on TelephonyManager, so access must be forced before
            // invoking it.
            method.setAccessible(true);
            ITelephony telephonyService = (ITelephony) method.invoke(telephonyManager);
            telephonyService.getClass().getMethod("endCall").invoke(telephonyService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopOverlayService() {
        Intent intent = new Intent(context, OverlayService_.class);
        context.stopService(intent);
    }
}
