/*
 * Wires GroupsFragment to the AndroidAnnotations runtime. onCreate injects the bus, the two DAOs
 * and the shareables service before the parent runs. onCreateView keeps the root view so
 * findViewById can search it, and onViewCreated then triggers onViewChanged, which binds the list,
 * button and text field, attaches their listeners and finally calls afterViews. refreshAdapter is
 * rerouted to run on the main thread and recreateList on a background executor, so the parent
 * rebuilds the list off the UI thread and refreshes it on the UI thread.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.bean.BusProvider_;
import sytazo.whoscalling.bean.ShareablesService_;
import sytazo.whoscalling.dao.GroupContactDao_;
import sytazo.whoscalling.dao.GroupDao_;
import sytazo.whoscalling.model.Event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of GroupsFragment that binds the groups list, the new group field and its button, and
 * moves the list work between the background and the UI thread.
 */
public final class GroupsFragment_ extends GroupsFragment implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered during init_ and is notified once the fragment's view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned from onCreateView; it stays null until then, which makes findViewById
     * return null.
     */
    private View contentView_;
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whichever
     * thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one while init_ runs, so
        // registerOnViewChangedListener attaches this object to it; the previous notifier is put
        // back right after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection comes first so the fields are already set by the time the parent's onCreate
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Views can only be looked up after onCreateView; before that callers get null, which
        // onViewChanged absorbs by checking each view.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the parent wins; only when it returns null is groups_fragment
        // inflated, with attachToRoot false because the fragment manager adds the view to the
        // container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.groups_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each dependency is fetched from its factory using the hosting activity, which is
        // attached by the time onCreate runs.
        busProvider = BusProvider_.getInstance_(getActivity());
        groupDao = GroupDao_.getInstance_(getActivity());
        groupContactDao = GroupContactDao_.getInstance_(getActivity());
        shareablesService = ShareablesService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the parent has finished its own onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any of these may be null if the layout lacks the id; listeners are attached only to
        // views that were found.
        groupsView = (ListView) hasViews.findViewById(R.id.groups);
        addItemView = hasViews.findViewById(R.id.addItem);
        newGroupView = (EditText) hasViews.findViewById(R.id.newGroup);
        if (addItemView != null) {
            addItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    addItem();
                }

            });
        }
        if (groupsView != null) {
            groupsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onGroupClick(position);
                }

            });
            groupsView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning true consumes the long press, so the normal item click does not
                    // also fire.
                    onGroupLongClick(position);
                    return true;
                }

            });
        }
        if (newGroupView != null) {
            newGroupView.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only onTextChanged forwards, passing the field and its current text; the
                    // other two callbacks do nothing.
                    onNewGroupTextChenged(newGroupView, s);
                }

            });
        }
        // Runs last, so the parent sees every view field bound and every listener attached.
        afterViews();
    }

    @Subscribe
    @Override
    public void onEvent(Event event) {
        // Carries the bus subscription marker on this class and passes each event straight to the
        // parent's handler.
        super.onEvent(event);
    }

    @Override
    public void refreshAdapter() {
        // Posting queues the parent's refresh on the main thread, so it runs later even when
        // called from the UI thread, and the adapter is touched only there.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                GroupsFragment_.super.refreshAdapter();
            }

        });
    }

    @Override
    public void recreateList() {
        // The parent's list rebuild runs on a background thread and this returns at once; callers
        // cannot expect the list to be ready when it returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    GroupsFragment_.super.recreateList();
                } catch (Throwable e) {
                    // Any error in the rebuild is handed to the default uncaught-exception handler
                    // instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }
}
