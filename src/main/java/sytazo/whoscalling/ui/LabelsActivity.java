/*
 * Hosts LabelsFragment_ in the container and records a screen view. It also saves a subscription
 * when a shop request returns with an OK result.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.app.WhosCallingApp;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.labels_activity)
public class LabelsActivity
    extends ParentActivity
{

    private static final String TAG = LabelsActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, and replacing would build a second instance.
        if (!isFromSavedInstance()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new LabelsFragment_()).commit();
        }
        // Sent on every onCreate, including recreation.
        WhosCallingApp.getInstance().sendScreen(TAG);
    }

    /**
     * The fragment starts the shop through this activity, so the purchased sku (request code 68)
     * arrives here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the result and the request code must match before the "purchasedItem" extra is
        // passed to Utils.saveSubscription.
        if (Activity.RESULT_OK == resultCode && Constants.REQUEST_SHOP == requestCode) {
            Utils.saveSubscription(this, data.getStringExtra("purchasedItem"));
        }
    }

}
