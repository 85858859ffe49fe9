package sytazo.whoscalling.bean;

import sytazo.whoscalling.ui.ParentActivity;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

/**
 * Base of the beans: holds the context and reports progress through the local broadcasts that the
 * screens' spinners follow.
 */
public class ParentService {

    protected Context context;

    public ParentService(Context context) {
        this.context = context;
    }

    protected void startProgress() {
        // The progress broadcasts are local to the app. Each startProgress needs a matching
        // stopProgress, or the spinner keeps running.
        LocalBroadcastManager.getInstance(context).sendBroadcast(ParentActivity.START_PROGRESS_INTENT);
    }

    protected void stopProgress() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(ParentActivity.STOP_PROGRESS_INTENT);
    }

    /**
     * Toast needs a thread with a Looper, so this must be called from the main thread.
     */
    public void showToast(String string) {
        Toast.makeText(context, string, Toast.LENGTH_LONG).show();
    }
}
