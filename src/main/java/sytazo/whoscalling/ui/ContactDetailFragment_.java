/*
 * Sets up ContactDetailFragment through the AndroidAnnotations view-change notifier. onCreate
 * makes the notifier current, turns on the options menu and takes seven beans and DAOs from their
 * getInstance_ methods using the activity as context. onCreateView keeps the root view, and
 * onViewCreated fires onViewChanged. That method binds 27 view fields, gives every id in CLICKABLE
 * one shared click listener, gives the tasks list and tasks header a shared long-click listener,
 * and then calls afterViews. Menu items and Otto events go to the parent first, and note results
 * are posted to the main thread.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.bean.BusProvider_;
import sytazo.whoscalling.bean.MessageService_;
import sytazo.whoscalling.bean.NoteService_;
import sytazo.whoscalling.dao.CallDao_;
import sytazo.whoscalling.dao.ContactDao_;
import sytazo.whoscalling.dao.NoteDao_;
import sytazo.whoscalling.dao.TaskDao_;
import sytazo.whoscalling.model.Event;
import sytazo.whoscalling.model.Note;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of ContactDetailFragment that injects its beans before the parent's onCreate (which
 * marks calls read), binds every view, click and long click of the detail layout, its menu, and
 * brings the endpoint's notes back to the UI thread.
 */
public final class ContactDetailFragment_ extends ContactDetailFragment implements HasViews, OnViewChangedListener {

