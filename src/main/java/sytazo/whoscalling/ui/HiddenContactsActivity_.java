/*
 * Prepares HiddenContactsActivity: init_ sets the contact DAO and adapter before the parent's
 * onCreate, then setting hidden_contacts triggers onViewChanged, which binds the list and empty
 * view, routes item clicks to onContactClick and calls afterViews. recreateFilteredList runs the
 * parent's filtering on a background executor, while refreshAdapter posts the parent's refresh to
 * the main thread, keeping data work and view updates on separate threads.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.adapter.ContactAdapter_;
import sytazo.whoscalling.dao.ContactDao_;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the hidden contacts list and moves its loading off the UI thread.
 */
public final class HiddenContactsActivity_ extends HiddenContactsActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler used only by refreshAdapter.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the previous notifier is restored, yet the setContentView
        // override below still notifies onViewChangedNotifier_, so view binding happens here,
        // after the parent's onCreate.
        setContentView(R.layout.hidden_contacts);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        contactDao = ContactDao_.getInstance_(this);
        contactAdapter = ContactAdapter_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout change rebinds the view fields and calls afterViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        // Plain delegation; it lets the activity serve as the HasViews that onViewChanged
        // searches.
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        contactsView = (ListView) hasViews.findViewById(R.id.contacts);
        // Either view may be null if the layout lacks its id.
        empty = hasViews.findViewById(R.id.empty);
        if (contactsView != null) {
            contactsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onContactClick(position);
                }

            });
        }
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent gets the first chance; the home item reaches home() only when the parent
        // reports it unhandled.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            home();
            return true;
        }
        return false;
    }

    @Override
    public void refreshAdapter() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                HiddenContactsActivity_.super.refreshAdapter();
            }

        });
    }

    @Override
    public void recreateFilteredList(final String filter) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    HiddenContactsActivity_.super.recreateFilteredList(filter);
                } catch (Throwable e) {
                    // Errors are passed to the default uncaught-exception handler rather than
                    // vanishing on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }
}
