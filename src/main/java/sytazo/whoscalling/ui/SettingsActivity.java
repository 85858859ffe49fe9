/*
 * Settings screen built from the preferences XML, with custom handling for three entries in the
 * "wcSettings" category. "name" opens the name editor, and onResume shows the stored subscriber
 * name as its summary so a returning user sees the new value. The call-time list rewrites its
 * summary from a parallel string array and saves the chosen value through Utils. "backup" exports
 * the database through DatabaseService.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.app.WhosCallingApp;
import sytazo.whoscalling.bean.DatabaseService;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import java.io.File;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;

@EActivity
public class SettingsActivity extends SherlockPreferenceActivity implements Preference.OnPreferenceClickListener {	
	private static final String TAG=SettingsActivity.class.getSimpleName();
	private Preference name;
	@Bean
	public DatabaseService databaseService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WhosCallingApp.getInstance().sendScreen(TAG);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		addPreferencesFromResource(R.xml.preferences);
		PreferenceCategory wcSettings=(PreferenceCategory)findPreference("wcSettings");
		name=(Preference)wcSettings.findPreference("name");
		name.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				trackClick("settingsName", null);
				Utils.startActivity(SettingsActivity.this, NameActivity_.class);
				// Returning false lets the default preference click handling still run.
				return false;
			}
		});
		final ListPreference callTime=(ListPreference)wcSettings.findPreference(Constants.CALL_TIME);
		callTime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// day_values and day_list are treated as parallel arrays: the index of the chosen
				// value selects the label at the same index.
				String[] dayValues=getResources().getStringArray(R.array.day_values);
				int index=-1;
				for(int i=0;i<dayValues.length;i++) {
					if(dayValues[i].equals(newValue)) {
						index=i;
						break;
					}
				}
				String[] dayList=getResources().getStringArray(R.array.day_list);
				// An index equal to the length of day_list means there is no label at that
				// position, so the summary reads "all".
				if(index==dayList.length)
					preference.setSummary(R.string.all);
				else
					preference.setSummary(getString(R.string.show_calls_x, dayList[index]));
				Utils.save(getApplicationContext(), Constants.CALL_TIME, newValue.toString());
				// Returning true lets the ListPreference store the new value as well.
				return true;
			}
		});
		// Initial summary from the entry that is currently selected.
		callTime.setSummary(getString(R.string.show_calls_x, callTime.getEntry()));
		wcSettings.findPreference("backup").setOnPreferenceClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String nameString=Utils.get(this, Constants.SUBSCRIBER_NAME, null);
		if(Utils.isNotEmpty(nameString))
			name.setSummary(nameString);
		else
			name.setSummary(R.string.others_will_see);
	}
	
	@OptionsItem
	public void home() {
		trackClick("settingsHome", null);
		finish();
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
	 * Only the action name is passed on to the app's click tracking.
	 */
	public void trackClick(String action, Long delta) {
		WhosCallingApp.getInstance().sendClick(action);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key=preference.getKey();
		if(key.equals("backup")) {
			File backup=databaseService.backup();
			// The toast appears only when backup returned a file that exists; otherwise the click
			// gives no feedback.
			if(backup!=null && backup.exists())
				Toast.makeText(this, R.string.database_exported, Toast.LENGTH_LONG).show();
		}
		else if(key.equals("restore")) {
			
		}
		return false;
	}
}
