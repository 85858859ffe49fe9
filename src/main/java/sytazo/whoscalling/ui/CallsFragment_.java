/*
 * Sets up CallsFragment through the AndroidAnnotations view-change notifier. onCreate fetches the
 * bus provider and the call DAO. onCreateView keeps the root view, and onViewCreated fires
 * onViewChanged, which looks up the list, the empty view and the action bar, attaches listeners
 * and then calls afterViews. recreateList and onUndo run the parent's code on BackgroundExecutor,
 * while refreshAdapter is posted to the main thread, so background list work can hand its display
 * step back to the UI thread.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.bean.BusProvider_;
import sytazo.whoscalling.dao.CallDao_;
import sytazo.whoscalling.model.Event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of CallsFragment that binds the calls list, its clicks and the undo bar, and moves the
 * list work between the background and the UI thread.
 */
public final class CallsFragment_ extends CallsFragment implements HasViews, OnViewChangedListener {

    /**
     * This fragment's own notifier; it collects the listeners registered while it is the current
     * one during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current lets registerOnViewChangedListener in init_ attach to it.
        // The previous notifier is restored once the parent's onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs first, so busProvider and callDao are already set when the parent's onCreate
        // runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView there is no root view, so every lookup returns null. This is why
        // onViewChanged null-checks what it finds.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes precedence, and calls_fragment is inflated only when
        // the parent returns null. Passing false leaves attaching the view to the fragment
        // framework.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.calls_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity supplies the context, so the fragment must already be attached when onCreate
        // runs.
        busProvider = BusProvider_.getInstance_(getActivity());
        callDao = CallDao_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fires once the view exists, so the lookups in onViewChanged search contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any of these views is null if the layout lacks its id, and a listener is attached only
        // to a view that was found.
        callsView = (ListView) hasViews.findViewById(R.id.calls);
        empty = hasViews.findViewById(R.id.empty);
        postActionBar = hasViews.findViewById(R.id.postActionBar);
        if (empty != null) {
            empty.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    empty();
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
                    // Returning true consumes the long press, so the item's normal click is not
                    // delivered as well.
                    onCallLongClick(position);
                    return true;
                }

            });
        }
        // afterViews runs only after the fields and listeners are bound, and again each time
        // onViewCreated fires for a new view.
        afterViews();
    }

    @Subscribe
    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
    }

    @Override
    public void refreshAdapter() {
        // The adapter update is posted to the main thread and happens after this call returns, so
        // it can be called from a background thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                CallsFragment_.super.refreshAdapter();
            }

        });
    }

    @Override
    public void recreateList() {
        // The parent's list rebuild runs off the UI thread with zero delay, and this method
        // returns before it finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    CallsFragment_.super.recreateList();
                } catch (Throwable e) {
                    // Errors reach the default uncaught-exception handler as they would on a plain
                    // thread, not the code that called recreateList.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void onUndo(final int type) {
        // type is final so the task can capture it, and the parent's undo work runs in the
        // background.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    CallsFragment_.super.onUndo(type);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }
}
