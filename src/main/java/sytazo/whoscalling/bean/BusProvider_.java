package sytazo.whoscalling.bean;

import android.content.Context;

public final class BusProvider_ extends BusProvider {

    private static BusProvider_ instance_;

    private BusProvider_() {
    }

    /**
     * Lazy, unsynchronized singleton: one bus for the whole app.
     */
    public static BusProvider_ getInstance_(Context context) {
        // The context is not used, and the bus needs nothing else to be built.
        if (instance_ == null) {
            instance_ = new BusProvider_();
        }
        return instance_;
    }
}
