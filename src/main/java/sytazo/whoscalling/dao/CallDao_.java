/*
 * Lazily creates one shared CallDao bound to the application context and injects the shared
 * ContactDao through init_ before returning it. The constructor is private, so getInstance_ is the
 * entry point.
 */
package sytazo.whoscalling.dao;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CallDao_
    extends CallDao
{

    private static CallDao_ instance_;
    private Context context_;

    private CallDao_(Context context) {
        super(context);
        context_ = context;
    }

    public static CallDao_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CallDao_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // contactDao is filled only here, after the superclass constructor has run, so it is still
        // null during construction.
        contactDao = ContactDao_.getInstance_(context_);
    }

}
