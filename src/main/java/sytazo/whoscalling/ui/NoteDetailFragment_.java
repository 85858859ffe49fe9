/*
 * Prepares NoteDetailFragment. init_ turns on the options menu, injects the bus, note DAO, note
 * service, shareables service and call DAO, and restores shareables from the saved bundle, all
 * before the parent's onCreate. onCreateView keeps the root view for findViewById, and
 * onViewCreated triggers onViewChanged, which binds the form and notes list, attaches the labels
 * click and the item click and long-click handlers, and calls afterViews. The menu adds a save
 * item routed to save(). recreateList rebuilds on a background executor, while refreshAdapter runs
 * the parent's refresh on the main thread.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.bean.BusProvider_;
import sytazo.whoscalling.bean.NoteService_;
import sytazo.whoscalling.bean.ShareablesService_;
import sytazo.whoscalling.dao.CallDao_;
import sytazo.whoscalling.dao.NoteDao_;
import sytazo.whoscalling.model.Event;
import sytazo.whoscalling.view.EveryTimeSpinner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of NoteDetailFragment that injects its beans before the parent's onCreate, binds the
 * note form and list, the labels button and the save item, keeps the shareables across
 * recreation, and moves the list work between the background and the UI thread.
 */
public final class NoteDetailFragment_ extends NoteDetailFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Stays null until onCreateView returns, and findViewById returns null until then.
     */
    private View contentView_;
    /**
     * Main-looper handler that moves refreshAdapter's work onto the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only while init_ registers on it; the previous one comes back
        // after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            // Before the view exists, lookups return null, which the null checks in onViewChanged
            // absorb.
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the parent supplies no view; attachToRoot is false because the
            // fragment manager adds the view.
            contentView_ = inflater.inflate(R.layout.note_detail_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Must be set for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
        busProvider = BusProvider_.getInstance_(getActivity());
        noteDao = NoteDao_.getInstance_(getActivity());
        noteService = NoteService_.getInstance_(getActivity());
        shareablesService = ShareablesService_.getInstance_(getActivity());
        callDao = CallDao_.getInstance_(getActivity());
        // Restoring before super.onCreate means the parent already sees the saved shareables list.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound only after the parent's onViewCreated has run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        noteView = (EditText) hasViews.findViewById(R.id.note);
        colorView = (Spinner) hasViews.findViewById(R.id.color);
        shareView = (EveryTimeSpinner) hasViews.findViewById(R.id.share);
        notesView = (ListView) hasViews.findViewById(R.id.notes);
        emptyView = hasViews.findViewById(R.id.empty);
        postActionBar = hasViews.findViewById(R.id.postActionBar);
        // The labels view has no field; it is found only to attach labels().
        View view = hasViews.findViewById(R.id.labels);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    labels();
                }

            });
        }
        if (notesView != null) {
            notesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onNoteClick(position);
                }

            });
            notesView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    onNoteLongClick(position);
                    // Returning true consumes the long press, so onNoteClick is not also
                    // triggered.
                    return true;
                }

            });
        }
        afterViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This menu is inflated before the parent's onCreateOptionsMenu, so the parent can see and
        // change its items, including save.
        inflater.inflate(R.menu.note_detail_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent may claim an item first; save() runs only for the save id when the parent
        // leaves it unhandled.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.save) {
            save();
            return true;
        }
        return false;
    }

    @Subscribe
    @Override
    public void onEvent(Event event) {
        // Keeps the bus subscription on this class while passing each event unchanged to the
        // parent.
        super.onEvent(event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as a Serializable, so every element of shareables must be serializable for the
        // state to be saved.
        outState.putSerializable("shareables", shareables);
    }

    @SuppressWarnings("unchecked")
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The cast is unchecked; a missing key leaves shareables null.
            shareables = (ArrayList<Object>) savedInstanceState.getSerializable("shareables");
        }
    }

    @Override
    public void refreshAdapter() {
        // Posted even when called from the UI thread, so the refresh runs after the current
        // message finishes.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                NoteDetailFragment_.super.refreshAdapter();
            }

        });
    }

    @Override
    public void recreateList() {
        // Returns at once; the parent's rebuild finishes later on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    NoteDetailFragment_.super.recreateList();
                } catch (Throwable e) {
                    // Failures are routed to the default uncaught-exception handler instead of
                    // being swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }
}
