/*
 * Wires TasksActivity to its two DAOs, its layout and its menu, and sets the threads two of its
 * list methods run on. The DAOs are set in init_ before the base onCreate. setContentView then
 * fires the notifier, and onViewChanged binds the empty view and the tasks list and calls
 * afterViews. recreateList runs on the background executor and refreshAdapter is posted to the
 * main thread.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.dao.ContactDao_;
import sytazo.whoscalling.dao.TaskDao_;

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
 * Binds the tasks list, its clicks and menu, and the thread hops of the list loading.
 */
public final class TasksActivity_ extends TasksActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs while this activity's notifier is current, so the registration lands there, and the
        // DAOs are set before the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.tasks_activity);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        contactDao = ContactDao_.getInstance_(this);
        taskDao = TaskDao_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding follows every layout change, not only the first one.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        emptyView = hasViews.findViewById(R.id.empty);
        tasksView = (ListView) hasViews.findViewById(R.id.tasks);
        if (emptyView != null) {
            // The empty view is clickable and calls empty; its listener is skipped if the layout
            // lacks it.
            emptyView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    empty();
                }

            });
        }
        if (tasksView != null) {
            tasksView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onTaskClick(position);
                }

            });
            tasksView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    onTaskLongClick(position);
                    // Returning true consumes the long press, so the same touch does not also fire
                    // onTaskClick.
                    return true;
                }

            });
        }
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.tasks_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the base class handles stop here; the rest go by id to home, cancel or save.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                home();
                return true;
            case R.id.cancel:
                cancel();
                return true;
            case R.id.save:
                save();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void refreshAdapter() {
        // Lets the background recreateList ask for a refresh, which then runs on the UI thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                TasksActivity_.super.refreshAdapter();
            }

        });
    }

    @Override
    public void recreateList() {
        // recreateList returns before the list is rebuilt, so the data is not ready when the call
        // returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    TasksActivity_.super.recreateList();
                } catch (Throwable e) {
                    // Errors go to the default uncaught handler instead of vanishing inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }
}
