/*
 * Subclass of LabelsFragment that supplies its dependency lookup, view binding, listener wiring,
 * menu dispatch, state saving and thread hops. onCreate makes this fragment's
 * OnViewChangedNotifier current while init_ and the superclass onCreate run, so the listener
 * registration in init_ lands on it. After onCreateView stores the root view, onViewCreated fires
 * that notifier, which calls onViewChanged. onViewChanged looks up views by id, attaches click,
 * long-click and text listeners, then calls afterViews. sendEvent and refreshAdapter are posted to
 * the main thread through a Handler, recreateList runs on BackgroundExecutor, and FragmentBuilder_
 * creates instances with an empty arguments Bundle.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.bean.BusProvider_;
import sytazo.whoscalling.bean.NoteService_;
import sytazo.whoscalling.bean.ShareablesService_;
import sytazo.whoscalling.dao.NoteDao_;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LabelsFragment_
    extends LabelsFragment
    implements HasViews, OnViewChangedListener
{


    /**
     * Holds the listener registered in init_; calling notifyViewChanged on it in onViewCreated is
     * what makes onViewChanged run.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned from onCreateView; it stays null until then, which makes findViewById
     * return null.
     */
    private View contentView_;
    /**
     * Bound to the main looper, so every runnable posted through it runs on the UI thread,
     * whatever thread the caller is on.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back after
        // super.onCreate and not leak this fragment's notifier to other components.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the injected services and restored fields are already set
        // when the superclass onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView has run there is no root to search, so every lookup returns null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may build its own view; only when it returns null is labels_fragment
        // inflated, with attachToRoot false because the fragment manager adds the view to the
        // container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.labels_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected below would not be
        // called for this fragment.
        setHasOptionsMenu(true);
        // getActivity is already attached in onCreate, so each singleton receives the hosting
        // activity as its context.
        busProvider = BusProvider_.getInstance_(getActivity());
        noteDao = NoteDao_.getInstance_(getActivity());
        shareablesService = ShareablesService_.getInstance_(getActivity());
        noteService = NoteService_.getInstance_(getActivity());
        // Runs last so saved values overwrite whatever the fields held before.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes this fragment as the HasViews, so every lookup in onViewChanged goes through the
        // findViewById above, limited to contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null; the listener wiring below
        // null-checks each view it uses.
        shareView = ((Spinner) hasViews.findViewById(R.id.share));
        newLabelView = ((View) hasViews.findViewById(R.id.newLabel));
        postActionBar = ((View) hasViews.findViewById(R.id.postActionBar));
        labelView = ((EditText) hasViews.findViewById(R.id.label));
        emptyView = ((View) hasViews.findViewById(R.id.empty));
        colorView = ((Spinner) hasViews.findViewById(R.id.color));
        labelsView = ((ListView) hasViews.findViewById(R.id.labels));
        // newLabel is looked up a second time to attach the click handler that calls newLabel().
        View view_newLabel = hasViews.findViewById(R.id.newLabel);
        if (view_newLabel != null) {
            view_newLabel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LabelsFragment_.this.newLabel();
                }

            }
            );
        }
        // The list is fetched once per listener type, click here and long-click below.
        AdapterView<?> view_labels = ((AdapterView<?> ) hasViews.findViewById(R.id.labels));
        if (view_labels != null) {
            ((AdapterView<?> ) view_labels).setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    LabelsFragment_.this.onLabelClick(position);
                }

            }
            );
        }
        AdapterView<?> view_labels1 = ((AdapterView<?> ) hasViews.findViewById(R.id.labels));
        if (view_labels1 != null) {
            ((AdapterView<?> ) view_labels1).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Returning true consumes the long press, so a long press does not also count
                    // as an item click.
                    LabelsFragment_.this.onLabelLongClick(position);
                    return true;
                }

            }
            );
        }
        // Final so the anonymous watcher can pass the same view back to onLabelChanged.
        final TextView view_label = ((TextView) hasViews.findViewById(R.id.label));
        if (view_label!= null) {
            ((TextView) view_label).addTextChangedListener(new TextWatcher() {


                public void afterTextChanged(final Editable s) {
                }

                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                // Only onTextChanged is forwarded; it fires on every edit, including text set from
                // code.
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    LabelsFragment_.this.onLabelChanged(view_label, s);
                }

            }
            );
        }
        // Called only after every field is bound and every listener attached, so afterViews can
        // use them.
        afterViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated before super so the superclass sees the save, cancel and home
        // items.
        inflater.inflate(R.menu.labels_activity_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        // The superclass gets the first chance. Only when it returns false is the id matched here:
        // R.id.save calls save() and returns true, and an unknown id returns false so other
        // handlers may take it.
        boolean superRetValue = super.onOptionsItemSelected(item);
        if (superRetValue) {
            retValue = superRetValue;
        } else {
            int id = item.getItemId();
            switch (id) {
                case R.id.save:
                    save();
                    retValue = true;
                    break;
                case R.id.cancel:
                    cancel();
                    retValue = true;
                    break;
                // android.R.id.home is the action bar's home/up button.
                case android.R.id.home:
                    home();
                    retValue = true;
                    break;
                default:
                    retValue = false;
                    break;
            }
        }
        return retValue;
    }

    @Subscribe
    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in restoreSavedInstanceState_; renaming one side
        // makes the restore read nothing.
        outState.putSerializable("greenLabels", greenLabels);
        outState.putInt("position", position);
        outState.putSerializable("shareables", shareables);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // getSerializable yields null for an absent key, and getInt yields 0, so a partial
            // bundle leaves null lists and position 0.
            greenLabels = ((ArrayList) savedInstanceState.getSerializable("greenLabels"));
            position = savedInstanceState.getInt("position");
            shareables = ((ArrayList) savedInstanceState.getSerializable("shareables"));
        }
    }

    @Override
    public void sendEvent(final String code) {
        // Always posted, even from the main thread, so super.sendEvent runs after the current
        // callback returns and never synchronously.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LabelsFragment_.super.sendEvent(code);
            }
        }
        );
    }

    @Override
    public void sendEvent(final Event event) {
        // Same hop to the main thread as the String overload, for Event objects.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LabelsFragment_.super.sendEvent(event);
            }
        }
        );
    }

    @Override
    public void refreshAdapter() {
        // Deferred to the main thread because recreateList below runs on a background thread and
        // may lead here.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LabelsFragment_.super.refreshAdapter();
            }
        }
        );
    }

    @Override
    public void recreateList() {
        // super.recreateList runs off the UI thread, so it must not touch views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LabelsFragment_.super.recreateList();
                } catch (Throwable e) {
                    // Any throwable is handed to the default uncaught-exception handler rather
                    // than swallowed, so it surfaces like a crash on that thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        /**
         * Private, so instances come only through builder().
         */
        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public LabelsFragment build() {
            // Creates the subclass so all the wiring above applies; it is returned typed as
            // LabelsFragment with an empty arguments Bundle.
            LabelsFragment_ fragment_ = new LabelsFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
