/*
 * Shows one contact's details: name and phone with a country flag, incoming, outgoing and missed
 * call counts with the time of the latest call, notes, labels, tasks, per-contact settings, pin
 * state and e-mail counts from a separate messages app. The contact comes from the hosting
 * activity's intent extras in onCreate. onResume and the local refresh broadcast both reload it by
 * id through contactDao and redraw every section through mapContactToUI and its helper map
 * methods. Click handlers record a tracking event and start other activities with the contact as
 * an extra. Dialog results come back through onPositiveButtonClicked, keyed by request code.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.bean.MessageService;
import sytazo.whoscalling.bean.NoteService;
import sytazo.whoscalling.dao.CallDao;
import sytazo.whoscalling.dao.ContactDao;
import sytazo.whoscalling.dao.NoteDao;
import sytazo.whoscalling.dao.TaskDao;
import sytazo.whoscalling.model.Call;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Event;
import sytazo.whoscalling.model.Note;
import sytazo.whoscalling.model.Task;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Preferences;
import sytazo.whoscalling.utils.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The annotations bind the layout, the options menu, the views by id and the injected beans. A
 * click on a view whose id matches an annotated method's name is routed to that method.
 */
@OptionsMenu(R.menu.contact_detail_fragment_menu)
@EFragment(R.layout.contact_detail_fragment)
public class ContactDetailFragment extends ParentFragment implements NoteService.NoteServiceCallbacks, ISimpleDialogListener {
    private static final String TAG = ContactDetailFragment.class.getSimpleName();
    @ViewById(R.id.contact)
    public View contactView;

    @ViewById(R.id.pin)
    public ImageButton pinView;

    @ViewById(R.id.name)
    public TextView nameView;

    @ViewById(R.id.phone)
    public TextView phoneView;

    @ViewById(R.id.photo)
    public TextView photoView;

    @ViewById(R.id.frame)
    public ImageView frameView;

    @ViewById(R.id.callLog)
    public ImageView callLogView;

    @ViewById(R.id.call)
    public ImageView callView;

    @ViewById(R.id.notes)
    public TextView notesView;

    @ViewById(R.id.tasks)
    public TextView tasksView;

    @ViewById(R.id.labels)
    public TextView labelsView;

    @ViewById(R.id.settings)
    public TextView settingsView;

    /**
     * Replaced by a fresh copy from contactDao on every mapContactToUI, so changes saved by other
     * screens show up after resume or refresh. onPinClick and onPositiveButtonClicked modify and
     * save this instance.
     */
    private Contact contact;

    @ViewById(R.id.newNote)
    public ImageView newNoteView;

    @ViewById(R.id.newLabel)
    public ImageView newLabelView;

    @ViewById(R.id.newTask)
    public ImageView newTaskView;

    @ViewById(R.id.settingsNew)
    public ImageView settingsNewView;

    @Bean
    public ContactDao contactDao;

    @Bean
    public TaskDao taskDao;

    @Bean
    public NoteDao noteDao;


    @Bean
    public CallDao callDao;

    @Bean
    public NoteService noteService;

    @Bean
    public MessageService messageService;

    @ViewById(R.id.calls)
    public View callsView;

    @ViewById(R.id.incoming)
    public TextView incomingView;

    @ViewById(R.id.outgoing)
    public TextView outgoingView;

    @ViewById(R.id.missed)
    public TextView missedView;

    @ViewById(R.id.noCalls)
    public TextView noCallsView;

    @ViewById(R.id.emails)
    public View emailsView;

    @ViewById(R.id.emailsHeader)
    public View emailsHeaderView;

    @ViewById(R.id.emailsIn)
    public TextView emailsInView;

    @ViewById(R.id.emailsOut)
    public TextView emailsOutView;

    @ViewById(R.id.news)
    public View newsView;

