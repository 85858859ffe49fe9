package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;

import android.os.Bundle;

/**
 * Sets the launch layout, which hosts SelectAccountFragment_, after the parent's onCreate.
 */
public final class MainActivity_ extends MainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the parent's onCreate runs without a content view.
        setContentView(R.layout.activity_main);
    }
}
