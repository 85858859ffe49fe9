/*
 * Service subclass that takes the call-log bean, the contact bean and the call DAO from their
 * getInstance_ methods when the service is created.
 */
package sytazo.whoscalling.service;

import sytazo.whoscalling.bean.CallLogService_;
import sytazo.whoscalling.bean.ContactService_;
import sytazo.whoscalling.dao.CallDao_;

/**
 * Injects the beans before the parent registers its observers.
 */
public final class CallLogServiceRunner_ extends CallLogServiceRunner {

    @Override
    public void onCreate() {
        // The order matters: if this came after super.onCreate, the parent's onCreate would see
        // these fields still null.
        init_();
        super.onCreate();
    }

    private void init_() {
        callLogService = CallLogService_.getInstance_(this);
        contactService = ContactService_.getInstance_(this);
        callDao = CallDao_.getInstance_(this);
    }
}
