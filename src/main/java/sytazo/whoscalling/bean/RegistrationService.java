/*
 * Registers the chosen account with the endpoint in a background job. It signals the start of
 * progress and retries registration until it succeeds or the backoff gives up. It records the
 * account on success, and it broadcasts success or failure before stopping progress.
 */
package sytazo.whoscalling.bean;

import sytazo.whoscalling.utils.Backoff;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.appspot.sytazo_whoscalling_v2.whosCalling.WhosCalling;
import com.appspot.sytazo_whoscalling_v2.whosCalling.model.User;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.gson.GsonFactory;

import java.io.IOException;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

/**
 * Registers the chosen Google account with the endpoint, retrying while the backoff allows.
 */
@EBean(scope = EBean.Scope.Singleton)
public class RegistrationService extends ParentService {

    /**
     * The endpoint client is built once per instance, at construction.
     */
    private final WhosCalling.WhosCallingOperations whosCalling = new WhosCalling(AndroidHttp.newCompatibleTransport(), new GsonFactory(), null).whosCalling();

    public RegistrationService(Context context) {
        super(context);
    }

    @Background
    public void register(String account, Backoff backoff) {
        startProgress();
        boolean registered = registerUser(account);
        while (!registered && backoff.shouldTry()) {
            backoff.sleep();
            registered = registerUser(account);
        }
        // The account is stored under "PHONE" only after a confirmed registration, so a failed run
        // leaves any earlier value as it was.
        if (registered) {
            Utils.save(context, "PHONE", account);
        }
        String action = registered ? Constants.ACTION_REGISTRATION_SUCCESS : Constants.ACTION_REGISTRATION_FAIL;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        // Progress is stopped only after the result has been broadcast.
        stopProgress();
    }

    private boolean registerUser(String account) {
        try {
            User user = new User();
            user.setAccount(account);
            whosCalling.registerUser(user).execute();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
