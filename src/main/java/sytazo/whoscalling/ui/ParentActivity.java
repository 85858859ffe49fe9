/*
 * Base activity that sends users with no stored account to MainActivity and finishes. Otherwise it
 * broadcasts an install action, enables the indeterminate progress indicator and up navigation,
 * and listens for local progress broadcasts. The progress flag is the shared state: startProgress
 * and stopProgress broadcast locally, the receiver sets the flag and updates the action bar
 * indicator, and the flag is carried over recreation through the saved state. It also offers
 * toast, logging and analytics helpers that delegate to Log and WhosCallingApp, and a
 * fragment-replace helper.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.app.WhosCallingApp;
import sytazo.whoscalling.utils.Utils;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Window;

public class ParentActivity extends SherlockFragmentActivity {

	/**
	 * Bundle key for the progress flag.
	 */
	private static final String PROGRESS = "progress";
	private static final String TAG = ParentActivity.class.getSimpleName();
	
	public static final String ACTION_PROGRESS_START = "sytazo.whoscalling.pro.action.PROGRESS_START";
	public static final String ACTION_PROGRESS_STOP = "sytazo.whoscalling.pro.action.PROGRESS_STOP";

	/**
	 * True when onCreate received a saved-state bundle, that is, when the activity is being
	 * recreated.
	 */
	public boolean fromSavedInstance;
	private Dialog alertDialog;
	
	/**
	 * Shared intents reused by startProgress and stopProgress.
	 */
	public static final Intent START_PROGRESS_INTENT = new Intent(ParentActivity.ACTION_PROGRESS_START);
	public static final Intent STOP_PROGRESS_INTENT = new Intent(ParentActivity.ACTION_PROGRESS_STOP);
	
	private boolean progress;
	private Dialog tasksTogetherDialog;
	
	
	private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive");
			String action = intent.getAction();
			Log.d(TAG, "onReceive " + action);
			// Any action other than start or stop also clears the flag before the indicator is
			// updated.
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
		super.onCreate(savedInstanceState);
		WhosCallingApp.getInstance().sendScreen(TAG);
		
		String registeredAs = Utils.getAccount(this);
		
		if (Utils.isEmpty(registeredAs)) {
			Log.d(TAG, "not registered");
			Utils.startActivity(this, MainActivity_.class);
			finish();
			
		} else {
			// Sent through the application context, because this class overrides sendBroadcast to
			// deliver only locally.
			Intent intent = new Intent("sytazo.whoscalling.action.INSTALL_WHOS_CALLING");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			getApplicationContext().sendBroadcast(intent);
			
			fromSavedInstance = savedInstanceState != null;
	
			// requestWindowFeature must run before any content view is set, so it comes here
			// before subclasses call setContentView.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			getSupportActionBar();
			setSupportProgressBarIndeterminateVisibility(false);
	
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	
			// Registered in onCreate and removed in onDestroy, so progress broadcasts are received
			// even while the activity is stopped.
			registerLocalBroadcastReceiver();
		}
	}

	
	protected void registerLocalBroadcastReceiver() {
		LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver,
				new IntentFilter(ACTION_PROGRESS_START));
		LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver,
				new IntentFilter(ACTION_PROGRESS_STOP));
	}

	public void showToast(String message) {
		Toast toast = Toast.makeText(ParentActivity.this, message,
				Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.dismissDialog(alertDialog);
		Utils.dismissDialog(tasksTogetherDialog);
		unregisterLocalBroadcastReciever();
	}

	private void unregisterLocalBroadcastReciever() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Only the message is forwarded to WhosCallingApp.sendClick.
	 */
	public void trackClick(String message, Long value) {
		WhosCallingApp.getInstance().sendClick(message);

	}

	public void trackEvent(String message, Long value) {
		WhosCallingApp.getInstance().sendAppEvent(message);

	}

	public void trackTransaction(String message, String lineItem,
			double costInCurrency) {
		// Records a purchase with the cost, the message and a fixed category label.
		WhosCallingApp.getInstance().sendPurchase(costInCurrency, message, "In-app products");

	}

	
	public void debug(String message) {
		Log.d(TAG, message);
		
	}

	public void debug(String tag, String message) {
		Log.d(tag, message);
		
	}

	
	public void info(String message) {
		Log.i(TAG, message);
		
	}

	public void info(String tag, String message) {
		Log.i(tag, message);
		
	}

	
	public void error(String message) {
		Log.e(TAG, message);
		
	}
	
	public void error(String message, Throwable e) {
		Log.e(TAG, message, e);
		
	}

	public void error(String tag, String message) {
		Log.e(tag, message);
		
	}
	
	public void error(String tag, String message, Throwable e) {
		Log.e(tag, message, e);
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the flag and reapplies it to the action bar indicator.
		progress = savedInstanceState.getBoolean(PROGRESS);
		resolveProgress();
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(PROGRESS, progress);
		
	}
	
	protected void startProgress() {
		LocalBroadcastManager.getInstance(this).sendBroadcast(START_PROGRESS_INTENT);
	}
	
	protected void stopProgress() {
		LocalBroadcastManager.getInstance(this).sendBroadcast(STOP_PROGRESS_INTENT);
	}
	
	@Override
	public void sendBroadcast(Intent intent) {
		// Every sendBroadcast call on this activity goes through LocalBroadcastManager, so only
		// receivers registered with it inside this process get the intent.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	public boolean isProgress() {
		return progress;
	}
	
	public boolean isFromSavedInstance() {
		return fromSavedInstance;
	}
	
	public void showFragment(int containerId, Fragment fragment) {
		// commitAllowingStateLoss does not throw when called after onSaveInstanceState, but the
		// replacement can be lost if the activity is later restored.
		getSupportFragmentManager().beginTransaction().replace(containerId, fragment, null).commitAllowingStateLoss();
	}
	
}
