/*
 * Runs the base onCreate, sets the layout, then binds two fields and the click listeners of two
 * buttons with plain findViewById calls.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Sets the layout and binds the access and test buttons.
 */
public final class TestActivity_ extends TestActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);
        getAccessView = (Button) findViewById(R.id.getAccess);
        textView = (EditText) findViewById(R.id.text);
        // There is no null check: the layout must contain getAccess and test, or these calls throw
        // NullPointerException.
        getAccessView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onGetAccessClick();
            }

        });
        findViewById(R.id.test).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onTestAccessClick();
            }

        });
    }
}