    @ViewById(R.id.noEmails)
    public TextView noEmailsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The contact is read from the activity's extras under Contact.TAG. Calls are marked read
        // only for contacts that are not pinned. The receiver registered here is unregistered in
        // onDestroy, so it lives exactly as long as this fragment instance.
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            contact = (Contact) extras.get(Contact.TAG);
        }
        if (!contact.isPinned()) {
            callDao.markAsRead(contact);
        }
        registerLocalBroadcastReciever();
    }

    private void registerLocalBroadcastReciever() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver, new IntentFilter(Constants.ACTION_CONTACT_REFRESH));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps this fragment, its contact and its receiver registration
        // across configuration changes such as rotation, instead of repeating onCreate and
        // onDestroy.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up edits made in the note, label, task or settings
        // screens started from here.
        mapContactToUI();
    }

    @Override
    public void afterViews() {
        // Runs once the views are bound, so the icon buttons and the news banner exist when they
        // are touched.
        setupCheatSheats();
        resolveNewsVisibility();
    }

    private void resolveNewsVisibility() {
        // The banner stays visible until either its action or its cancel button saves
        // MESSAGES_NEWS as false.
        if (Utils.showNews(getActivity(), Constants.MESSAGES_NEWS)) {
            newsView.setVisibility(View.VISIBLE);
        } else {
            newsView.setVisibility(View.GONE);
        }
    }

    @Click(R.id.action)
    public void onActionClick() {
        // The flag must be saved before resolveNewsVisibility, otherwise the banner would still
        // read as visible and stay on screen.
        Preferences.save(getActivity(), Constants.MESSAGES_NEWS, false);
        downloadMessages();
        resolveNewsVisibility();
    }

    @Click(R.id.cancel)
    public void onCancelNewsClick() {
        Preferences.save(getActivity(), Constants.MESSAGES_NEWS, false);
        resolveNewsVisibility();
    }

    private void setupCheatSheats() {
        // Only the icon buttons get CheatSheet setup; the text sections are not included.
        CheatSheet.setup(callView);
        CheatSheet.setup(pinView);
        CheatSheet.setup(callLogView);
        CheatSheet.setup(newNoteView);
        CheatSheet.setup(newLabelView);
        CheatSheet.setup(newTaskView);
        CheatSheet.setup(settingsNewView);
    }

    private void mapContactToUI() {
        // The contact is re-read by id rather than trusting the copy from the intent, because
        // other screens may have changed it since.
        Long id = contact.getId();
        contact = contactDao.findById(id);
        String name = contact.getName();
        String phone = contact.getPhone();
        Drawable drawable = Utils.getFlag(getActivity(), phone);
        // With no name, the phone number takes the name slot and carries the flag, and the
        // separate phone line is hidden. With a name, the flag moves to the phone line and is
        // cleared from the name. Both branches reset the drawables, so a flag from an earlier
        // refresh cannot linger on the wrong view.
        if (Utils.isEmpty(name)) {
            phoneView.setVisibility(View.GONE);
            nameView.setText(phone);
            if (drawable != null) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } else {
            phoneView.setVisibility(View.VISIBLE);
            nameView.setText(name);
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            phoneView.setText(phone);
            if (drawable != null) {
                phoneView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                phoneView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
        // One example object is reused for all three countByExample queries; only its type changes
        // between them.
        Call example = new Call();
        example.setContact(contact);
        example.setType(Call.TYPE_INCOMING);
        long incoming = callDao.countByExample(example);
        // A count view is shown only when its count is above zero. Setting its text fresh here
        // also removes any time that appendTimeToView added on an earlier refresh.
        if (incoming > 0) {
            incomingView.setVisibility(View.VISIBLE);
            incomingView.setText(String.valueOf(incoming));
        } else {
            incomingView.setVisibility(View.GONE);
        }
        example.setType(Call.TYPE_OUTGOING);
        long outgoing = callDao.countByExample(example);
        if (outgoing > 0) {
            outgoingView.setVisibility(View.VISIBLE);
            outgoingView.setText(String.valueOf(outgoing));
        } else {
            outgoingView.setVisibility(View.GONE);
        }
        example.setType(Call.TYPE_MISSED);
        long missed = callDao.countByExample(example);
        if (missed > 0) {
            missedView.setVisibility(View.VISIBLE);
            missedView.setText(String.valueOf(missed));
        } else {
            missedView.setVisibility(View.GONE);
        }
        // Example: 0 incoming, 2 outgoing and 0 missed calls sum to 2, so the call section shows
        // with only the outgoing count and the no-calls message hides. Three zeros show the
        // message instead.
        if (missed + outgoing + incoming == 0) {
            noCallsView.setVisibility(View.VISIBLE);
            callsView.setVisibility(View.GONE);
        } else {
            noCallsView.setVisibility(View.GONE);
            callsView.setVisibility(View.VISIBLE);
        }
        // The latest call's relative time goes onto the count view of the same type. For example,
        // a missed count of "3" becomes "3 (time)". A type other than the three listed leaves
        // every view unchanged.
        Call call = callDao.findLastCall(contact);
        if (call != null) {
            String time = Utils.getRelativeTimeSpanString(call.getCreated());
            switch (call.getType()) {
                case Call.TYPE_INCOMING:
                    appendTimeToView(incomingView, time);
                    break;
                case Call.TYPE_OUTGOING:
                    appendTimeToView(outgoingView, time);
                    break;
                case Call.TYPE_MISSED:
                    appendTimeToView(missedView, time);
                    break;
            }
        }
        // Without a contact photo, the background is chosen from the last call, which is null when
        // there are no calls, and the contact's first letter is drawn on top as text.
        Drawable photo = Utils.getContactPhoto(getActivity(), contact);
        if (photo == null) {
            photo = Utils.getProperDrawable(getActivity(), call);
            String firstLetter = contact.getFirstLetter();
            photoView.setText(firstLetter);
        }
        photoView.setBackgroundDrawable(photo);
        Drawable frame = Utils.getProperFrame(getActivity(), call, true);
        frameView.setImageDrawable(frame);
        mapNotesToUI();
        mapTasksToUi();
        mapSettingsToUI();
        mapPinedToUi();
        mapEmailsToUi();
    }

    private void mapEmailsToUi() {
        // On Ice Cream Sandwich and later, the three e-mail views are hidden first and then
        // exactly one state is chosen. On older systems the whole e-mail section, header included,
        // is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            emailsInView.setVisibility(View.GONE);
            emailsView.setVisibility(View.GONE);
            noEmailsView.setVisibility(View.GONE);
            boolean messages = Utils.isMessagesAppInstalled(getActivity());
            if (messages) {
                if (messageService.isVerified()) {
                    // Setting this text before counting means that if mapEmailCountsToUi finds no
                    // mail, the message it reveals says so, rather than showing an earlier access
                    // or install prompt.
                    noEmailsView.setText(R.string.no_emails);
                    mapEmailCountsToUi();
                } else {
                    noEmailsView.setVisibility(View.VISIBLE);
                    noEmailsView.setText(getString(R.string.get_access_to_messages));
                }
            } else {
                noEmailsView.setVisibility(View.VISIBLE);
                noEmailsView.setText(getString(R.string.get_messages_app));
            }
        } else {
            emailsHeaderView.setVisibility(View.GONE);
            emailsView.setVisibility(View.GONE);
        }
    }

    /**
     * The counts are looked up by the contact's e-mail address. For example, 4 in and 0 out shows
     * the section with only the incoming count "4". With 0 in and 0 out, the no-emails message is
     * shown instead.
     */
    private void mapEmailCountsToUi() {
        String email = contact.getEmail();
        int mailsIn = messageService.getMailsIn(email);
        int mailsOut = messageService.getMailsOut(email);
        if (mailsIn + mailsOut > 0) {
            emailsInView.setVisibility(View.GONE);
            emailsOutView.setVisibility(View.GONE);
            emailsView.setVisibility(View.VISIBLE);
            if (mailsIn > 0) {
                emailsInView.setVisibility(View.VISIBLE);
                emailsInView.setText("" + mailsIn);
            }
            if (mailsOut > 0) {
                emailsOutView.setVisibility(View.VISIBLE);
                emailsOutView.setText("" + mailsOut);
            }
        } else {
            noEmailsView.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.noEmails)
    public void onNoEmailsClick() {
        onEmailsHeaderClick();
    }

    @Click(R.id.emails)
    public void onEmailsClick() {
        onEmailsHeaderClick();
    }

    @Click(R.id.newEmail)
    public void onNewEmailClick() {
        // Sends plain text addressed to the contact's e-mail. Any exception from starting the
        // activity, such as no app handling ACTION_SEND, is printed and ignored.
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{contact.getEmail()});
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(Event event) {
        // Only CONTACT_OPTIONS events are handled here. Their value is cast to Integer and used as
        // the index of the chosen contact option.
        super.onEvent(event);
        if (!event.isEventCode(Constants.HASH_RECEIVED) && event.isEventCode(Constants.CONTACT_OPTIONS)) {
            Integer option = (Integer) event.getValue();
            handleContactOptions(option);
        }
    }

    private void handleContactOptions(int option) {
        // Index 0 shows the contact, 1 calls, 2 sends an SMS and 3 copies the number. Any other
        // index does nothing.
        switch (option) {
            case 0:
                Utils.showContact(getActivity(), contact);
                break;
            case 1:
                Utils.makeCall(getActivity(), contact);
                break;
            case 2:
                Utils.sendSMS(getActivity(), contact);
                break;
            case 3:
                copyNumberToClipboard();
                break;
        }
    }

    @Click(R.id.emailsHeader)
    public void onEmailsHeaderClick() {
        try {
            boolean messages = Utils.isMessagesAppInstalled(getActivity());
            if (messages) {
                if (messageService.isVerified()) {
                    String email = contact.getEmail();
                    Intent intent = new Intent("android.intent.action.MAILS");
                    intent.putExtra("extraQuery", email);
                    // NEW_TASK together with CLEAR_TASK starts the other app in a fresh task,
                    // separate from this one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    grandAccess();
                }
            } else {
                downloadMessages();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadMessages() {
        // Opens the messages app's store listing. Unlike onEmailsHeaderClick, the onActionClick
        // path calls this without a try block.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setData(Uri.parse("market://details?id=sytazo.messages"));
        startActivity(intent);
    }

    private void grandAccess() {
        Intent grantAccess = new Intent("sytazo.messages.action.GRANT_ACCESS");
        // The request carries this app's package name under "appId", which is how the other app is
        // told which app is asking.
        grantAccess.putExtra("appId", getActivity().getPackageName());
        grantAccess.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        grantAccess.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(grantAccess);
    }

    /**
     * Appends the time in parentheses to whatever text the view already holds, so it relies on
     * mapContactToUI having just set the count.
     */
    private void appendTimeToView(TextView view, String time) {
        String text = view.getText().toString();
        text += " (" + time + ")";
        view.setText(text);
    }

    private void mapPinedToUi() {
        boolean pinned = contact.isPinned();
        if (pinned) {
            pinView.setImageResource(R.drawable.ic_action_pinned);
        } else {
            pinView.setImageResource(R.drawable.ic_action_pin);
        }
    }

    @Click(R.id.pin)
    public void onPinClick() {
        // Toggles and saves the pin state. A newly pinned contact gets its last call set back to
        // unread; onCreate only marks calls read for unpinned contacts.
        boolean pinned = contact.isPinned();
        contact.setPinned(!pinned);
        contactDao.save(contact);
        if (contact.isPinned()) {
            callDao.updateLastToUnread(contact);
        }
        mapPinedToUi();
    }

    /**
     * A LocalBroadcastManager receiver, so only broadcasts sent inside this app's process reach
     * it. It triggers the same full reload as onResume.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive");
            String action = intent.getAction();
            if (Constants.ACTION_CONTACT_REFRESH.equals(action)) {
                mapContactToUI();
            }
        }

    };

    private void unregisterLocalBroadcastReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate. Because the instance is retained, this runs only
        // when the fragment is really destroyed.
        unregisterLocalBroadcastReceiver();
    }

    private void mapTasksToUi() {
        // At most 10 tasks are fetched. Each is written on its own line using its toString, with
        // newlines placed only between entries. If there are none, the no-tasks text is shown.
        List<Task> tasks = taskDao.findContactTasks(contact, Long.valueOf(10));
        StringBuilder stringBuilder = new StringBuilder();
        for (Task task : tasks) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append("\n");
            }
            stringBuilder.append(task);
        }
        if (stringBuilder.length() > 0) {
            tasksView.setText(stringBuilder);
        } else {
            tasksView.setText(R.string.no_tasks);
        }
    }

    private void mapSettingsToUI() {
        getString(R.string.contact_settings);
        String settings;
        // Blocked and hidden together give one combined line, and hidden alone gives the hidden
        // line; neither shows notification state. Otherwise lines are built up. For example, a
        // contact that is not blocked, with notifications on but outgoing off, shows only the
        // outgoing-disabled line. With all three types on, it shows the single
        // notifications-enabled line.
        if (contact.isBlocked() && contact.isDeleted()) {
            settings = getSherlockActivity().getString(R.string.contact_is_blocked_and_hidden);
        } else if (contact.isDeleted()) {
            settings = getString(R.string.contact_is_hidden);
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            if (contact.isBlocked()) {
                appendNewLine(stringBuilder, getString(R.string.contact_is_blocked));
            }
            if (contact.isNotificationAll()) {
                boolean notificationIncoming = contact.isNotificationIncoming();
                boolean notificationOutgoing = contact.isNotificationOutgoing();
                boolean notificationMissed = contact.isNotificationMissed();
                if (notificationIncoming && notificationMissed && notificationOutgoing) {
                    appendNewLine(stringBuilder, getString(R.string.notification_enabled));
                } else {
                    if (!notificationIncoming) {
                        appendNewLine(stringBuilder, getString(R.string.in_notification_disabled));
                    }
                    if (!notificationOutgoing) {
                        appendNewLine(stringBuilder, getString(R.string.out_notification_disabled));
                    }
                    if (!notificationMissed) {
                        appendNewLine(stringBuilder, getString(R.string.missed_notification_disabled));
                    }
                }
            } else {
                appendNewLine(stringBuilder, getString(R.string.notifications_disabled));
            }
            settings = stringBuilder.toString();
        }
        settingsView.setText(settings);
    }

    private void appendNewLine(StringBuilder stringBuilder, String text) {
        // A newline is added only when something is already in the builder, so the summary never
        // starts with a blank line.
        if (stringBuilder.length() > 0) {
            stringBuilder.append("\n");
        }
        stringBuilder.append(text);
    }

    private void mapNotesToUI() {
        // All notes are loaded, with Long.MAX_VALUE as the limit, and joined by newlines; labels
        // are joined by commas. Each call passes its own empty-list text.
        List<Note> notes = noteDao.findContactNotes(contact, Long.MAX_VALUE);
        SpannableStringBuilder coloredNotes = noteService.getColoredNotes(notes, "\n", getString(R.string.notes_default));
        notesView.setText(coloredNotes);
        List<Note> labels = noteDao.findContactLabels(contact, Long.MAX_VALUE);
        SpannableStringBuilder coloredLabels = noteService.getColoredNotes(labels, ", ", getString(R.string.no_labels));
        labelsView.setText(coloredLabels);
        // Labels are added to the notes list only after both have been displayed, so labels never
        // appear among the notes. The rating average then covers notes and labels together. The
        // resulting color, with green_sea passed as the third argument, tints both the name and
        // the phone.
        notes.addAll(labels);
        int ratingAverage = noteService.getRatingAverage(notes);
        int color = Utils.getColor(getActivity(), ratingAverage, getResources().getColor(R.color.green_sea));
        nameView.setTextColor(color);
        phoneView.setTextColor(color);
    }

    @Click
    public void call() {
        trackClick("contactCall", null);
        Utils.makeCall(getActivity(), contact);
    }

    @OptionsItem
    public void search() {
        trackClick("contactWhosCalling", null);
        // Asks noteService for notes about this contact, passing this fragment as the callback.
        // The result arrives in onGetNotes.
        noteService.getNotes(this, contact);
    }

    @Click
    public void newNote() {
        trackClick("contactNewNote", null);
        doNewNote();
    }

    private void doNewNote() {
        // CLEAR_TOP reuses an existing note screen in the back stack instead of stacking another
        // copy. The same flag is used by the labels, tasks, settings, calls and web search
        // screens.
        Intent intent = new Intent(getActivity(), NoteDetailActivity_.class);
        intent.putExtra(Contact.TAG, contact);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Click
    public void newTask() {
        trackClick("contactNewTask", null);
        // When the contact asks for it, the share dialog comes first. Its choice returns through
        // onPositiveButtonClicked, which saves it and then calls openNewTask.
        if (contact.shoudDisplayShareDialog()) {
            ShareTasksDialog.show(getActivity(), this);
        } else {
            openNewTask();
        }
    }

    private void openNewTask() {
        // When Utils.shouldUpdateTasksTogether is true, the install dialog is shown instead of
        // launching. A failure to start the intent also falls back to that dialog.
        Intent intent = contact.getViewTaskIntent();
        try {
            if(Utils.shouldUpdateTasksTogether(getActivity())) {
                showTasksTogetherDialog();
            } else {
                startActivity(intent);
            }
        } catch ( Exception e) {
            e.printStackTrace();
            showTasksTogetherDialog();
        }
    }

    @Click
    public void notes() {
        trackClick("contactNotes", null);
        doNewNote();
    }

    @Click
    public void notesHeader() {
        trackClick("contactNotes", null);
        doNewNote();
    }

    @Click
    public void tasks() {
        viewTasks();
    }

    /**
     * A long press opens the in-app TasksActivity_, while a short press on the same views goes
     * through viewTasks and the contact's external tasks intent.
     */
    @LongClick(R.id.tasksHeader)
    public void tasksHeaderLong() {
        showTasks();
    }

    @LongClick(R.id.tasks)
    public void tasksLong() {
        showTasks();
    }

    private void showTasks() {
        Intent intent = new Intent(getSherlockActivity(), TasksActivity_.class);
        intent.putExtra(Contact.TAG, contact);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Follows the same launch-or-install-dialog rule as openNewTask, but uses the contact's
     * task-list intent.
     */
    public void viewTasks() {
        trackClick("contactTasks", null);
        Intent intent = contact.getViewTasksIntent();
        try {
            if(Utils.shouldUpdateTasksTogether(getActivity())) {
                showTasksTogetherDialog();
            } else {
                startActivity(intent);
            }
        } catch ( Exception e) {
            e.printStackTrace();
            showTasksTogetherDialog();
        }
    }

    public void showTasksTogetherDialog() {
        // Request code 42 ties this dialog's positive button to the store-page branch of
        // onPositiveButtonClicked.
        SimpleDialogFragment.createBuilder(getSherlockActivity(), getSherlockActivity().getSupportFragmentManager())
                .setTitle(R.string.tasks_together)
                .setMessage(R.string.not_installed)
                .setPositiveButtonText(R.string.install)
                .setNegativeButtonText(R.string.cancel)
                .setTargetFragment(this, 42)
                .show();
    }

    private void viewLabels() {
        trackClick("contactLabels", null);
        Intent intent = new Intent(getActivity(), LabelsActivity_.class);
        intent.putExtra(Contact.TAG, contact);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Click
    public void tasksHeader() {
        viewTasks();
    }

    @Click
    public void labels() {
        viewLabels();
    }

    @Click
    public void labelsHeader() {
        viewLabels();
    }

    @Click
    public void newLabel() {
        viewLabels();
    }

    @UiThread
    @Override
    public void onGetNotes(List<Note> notes, String title) {
        SpannableStringBuilder coloredNotes = noteService.getColoredNotes(notes, "\n", getString(R.string.no_info));
        String s = Utils.isEmpty(title) ? getString(R.string.app_name) : title;
        SimpleDialogFragment.createBuilder(getSherlockActivity(), getSherlockActivity().getSupportFragmentManager())
                .setTitle(s)
                .setMessage(coloredNotes)
                .setPositiveButtonText(R.string.ok)
                .show();
    }

    @Click
    public void contact() {
        trackClick("contactNative", null);
        // Opens the contact options dialog through the fragment manager under its TAG.
        DialogFragment dialogFragment = ContactOptionsDialog.newInstance(contact);
        dialogFragment.show(getFragmentManager(), ContactOptionsDialog.TAG);
    }

    public void contactLongClick() {
        copyNumberToClipboard();
    }

    private void copyNumberToClipboard() {
        // Copies the phone number through the android.text ClipboardManager, then records the
        // click and shows a confirmation toast.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(contact.getPhone());
        trackClick("contactLong", null);
        showToast(getString(R.string.phone_copied));
    }

    @Click
    public void settings() {
        trackClick("contactSettings", null);
        // Opens ContactSettingsActivity directly, unlike the other screens started here, which use
        // the underscore-suffixed generated classes.
        Intent intent = new Intent(getActivity(), ContactSettingsActivity.class);
        intent.putExtra(Contact.TAG, contact);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Click
    public void settingsHeader() {
        settings();
    }

    @Click
    public void callsHeader() {
        calls();
    }

    @Click
    public void calls() {
        trackClick("contactCalls", null);
        Intent intent = new Intent(getSherlockActivity(), ContactCallsActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Contact.TAG, contact);
        startActivity(intent);
    }

    @Click
    public void noCalls() {
        calls();
    }

    @Click
    public void settingsNew() {
        settings();
    }

    @Click
    public void callLog() {
        // Opens whatever app handles the system call log content type, not a contact-specific
        // view.
        Intent showCallLog = new Intent();
        showCallLog.setAction(android.content.Intent.ACTION_VIEW);
        showCallLog.setType(android.provider.CallLog.Calls.CONTENT_TYPE);
        getSherlockActivity().startActivity(showCallLog);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Code 42 comes from showTasksTogetherDialog and opens the tasks app's store page in a
        // fresh task.
        if (requestCode == 42) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=sytazo.tt"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            // any other request code is the share option chosen in the share tasks dialog
            contact.setShareTasks(requestCode);
            contactDao.save(contact);
            openNewTask();
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    @OptionsItem(R.id.search_web)
    public void onSearchWebClick() {
        // Opens the web search screen for this contact from the options menu.
        Intent intent = new Intent(getActivity(), SearchTheInternetActivity_.class);
        intent.putExtra(Contact.TAG, contact);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
