/*
 * Holds the single UrlTemplateDao_ instance, created lazily on the first getInstance_ call from
 * the application context rather than the caller's. The view-change notifier is cleared during
 * construction and restored afterwards, and init_ does nothing.
 */
package sytazo.whoscalling.dao;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UrlTemplateDao_ extends sytazo.whoscalling.dao.UrlTemplateDao {
    private Context context_;
    private static UrlTemplateDao_ instance_;

    private UrlTemplateDao_(Context context) {
        super(context);
        context_ = context;
    }

    public static UrlTemplateDao_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UrlTemplateDao_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
