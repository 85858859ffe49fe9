/*
 * Overrides two entry points: onCreate fills the single bean field before delegating, and
 * onOptionsItemSelected tries the base class first, then home.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.bean.DatabaseService_;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;

/**
 * Injects the database bean before the preferences are built, and routes the home item.
 */
public final class SettingsActivity_ extends SettingsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        databaseService = DatabaseService_.getInstance_(this);
        // The base onCreate runs with databaseService already set.
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            home();
            return true;
        }
        return false;
    }
}
