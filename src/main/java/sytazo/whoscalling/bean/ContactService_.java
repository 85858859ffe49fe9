/*
 * Generated subclass of ContactService that builds the one shared instance and wires its two DAOs
 * from their own singletons before handing it out.
 */
package sytazo.whoscalling.bean;

import sytazo.whoscalling.dao.CallDao_;
import sytazo.whoscalling.dao.ContactDao_;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactService_ extends ContactService {
    private Context context_;

    private static ContactService_ instance_;

    private ContactService_(Context context) {
        super(context);
        context_ = context;
    }

    /**
     * Lazy, unsynchronized singleton bound to the application context.
     */
    public static ContactService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is cleared while the bean and its DAOs are built, and the
            // previous one is put back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ContactService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Both DAOs come from the same application context, so every caller shares them.
        contactDao = ContactDao_.getInstance_(context_);
        callDao = CallDao_.getInstance_(context_);
    }
}
