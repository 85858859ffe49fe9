/*
 * Sets up ContactCallsActivity for one contact's calls. onCreate makes its notifier current,
 * fetches the call DAO, runs the parent's onCreate and then sets calls_fragment as the content.
 * The overridden setContentView fires onViewChanged, which binds the list, the empty view and the
 * action bar, attaches listeners and calls afterViews. Menu items go to the parent first, and then
 * home and call are handled here. refreshAdapter is posted to the main thread, and recreateList
 * runs on BackgroundExecutor.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.dao.CallDao_;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the calls list of one contact, its clicks and menu, and moves the list work between the
 * background and the UI thread.
 */
public final class ContactCallsActivity_ extends ContactCallsActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is current only while init_ and the parent's onCreate run, so only the
        // listeners registered then join it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the parent's onCreate, so afterViews runs after everything the
        // parent's onCreate does.
        setContentView(R.layout.calls_fragment);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        callDao = CallDao_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView(int) call, here or in the parent, fires onViewChanged again, so
        // listeners and afterViews follow each layout change.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        // Plain delegation; this is the lookup onViewChanged uses through HasViews.
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views missing from the layout come back null and are skipped when listeners are
        // attached.
        callsView = (ListView) hasViews.findViewById(R.id.calls);
        empty = hasViews.findViewById(R.id.empty);
        postActionBar = hasViews.findViewById(R.id.postActionBar);
        if (empty != null) {
            empty.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ContactCallsActivity_.this.empty();
                }

            });
        }
        if (callsView != null) {
            callsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onCallClick(position);
                }

            });
            callsView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    onCallLongClick(position);
                    // Consuming the long press keeps the item's normal click from also running.
                    return true;
                }

            });
        }
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated before delegating, so the parent's onCreateOptionsMenu sees these
        // items, and its return value decides whether the menu shows.
        getSupportMenuInflater().inflate(R.menu.contact_calls_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent gets the first chance, and only items it does not consume reach the switch.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                home();
                return true;
            case R.id.call:
                // This is the no-argument onCallClick, separate from the onCallClick(position)
                // used by list taps.
                onCallClick();
                return true;
            default:
                // Returning false leaves unhandled items to the framework.
                return false;
        }
    }

    @Override
    public void refreshAdapter() {
        // The parent's adapter refresh is posted to the main thread and runs after this returns.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ContactCallsActivity_.super.refreshAdapter();
            }

        });
    }

    @Override
    public void recreateList() {
        // The parent's list rebuild runs on BackgroundExecutor, and errors go to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ContactCallsActivity_.super.recreateList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }
}
