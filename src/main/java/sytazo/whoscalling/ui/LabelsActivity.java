package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.app.WhosCallingApp;

import android.os.Bundle;

import org.androidannotations.annotations.EActivity;

/**
 * Hosts LabelsFragment in the container view.
 */
@EActivity(R.layout.labels_activity)
public class LabelsActivity
    extends ParentActivity
{

    private static final String TAG = LabelsActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would duplicate it.
        if (!isFromSavedInstance()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new LabelsFragment_()).commit();
        }
        WhosCallingApp.getInstance().sendScreen(TAG);
    }

}
