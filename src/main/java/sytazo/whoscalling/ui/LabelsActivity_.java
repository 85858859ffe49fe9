/*
 * Lets the parent's onCreate finish first and only then sets labels_activity, so none of that
 * layout exists during the parent's onCreate.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;

import android.os.Bundle;

/**
 * Sets the layout whose container receives LabelsFragment_.
 */
public final class LabelsActivity_ extends LabelsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.labels_activity);
    }
}
