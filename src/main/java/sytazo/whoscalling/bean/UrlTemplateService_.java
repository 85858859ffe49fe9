/*
 * Lazily builds one shared UrlTemplateService bound to the application context and wires its
 * UrlTemplateDao from that DAO's own shared instance. The constructor is private, so getInstance_
 * is the only way to obtain it, and toasts are rerouted onto the main thread.
 */
package sytazo.whoscalling.bean;

import sytazo.whoscalling.dao.UrlTemplateDao_;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UrlTemplateService_
    extends UrlTemplateService
{

    private static UrlTemplateService_ instance_;
    private Context context_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private UrlTemplateService_(Context context) {
        super(context);
        context_ = context;
    }

    public static UrlTemplateService_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the current view-change notifier while the instance is built and puts the
            // previous one back afterward.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context rather than the caller's, so the shared instance does
            // not hold on to a shorter-lived context.
            instance_ = new UrlTemplateService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        urlTemplateDao = UrlTemplateDao_.getInstance_(context_);
    }

    @Override
    public void showToast(final String string) {
        // Posting to the main-looper handler lets background code call showToast; the toast
        // appears later, not before this method returns.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                UrlTemplateService_.super.showToast(string);
            }

        });
    }

}
