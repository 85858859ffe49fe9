/*
 * Lazily creates one shared ContactDao bound to the application context. getInstance_ is the only
 * entry point, since the constructor is private.
 */
package sytazo.whoscalling.dao;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactDao_
    extends ContactDao
{

    private static ContactDao_ instance_;
    private Context context_;

    private ContactDao_(Context context) {
        super(context);
        context_ = context;
    }

    public static ContactDao_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ContactDao_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Empty because ContactDao has no injected beans.
     */
    private void init_() {
    }

}
