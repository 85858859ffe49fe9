/*
 * Lets the user pick one of the device's Google accounts and start registration with it. Accounts
 * become radio buttons in onViewCreated, and the register button hands the checked name to
 * RegistrationService. Progress and the registration result come back as local broadcasts; the
 * receiver is registered in onCreate and removed in onDestroy. Each broadcast updates the shared
 * progress flag and redraws the button through resolveProgress. The afterViews and savedState
 * flags stop that redraw from touching views that are not bound yet and stop dialogs from opening
 * after the state has been saved.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.bean.RegistrationService;
import sytazo.whoscalling.utils.Backoff;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.select_account_fragment)
public class SelectAccountFragment extends ParentFragment implements ISimpleDialogListener {
	protected static final String TAG = SelectAccountFragment.class.getSimpleName();
	private RadioGroup accountsGroup;
	@Bean
	public RegistrationService registrationService;
	@ViewById(R.id.register)
	public Button registerView;
	/**
	 * Set once the injected views exist; until then resolveProgress must not touch registerView.
	 */
	private boolean afterViews;
	/**
	 * Last progress state reported by broadcast; it is kept so it can be applied once the views
	 * are bound.
	 */
	private boolean progress;
	/**
	 * True between onSaveInstanceState and the next onResume, when showing a dialog fragment would
	 * commit a transaction after the state was saved.
	 */
	private boolean savedState;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeping the instance across configuration changes also keeps the broadcast registration
		// from onCreate and the progress flag.
		setRetainInstance(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Selection restored from saved state, defaulting to the first button (id 0).
		int accountId=0;
		if(savedInstanceState!=null)
			accountId=savedInstanceState.getInt(Constants.ACCOUNT_ID);
		accountsGroup=(RadioGroup) view.findViewById(R.id.accounts);
		Account[] accounts = AccountManager.get(getActivity()).getAccountsByType("com.google");
		int size = accounts.length;
		String oldAccount=Utils.get(getActivity(), "PHONE", null);
		boolean register=false;
		// Each button's id is its index in accounts, so a saved or matched id maps straight back
		// to a position.
		for(int i=0;i<size;i++) {
			String accountName=accounts[i].name;
			// An account name stored under "PHONE" takes priority over the saved selection.
			if(Utils.isNotEmpty(oldAccount) && oldAccount.equals(accountName)) {
				accountId=i;
				register=true;
			}
			RadioButton accountButton=new RadioButton(getActivity());
			accountButton.setId(i);
			accountButton.setText(accountName);
			accountsGroup.addView(accountButton);
		}
		// With no accounts there is no button with id 0, so nothing ends up checked.
		accountsGroup.check(accountId);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(Constants.ACCOUNT_ID, accountsGroup.getCheckedRadioButtonId());
		savedState=true;
	}

	@Override
	public void onResume() {
		super.onResume();
		savedState=false;
	}

	@Override
	public void afterViews() {
		afterViews=true;
		resolveProgress();
	}

	/**
	 * Applies the progress flag to the action bar spinner and the button; broadcasts that arrive
	 * before afterViews are applied later by afterViews.
	 */
	private void resolveProgress() {
		if(getSherlockActivity()!=null && afterViews) {
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(progress);
			if(progress) {
				registerView.setEnabled(false);
				registerView.setText(R.string.registering);
			}
			else {
				registerView.setEnabled(true);
				registerView.setText(R.string.register);
			}
		}
	}

	@Click(R.id.register)
	public void register() {
		trackClick("register", null);
		// This is -1 when nothing is checked, so the lookup below returns null and the toast is
		// shown instead.
		int checkedRadioId=accountsGroup.getCheckedRadioButtonId();
		
		RadioButton checkedRadio=(RadioButton) accountsGroup.findViewById(checkedRadioId);
		if(checkedRadio!=null) {
			String account=(String)checkedRadio.getText().toString();
			registrationService.register(account, Backoff.getBackoff());
		}
		else 
			showToast(getActivity().getString(R.string.account_not_selected));
	}

	private final BroadcastReceiver messageReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive");
			String action=intent.getAction();
			if(ParentActivity.ACTION_PROGRESS_START.equals(action))
				progress=true;
			else if(ParentActivity.ACTION_PROGRESS_STOP.equals(action))
				progress=false;
			else if(Constants.ACTION_REGISTRATION_SUCCESS.equals(action)) 
				handleSuccess();
			else if(Constants.ACTION_REGISTRATION_FAIL.equals(action)) 
				handleFail();
			// Runs for every action, so the button always reflects the current progress flag after
			// a broadcast.
			resolveProgress();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getSherlockActivity()).unregisterReceiver(messageReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One receiver is registered four times, once per action; the single unregisterReceiver
		// call in onDestroy removes all of them.
		LocalBroadcastManager messageManager=LocalBroadcastManager.getInstance(getSherlockActivity());
		messageManager.registerReceiver(messageReceiver, new IntentFilter(ParentActivity.ACTION_PROGRESS_START));
		messageManager.registerReceiver(messageReceiver, new IntentFilter(ParentActivity.ACTION_PROGRESS_STOP));
		messageManager.registerReceiver(messageReceiver, new IntentFilter(Constants.ACTION_REGISTRATION_SUCCESS));
		messageManager.registerReceiver(messageReceiver, new IntentFilter(Constants.ACTION_REGISTRATION_FAIL));
	}

	private void handleSuccess() {
		trackEvent("registrationSuccess", null);
		showToast(getString(R.string.registration_successful));
		Utils.startActivity(getSherlockActivity(), OverviewActivity_.class);
	}

	/**
	 * The retry dialog is skipped while the state is saved, so a failure reported in the
	 * background only records the event.
	 */
	private void handleFail() {
		trackEvent("registrationFail", null);
		if(!savedState)
			SimpleDialogFragment.createBuilder(getSherlockActivity(), getSherlockActivity().getSupportFragmentManager())
			.setTitle(R.string.app_name)
			.setMessage(R.string.something_bad_happend)
			.setPositiveButtonText(R.string.ok)
			.setNegativeButtonText(R.string.cancel)
			.setTargetFragment(this, 48)
			.show();
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// OK on the failure dialog retries with whichever account is checked at that moment.
		register();
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}
}
