/*
 * Wires ShareActivity to its beans, views and menu, and moves two of its list methods onto other
 * threads. onCreate registers with its own notifier, runs the base onCreate, then sets the layout.
 * setContentView fires the notifier so onViewChanged binds the fields and listeners before calling
 * afterViews. recreateFilteredList is pushed to the background executor and refreshAdapter is
 * posted to the main thread, so filtering runs off the UI thread while the list is refreshed on
 * it.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.bean.ShareablesService_;
import sytazo.whoscalling.dao.GroupDao_;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the share picker: the list, its filter and buttons, the menu, and the thread hops of the
 * list loading.
 */
public final class ShareActivity_ extends ShareActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the notifier is restored, yet binding still happens because setContentView
        // notifies this activity's own notifier directly.
        setContentView(R.layout.share_activity);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        shareablesService = ShareablesService_.getInstance_(this);
        groupDao = GroupDao_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each call rebinds every view field and runs afterViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        // Plain delegation, so the notifier can look views up through this object.
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        userView = (EditText) hasViews.findViewById(R.id.user);
        shareablesView = (ListView) hasViews.findViewById(R.id.shareables);
        cancelFilterView = hasViews.findViewById(R.id.cancelFilter);
        footerView = hasViews.findViewById(R.id.footer);
        // Each listener is set only when its view exists in the layout; fields for missing views
        // stay null.
        if (cancelFilterView != null) {
            cancelFilterView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    cancelFilter();
                }

            });
        }
        View view = hasViews.findViewById(R.id.organize);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    organize();
                }

            });
        }
        if (shareablesView != null) {
            shareablesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onShareableClick(position);
                }

            });
        }
        if (userView != null) {
            userView.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Called on every change with the whole current text; typing "ab" calls it
                    // with "a", then with "ab".
                    user(userView, s);
                }

            });
        }
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.share_activity_menu, menu);
        // The menu is inflated before the base method runs, and its result decides whether the
        // menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets the first chance at every item; the rest go by id to home, select or
        // cancel.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                home();
                return true;
            case R.id.select:
                select();
                return true;
            case R.id.cancel:
                cancel();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void refreshAdapter() {
        // Posted even when called on the UI thread, so the refresh runs on a later turn of the
        // loop, not inline.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ShareActivity_.super.refreshAdapter();
            }

        });
    }

    @Override
    public void recreateFilteredList(final String filter) {
        // Returns at once while the base filter runs on a background thread; refreshAdapter is the
        // posted path back to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ShareActivity_.super.recreateFilteredList(filter);
                } catch (Throwable e) {
                    // Failures go to the default uncaught handler instead of being dropped inside
                    // the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }
}