    /**
     * These 25 ids get clickListener_, and each one has exactly one case in its switch. An id
     * added here without a case gets the listener but does nothing. An id given a case but left
     * out of this array is never wired.
     */
    private static final int[] CLICKABLE = { R.id.action, R.id.cancel, R.id.noEmails, R.id.emails, R.id.newEmail, R.id.emailsHeader,
            R.id.pin, R.id.call, R.id.newNote, R.id.newTask, R.id.notes, R.id.notesHeader, R.id.tasks, R.id.tasksHeader, R.id.labels,
            R.id.labelsHeader, R.id.newLabel, R.id.contact, R.id.settings, R.id.settingsHeader, R.id.callsHeader, R.id.calls, R.id.noCalls,
            R.id.settingsNew, R.id.callLog };

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * One listener serves every clickable view and dispatches on the tapped view's id.
     */
    private final View.OnClickListener clickListener_ = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Example: a tap on the view with id pin reaches onPinClick, and one on cancel reaches
            // onCancelNewsClick, whose name differs from its id.
            switch (view.getId()) {
                case R.id.action: onActionClick(); break;
                case R.id.cancel: onCancelNewsClick(); break;
                case R.id.noEmails: onNoEmailsClick(); break;
                case R.id.emails: onEmailsClick(); break;
                case R.id.newEmail: onNewEmailClick(); break;
                case R.id.emailsHeader: onEmailsHeaderClick(); break;
                case R.id.pin: onPinClick(); break;
                case R.id.call: call(); break;
                case R.id.newNote: newNote(); break;
                case R.id.newTask: newTask(); break;
                case R.id.notes: notes(); break;
                case R.id.notesHeader: notesHeader(); break;
                case R.id.tasks: tasks(); break;
                case R.id.tasksHeader: tasksHeader(); break;
                case R.id.labels: labels(); break;
                case R.id.labelsHeader: labelsHeader(); break;
                case R.id.newLabel: newLabel(); break;
                case R.id.contact: contact(); break;
                case R.id.settings: settings(); break;
                case R.id.settingsHeader: settingsHeader(); break;
                case R.id.callsHeader: callsHeader(); break;
                case R.id.calls: calls(); break;
                case R.id.noCalls: noCalls(); break;
                case R.id.settingsNew: settingsNew(); break;
                case R.id.callLog: callLog(); break;
                // Ids without a case are ignored.
                default: break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is current while init_ and the parent's onCreate run, so listeners
        // registered then join it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView there is no root view, so lookups return null, which is why
        // onViewChanged checks what it finds.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins, and contact_detail_fragment is inflated only when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.contact_detail_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Without setHasOptionsMenu(true), the framework would not call this fragment's
        // onCreateOptionsMenu or route menu items to it.
        setHasOptionsMenu(true);
        // Every bean is fetched with getActivity, so the fragment must be attached when onCreate
        // runs.
        busProvider = BusProvider_.getInstance_(getActivity());
        contactDao = ContactDao_.getInstance_(getActivity());
        taskDao = TaskDao_.getInstance_(getActivity());
        noteDao = NoteDao_.getInstance_(getActivity());
        callDao = CallDao_.getInstance_(getActivity());
        noteService = NoteService_.getInstance_(getActivity());
        messageService = MessageService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Some of these views, such as contact, calls, notes and tasks, are also in CLICKABLE, so
        // the same view is both stored in a field and given the click listener.
        contactView = hasViews.findViewById(R.id.contact);
        pinView = (ImageButton) hasViews.findViewById(R.id.pin);
        nameView = (TextView) hasViews.findViewById(R.id.name);
        phoneView = (TextView) hasViews.findViewById(R.id.phone);
        photoView = (TextView) hasViews.findViewById(R.id.photo);
        frameView = (ImageView) hasViews.findViewById(R.id.frame);
        callLogView = (ImageView) hasViews.findViewById(R.id.callLog);
        callView = (ImageView) hasViews.findViewById(R.id.call);
        notesView = (TextView) hasViews.findViewById(R.id.notes);
        tasksView = (TextView) hasViews.findViewById(R.id.tasks);
        labelsView = (TextView) hasViews.findViewById(R.id.labels);
        settingsView = (TextView) hasViews.findViewById(R.id.settings);
        newNoteView = (ImageView) hasViews.findViewById(R.id.newNote);
        newLabelView = (ImageView) hasViews.findViewById(R.id.newLabel);
        newTaskView = (ImageView) hasViews.findViewById(R.id.newTask);
        settingsNewView = (ImageView) hasViews.findViewById(R.id.settingsNew);
        callsView = hasViews.findViewById(R.id.calls);
        incomingView = (TextView) hasViews.findViewById(R.id.incoming);
        outgoingView = (TextView) hasViews.findViewById(R.id.outgoing);
        missedView = (TextView) hasViews.findViewById(R.id.missed);
        noCallsView = (TextView) hasViews.findViewById(R.id.noCalls);
        emailsView = hasViews.findViewById(R.id.emails);
        emailsHeaderView = hasViews.findViewById(R.id.emailsHeader);
        emailsInView = (TextView) hasViews.findViewById(R.id.emailsIn);
        emailsOutView = (TextView) hasViews.findViewById(R.id.emailsOut);
        newsView = hasViews.findViewById(R.id.news);
        noEmailsView = (TextView) hasViews.findViewById(R.id.noEmails);
        // A view whose id is missing from the layout is skipped, so the others are still wired.
        for (int id : CLICKABLE) {
            View view = hasViews.findViewById(id);
            if (view != null) {
                view.setOnClickListener(clickListener_);
            }
        }
        // One long-click listener serves two views. The tasks view calls tasksLong, and any other
        // view, here the tasks header, calls tasksHeaderLong. Returning true consumes the press,
        // so no click follows it.
        View.OnLongClickListener tasksLongClick = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                if (view.getId() == R.id.tasks) {
                    tasksLong();
                } else {
                    tasksHeaderLong();
                }
                return true;
            }

        };
        // No field holds the tasks header, so it is looked up again to attach the long-click
        // listener.
        View view = hasViews.findViewById(R.id.tasksHeader);
        if (view != null) {
            view.setOnLongClickListener(tasksLongClick);
        }
        if (tasksView != null) {
            tasksView.setOnLongClickListener(tasksLongClick);
        }
        // afterViews runs last, once every field and listener is in place.
        afterViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated before delegating, so the parent's onCreateOptionsMenu can see and
        // adjust these items.
        inflater.inflate(R.menu.contact_detail_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent gets the first chance, and only unconsumed items reach search or search_web.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.search:
                search();
                return true;
            case R.id.search_web:
                onSearchWebClick();
                return true;
            default:
                return false;
        }
    }

    @Subscribe
    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
    }

    @Override
    public void onGetNotes(final List<Note> notes, final String title) {
        // The parent's onGetNotes runs later on the main thread with the same list and title, so
        // the caller should not change the list after calling.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ContactDetailFragment_.super.onGetNotes(notes, title);
            }

        });
    }
}
