/*
 * Wires UsersFragment to six beans, its layout and its listeners, and sets the thread each of four
 * methods runs on. init_ fills the beans during onCreate while this fragment's notifier is
 * current. Once the view is created, onViewCreated fires the notifier, and onViewChanged binds the
 * list, the new user field and the parts of the empty page before calling afterViews.
 * recreateFilteredList is moved to the background executor, while refreshAdapter, showNotFound and
 * showGroupEmpty are posted to the main thread, so background work can still reach the views.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.bean.BusProvider_;
import sytazo.whoscalling.bean.ContactService_;
import sytazo.whoscalling.bean.ShareablesService_;
import sytazo.whoscalling.dao.ContactDao_;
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
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of UsersFragment that binds the users list, the new user field and the empty page, and
 * moves the list work between the background and the UI thread.
 */
public final class UsersFragment_ extends UsersFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * One listener serves four buttons and picks the action by view id; any other id does nothing.
     */
    private final View.OnClickListener clickListener_ = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.cancelFilter: cancelFilter(); break;
                case R.id.save: onSaveUserClick(); break;
                case R.id.emptyNewUser: emptyNewUser(); break;
                // Here emptyBox is the method; the field of the same name holds the view.
                case R.id.emptyBox: emptyBox(); break;
                default: break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The beans, busProvider among them, are set before the base onCreate runs, so any bus
        // registration there finds a provider.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has set the content view.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated without attaching; the fragment manager adds the returned view to the
            // container.
            contentView_ = inflater.inflate(R.layout.users_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each bean is taken from the hosting activity, which is attached by the time onCreate
        // runs.
        busProvider = BusProvider_.getInstance_(getActivity());
        contactDao = ContactDao_.getInstance_(getActivity());
        groupDao = GroupDao_.getInstance_(getActivity());
        shareablesService = ShareablesService_.getInstance_(getActivity());
        contactService = ContactService_.getInstance_(getActivity());
        groupContactDao = GroupContactDao_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits for onViewCreated, so the views exist when onViewChanged looks them up.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        newUserView = (EditText) hasViews.findViewById(R.id.newUser);
        usersView = (ListView) hasViews.findViewById(R.id.users);
        empty = hasViews.findViewById(R.id.empty);
        emptyImage = hasViews.findViewById(R.id.emptyImage);
        emptyBox = hasViews.findViewById(R.id.emptyBox);
        emptyTitle = (TextView) hasViews.findViewById(R.id.emptyTitle);
        emptySubtitle = (TextView) hasViews.findViewById(R.id.emptySubtitle);
        cancelFilterView = hasViews.findViewById(R.id.cancelFilter);
        // Views missing from the layout are skipped; the others all share clickListener_.
        for (int id : new int[] { R.id.cancelFilter, R.id.save, R.id.emptyNewUser, R.id.emptyBox }) {
            View view = hasViews.findViewById(id);
            if (view != null) {
                view.setOnClickListener(clickListener_);
            }
        }
        if (usersView != null) {
            usersView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onUserClick(position);
                }

            });
            usersView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    onUserLongClick(position);
                    // Returning true consumes the long press, so onUserClick does not also run for
                    // that touch.
                    return true;
                }

            });
        }
        if (newUserView != null) {
            newUserView.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs on every text change with the full current text; typing "ab" calls it
                    // with "a", then with "ab".
                    onUserChange(newUserView, s);
                }

            });
        }
        // Runs last, after every field and listener above is set.
        afterViews();
    }

    /**
     * The annotation marks onEvent for the bus; the body only forwards to the base.
     */
    @Subscribe
    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
    }

    @Override
    public void refreshAdapter() {
        // Posted to the main looper, so a call from the background filter runs later on the UI
        // thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                UsersFragment_.super.refreshAdapter();
            }

        });
    }

    @Override
    public void showNotFound() {
        // The same hop as refreshAdapter: the not-found page is shown on the UI thread, whichever
        // thread asks for it.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                UsersFragment_.super.showNotFound();
            }

        });
    }

    @Override
    public void showGroupEmpty() {
        // The group-empty page also goes through the main looper, so the background filter can
        // call it directly.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                UsersFragment_.super.showGroupEmpty();
            }

        });
    }

    @Override
    public void recreateFilteredList(final String filter) {
        // Returns at once; the base filter runs off the UI thread and can reach the views through
        // the three posted methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    UsersFragment_.super.recreateFilteredList(filter);
                } catch (Throwable e) {
                    // Errors reach the default uncaught handler, as they would on the UI thread,
                    // instead of being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }
}
