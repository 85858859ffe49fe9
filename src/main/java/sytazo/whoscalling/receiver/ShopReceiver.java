/*
 * Saves a subscription from a purchase broadcast. The sku is read from the "purchasedItem" extra
 * and handed to Utils.saveSubscription as it is, null included when the extra is missing.
 */
package sytazo.whoscalling.receiver;

import sytazo.whoscalling.utils.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.androidannotations.annotations.EReceiver;

@EReceiver
public class ShopReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent data) {
		String sku = data.getStringExtra("purchasedItem");
		Utils.saveSubscription(context, sku);
	}
}
