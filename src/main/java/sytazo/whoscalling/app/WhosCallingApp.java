/*
 * Runs app-wide startup: it creates the shared AppSingleton, selects the group of type all as the
 * default, starts the phone-state and call-log services, and installs an uncaught-exception
 * handler that reports crashes to Google Analytics. The other methods send screen, click,
 * app-event and purchase hits through one lazily created Tracker. sendEvent posts events on the
 * injected Otto bus. The busProvider and groupDao fields are filled by WhosCallingApp_ before this
 * onCreate runs.
 */
package sytazo.whoscalling.app;

import sytazo.whoscalling.R;
import sytazo.whoscalling.bean.BusProvider;
import sytazo.whoscalling.dao.GroupDao;
import sytazo.whoscalling.model.Event;
import sytazo.whoscalling.model.Group;
import sytazo.whoscalling.service.CallLogServiceRunner_;
import sytazo.whoscalling.service.PhoneStateService;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.UiThread;

@EApplication
public class WhosCallingApp extends Application {

    private Tracker tracker;

    @Bean
    public BusProvider busProvider;
    @Bean
    public GroupDao groupDao;

    public static WhosCallingApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Must come before setDefaultUserGroup, which calls AppSingleton.getInstance() and would
        // otherwise get null.
        AppSingleton.instantiate();
        setDefaultUserGroup();

        // Start service that listens for phone calls.
        Intent phoneState = new Intent(this, PhoneStateService.class);
        startService(phoneState);

        Intent callLog = new Intent(this, CallLogServiceRunner_.class);
        startService(callLog);

        // Wraps the current default handler, so reporting is chained in front of the existing
        // crash handling rather than replacing it.
        Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(getTracker(),
                Thread.getDefaultUncaughtExceptionHandler(), this);

        // Custom exception parser that reports the thread name and full stack trace
        StandardExceptionParser exceptionParser = new StandardExceptionParser(getApplicationContext(), null) {
            @Override
            public String getDescription(String threadName, Throwable t) {
                // A crash on the thread named main is reported as {main} followed by the full
                // stack trace text.
                return "{" + threadName + "} " + Log.getStackTraceString(t);
            }
        };
        ((ExceptionReporter) myHandler).setExceptionParser(exceptionParser);

        // Make myHandler the new default uncaught exception handler.
        Thread.setDefaultUncaughtExceptionHandler(myHandler);
    }

    /**
     * Creates the tracker from the global_tracker configuration on first use and returns that same
     * instance afterwards; every send method goes through here.
     */
    public Tracker getTracker() {
        if (tracker != null) {
            return tracker;
        }

        tracker = (GoogleAnalytics.getInstance(this)).newTracker(R.xml.global_tracker);

        return tracker;
    }

    public void sendScreen(String name) {
        Tracker t = getTracker();
        t.setScreenName(name);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    public void sendClick(String label) {
        Tracker t = getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("ui")
                .setAction("click")
                .setLabel(label)
                .build());
    }

    public void sendAppEvent(String label) {
        Tracker t = getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("app")
                .setAction("event")
                .setLabel(label)
                .build());
    }

    public void sendPurchase(double price, String name, String category) {
        // The current time in milliseconds serves as both the transaction id and the product id,
        // so two purchases in the same millisecond share an id.
        String transactionId = String.valueOf(System.currentTimeMillis());

        Product product = new Product()
                .setPrice(price)
                .setName(name)
                .setQuantity(1)
                .setCategory(category)
                .setId(transactionId);

        // Revenue equals the single product's price because quantity is fixed at 1; a price of
        // 2.99 gives revenue 2.99 in EUR.
        HitBuilders.TransactionBuilder builder = new HitBuilders.TransactionBuilder()
                .setTransactionId(transactionId)
                .setRevenue(price)
                .setCurrencyCode("EUR")
                .addProduct(product);

        getTracker().send(builder.build());
    }

    private void setDefaultUserGroup() {
        // Looks up the group whose type property equals Group.TYPE_ALL; whatever comes back
        // becomes the current group.
        Group allGroup = groupDao.findOneByProperty("type", Group.TYPE_ALL);
        AppSingleton.getInstance().setGroup(allGroup);
    }

    public static WhosCallingApp getInstance() {
        return instance;
    }

    /**
     * Annotated to run on the UI thread; the override in WhosCallingApp_ posts this call to the
     * main looper.
     */
    @UiThread
    public void sendEvent(Event event) {
        busProvider.post(event);
    }

}
