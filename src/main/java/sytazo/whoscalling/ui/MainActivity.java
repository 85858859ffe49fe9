/*
 * Entry screen that forwards to the overview screen when an account is already stored. Otherwise
 * it stays open and shows an indeterminate action-bar spinner driven by local broadcasts. onCreate
 * requests the progress feature before super.onCreate, then either starts OverviewActivity_ and
 * finishes, or registers localReceiver for the start and stop actions. The receiver sets the
 * progress flag and resolveProgress pushes it to the action bar; onDestroy unregisters the
 * receiver.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.app.WhosCallingApp;
import sytazo.whoscalling.utils.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_main)
public class MainActivity extends SherlockFragmentActivity {

    /**
     * Also used as the screen name passed to sendScreen.
     */
    protected static final String TAG = MainActivity.class.getSimpleName();
    public static final String ACTION_PROGRESS_STOP = "sytazo.whoscalling.pro.action.PROGRESS_STOP";
    public static final String ACTION_PROGRESS_START = "sytazo.whoscalling.pro.action.PROGRESS_START";
    /**
     * Ready-made intents carrying the two actions that localReceiver is registered for.
     */
    public static final Intent START_PROGRESS_INTENT = new Intent(ACTION_PROGRESS_START);
    public static final Intent STOP_PROGRESS_INTENT = new Intent(ACTION_PROGRESS_STOP);

    /**
     * Last state set by localReceiver; false until a start broadcast arrives.
     */
    private boolean progress;

    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive");
            String action = intent.getAction();
            Log.d(TAG, "onReceive " + action);
            // Only the start action turns the spinner on; stop and any other action turn it off.
            if (ACTION_PROGRESS_START.equals(action)) {
                progress = true;
            } else if (ACTION_PROGRESS_STOP.equals(action)) {
                progress = false;
            } else {
                progress = false;
            }
            resolveProgress();
        }

    };


    private void resolveProgress() {
        setSupportProgressBarIndeterminateVisibility(progress);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        WhosCallingApp.getInstance().sendScreen(TAG);
        // A window feature must be requested before the content view is set, so this has to
        // precede super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        String account = Utils.getAccount(this);
        // A non-empty stored account skips this screen: the overview opens and this activity
        // finishes without registering the receiver.
        if(Utils.isNotEmpty(account)){
            Utils.startActivity(MainActivity.this, OverviewActivity_.class);
            finish();
        }else{
            getSupportActionBar();
            // The spinner starts hidden until a start broadcast arrives.
            setSupportProgressBarIndeterminateVisibility(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            registerLocalBroadcastReceiver();
        }
    }

    private void unregisterLocalBroadcastReciever() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // One call removes the receiver from both filters registered below.
        unregisterLocalBroadcastReciever();
    }

    protected void registerLocalBroadcastReceiver() {
        // The same receiver is registered twice, once per action, so either broadcast reaches
        // onReceive.
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, new IntentFilter(ACTION_PROGRESS_START));
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, new IntentFilter(ACTION_PROGRESS_STOP));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    

    @Override
    protected void onStop() {
        super.onStop();
    }


}
