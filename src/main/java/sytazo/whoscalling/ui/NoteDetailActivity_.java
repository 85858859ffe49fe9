/*
 * Runs the parent's onCreate before setting note_detail_activity, and maps the home item to home()
 * whenever the parent's onOptionsItemSelected returns false.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;

/**
 * Sets the layout that hosts NoteDetailFragment_ and routes the home item.
 */
public final class NoteDetailActivity_ extends NoteDetailActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_detail_activity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Parent handling comes first; returning false at the end lets other handlers try the
        // item.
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
