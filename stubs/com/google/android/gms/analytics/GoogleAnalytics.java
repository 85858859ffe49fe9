/*
 * Stand-in for Google Play services analytics (not served by any reachable registry): the
 * members WhosCallingApp calls. Hits are only written to the log.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /**
     * Unlike the real singleton, returns a new instance.
     */
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics(context);
    }

    /**
     * A tracker named after the resource entry name of the configuration (res/xml/global_tracker.xml).
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(context.getResources().getResourceEntryName(configResId));
    }
}
