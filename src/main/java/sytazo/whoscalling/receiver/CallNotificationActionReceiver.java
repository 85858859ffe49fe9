/*
 * Handles the mark-as-processed action from the call notification. It marks calls that are not
 * pinned as read through CallDao, refreshes the app's call lists and removes the unread-calls
 * notification. Any other action is ignored. The context of the current broadcast is kept in a
 * field so that cancelNotification can reach the notification service.
 */
package sytazo.whoscalling.receiver;

import sytazo.whoscalling.dao.CallDao;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;

@EReceiver
public class CallNotificationActionReceiver extends BroadcastReceiver {

    private static final String TAG = CallNotificationActionReceiver.class.getSimpleName();

    private Context context;

    @Bean
    public CallDao callDao;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        this.context = context;
        String action = intent.getAction();
        if (Constants.ACTION_MARK_AS_PROCESSED.equals(action)) {
            callDao.markNotPinnedAsRead();
            Utils.refreshCalls(context);
            // Runs last, so if the database update throws, the notification stays in place.
            cancelNotification();
        }
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(Constants.NOTIFICATION_UNREAD);
    }
}
