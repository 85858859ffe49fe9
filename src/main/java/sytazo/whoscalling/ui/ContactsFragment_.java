/*
 * Subclass of ContactsFragment that supplies the wiring the parent relies on. During onCreate it
 * fetches shared bean instances and restores the "collapsed" flag. Once the view exists,
 * onViewCreated fires the notifier, and onViewChanged looks up the child views, attaches click and
 * long-click listeners, and finally calls afterViews. Several parent methods are overridden to run
 * later: UI refreshes and event sends are posted to the main looper, and recreateFilteredList runs
 * on a background executor.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.adapter.ContactAdapter_;
import sytazo.whoscalling.bean.BusProvider_;
import sytazo.whoscalling.bean.ContactService_;
import sytazo.whoscalling.dao.CallDao_;
import sytazo.whoscalling.dao.ContactDao_;
import sytazo.whoscalling.model.Event;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactsFragment_
    extends ContactsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while it is the current notifier; onViewCreated fires it so
     * that onViewChanged binds the view fields.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned from onCreateView; findViewById searches only inside it and returns null
     * until it is set.
     */
    private View contentView_;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread calls
     * the overridden methods.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so that the registration in init_ lands
        // on it. The previous notifier is put back afterwards so that later registrations
        // elsewhere are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields are injected before super.onCreate, so the parent's onCreate can already use the
        // beans and the restored flag.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may supply its own view; only if it returns null is contacts_fragment
        // inflated, with attachToRoot false because the fragment manager attaches the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.contacts_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Calls getActivity, so init_ needs the fragment to be attached, which holds while
        // onCreate runs.
        layoutInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        setHasOptionsMenu(true);
        busProvider = BusProvider_.getInstance_(getActivity());
        contactDao = ContactDao_.getInstance_(getActivity());
        callDao = CallDao_.getInstance_(getActivity());
        contactAdapter = ContactAdapter_.getInstance_(getActivity());
        contactService = ContactService_.getInstance_(getActivity());
        // Runs last, so none of the injection steps overwrite the restored flag.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes this fragment as the HasViews, so every lookup in onViewChanged goes through
        // findViewById over contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the layout lacks that id. Listeners below are attached only
        // when their view exists, and afterViews runs last so the parent sees every bound field.
        empty = hasViews.findViewById(R.id.empty);
        emptyTitle = ((TextView) hasViews.findViewById(R.id.emptyTitle));
        progress = hasViews.findViewById(R.id.progress);
        emptySubtitle = ((TextView) hasViews.findViewById(R.id.emptySubtitle));
        contactsView = ((ListView) hasViews.findViewById(R.id.contacts));
        View view_empty = hasViews.findViewById(R.id.empty);
        if (view_empty!= null) {
            // The empty-state view itself is clickable and forwards taps to empty().
            view_empty.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    empty();
                }

            }
            );
        }
        AdapterView<?> view_contactsView = ((AdapterView<?>) hasViews.findViewById(R.id.contacts));
        if (view_contactsView!= null) {
            view_contactsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onContactClick((position));
                }

            }
            );
        }
        AdapterView<?> view_contactsLongView = ((AdapterView<?>) hasViews.findViewById(R.id.contacts));
        if (view_contactsLongView!= null) {
            view_contactsLongView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning true consumes the long press, so the ordinary item click is not
                    // fired for it as well.
                    onContactLongClick((position));
                    return true;
                }

            }
            );
        }
        afterViews();
    }

    /**
     * Each build call creates a new fragment, but all fragments built from one builder receive the
     * same arguments Bundle instance.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public ContactsFragment build() {
            ContactsFragment_ fragment_ = new ContactsFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflates this fragment's menu first, so the parent's onCreateOptionsMenu can change or
        // add to those items.
        menuInflater.inflate(R.menu.contacts_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The parent gets the first chance; only if it declines is the hiddenContacts item handled
        // here, and any other id returns false.
        boolean handled_ = super.onOptionsItemSelected(menuItem);
        if (!handled_) {
            switch (menuItem.getItemId()) {
                case R.id.hiddenContacts:
                    hiddenContacts();
                    handled_ = true;
                    break;
            }
        }
        return handled_;
    }

    @Subscribe
    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Written under "collapsed", the same key restoreSavedInstanceState_ reads. When there is
        // no saved bundle, the field keeps its default.
        savedInstanceState.putBoolean("collapsed", collapsed);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            collapsed = savedInstanceState.getBoolean("collapsed");
        }
    }

    @Override
    public void sendEvent(final Event event) {
        // Because the call is posted, the parent's sendEvent runs later even when called from the
        // main thread; the caller returns before the event is sent.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ContactsFragment_.super.sendEvent(event);
            }

        }
        );
    }

    @Override
    public void sendEvent(final String event) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ContactsFragment_.super.sendEvent(event);
            }

        }
        );
    }

    @Override
    public void refreshAdapter() {
        // Posting lets refreshAdapter be called from the background work in recreateFilteredList
        // and still touch the adapter on the UI thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ContactsFragment_.super.refreshAdapter();
            }

        }
        );
    }

    @Override
    public void resolveEmpty() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ContactsFragment_.super.resolveEmpty();
            }

        }
        );
    }

    @Override
    public void recreateFilteredList(final String filter) {
        // The caller returns at once, and the parent's filtering runs on the background executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ContactsFragment_.super.recreateFilteredList(filter);
                } catch (Throwable e) {
                    // Any throwable is passed to the default uncaught-exception handler, so a
                    // failure in the executor thread is reported rather than lost.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
