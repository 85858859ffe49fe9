/*
 * Holds the single PurchaseItemDao_ instance, created lazily on the first getInstance_ call from
 * the application context rather than the caller's. The view-change notifier is cleared during
 * construction and restored afterwards, and init_ does nothing.
 */
package sytazo.whoscalling.dao;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PurchaseItemDao_ extends sytazo.whoscalling.dao.PurchaseItemDao {
    private Context context_;
    private static PurchaseItemDao_ instance_;

    private PurchaseItemDao_(Context context) {
        super(context);
        context_ = context;
    }

    public static PurchaseItemDao_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PurchaseItemDao_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
