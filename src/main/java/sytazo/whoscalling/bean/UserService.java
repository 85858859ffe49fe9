/*
 * Sends a user update to the remote WhosCalling endpoint on a background thread. On success it
 * stores the returned name and phone locally. Either way it reports the outcome through local
 * broadcasts: the fail action carries an error code, and the success action carries the returned
 * metadata. Progress is started before the call and stopped after it.
 */
package sytazo.whoscalling.bean;

import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.appspot.sytazo_whoscalling_v2.whosCalling.WhosCalling;
import com.appspot.sytazo_whoscalling_v2.whosCalling.model.User;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.gson.GsonFactory;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

@EBean
public class UserService extends ParentService {
	
	/**
	 * The client is built once per bean, with no request initializer.
	 */
	private final WhosCalling.WhosCallingOperations whosCalling = new WhosCalling(AndroidHttp.newCompatibleTransport(), new GsonFactory(), null).whosCalling();

	public UserService(Context context) {
		super(context);
	}

	/**
	 * Runs off the main thread because doUpdate performs a blocking network call.
	 */
	@Background
	public void updateUser(User newUser) {
		doUpdate(newUser);
	}

	private void doUpdate(User newUser) {
		startProgress();
		try {
			User user = whosCalling.updateUser(newUser).execute();
			Integer error = user.getError();
			if (hasErrors(error)) {
				sendFail(error);
			} else {
				String name = user.getName();
				String phone = user.getPhone();
				Utils.save(context, Constants.SUBSCRIBER_NAME, name);
				Utils.save(context, Constants.DEVICE_PHONE, phone);
				sendSuccess(user.getMetadata());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, whether from the network or from parsing, is reported as a failure
			// with error code 0.
			sendFail(0);
		}
		// Reached after both outcomes, because the catch block swallows every Exception.
		stopProgress();
	}
	
	private boolean hasErrors(Integer error) {
		// Null, zero or negative means no error; for example, 0 leads to the success path and 3 to
		// sendFail(3).
		return error != null && error > 0;
	}
	
	private void sendFail(Integer errorMessage) {
		Intent intent = new Intent(Constants.ACTION_NAME_FAIL);
		intent.putExtra(Constants.ERROR, errorMessage);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	private void sendSuccess(Integer successMessage) {
		Intent intent = new Intent(Constants.ACTION_NAME_SUCCESS);
		intent.putExtra(Constants.EXTRA_METADATA, successMessage);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

}
