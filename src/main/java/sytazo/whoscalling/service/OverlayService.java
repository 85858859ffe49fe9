/*
 * Shows a floating window over other apps with what is known about the caller carried in the start
 * intent. onStartCommand inflates the layout, binds every view field, asks the note service for
 * remote notes, fills in local data through mapContactToUI and its helpers, then adds the window
 * at the top of the screen. The remote result comes back through onGetNotes on the UI thread and
 * may overwrite the name and its color. Clicks toggle the web and detail panes, collapse the
 * content, or remove the window. A new start replaces any window still showing.
 */
package sytazo.whoscalling.service;

import sytazo.whoscalling.R;
import sytazo.whoscalling.app.WhosCallingApp;
import sytazo.whoscalling.bean.MessageService;
import sytazo.whoscalling.bean.NoteService;
import sytazo.whoscalling.bean.UrlTemplateService;
import sytazo.whoscalling.dao.CallDao;
import sytazo.whoscalling.dao.NoteDao;
import sytazo.whoscalling.dao.TaskDao;
import sytazo.whoscalling.model.Call;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Note;
import sytazo.whoscalling.model.Task;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.UiThread;

@EService
public class OverlayService extends Service implements NoteService.NoteServiceCallbacks, View.OnClickListener {
    @Bean
    public CallDao callDao;

    @Bean
    public NoteService noteService;

    @Bean
    public NoteDao noteDao;

    @Bean
    public TaskDao taskDao;

    @Bean
    public MessageService messageService;

    @Bean
    public UrlTemplateService urlTemplateService;

    private ProgressBar progressView;

    private View overlayView;

    private ImageButton collapseView;

    private ImageButton closeView;

    private ImageView frameView;

    private TextView nameView;

    private TextView phoneView;

    private TextView labelsView;

    private TextView notesView;

    private TextView serverNotesView;

    private TextView tasksView;

    private TextView noCallsView;

    private View callsView;

    private TextView incomingView;

    private TextView outgoingView;

    private TextView missedView;

    private TextView emailsInView;

    private TextView emailsOutView;

    private TextView photoView;

    private View emailsContainerView;

    private WebView webView;

    private View contactInfoView;

    private View detailView;

    private View contentView;

    /**
     * The contact of the current overlay, replaced on each start intent and read by mapContactToUI
     * and mapEmailsToUI.
     */
    private Contact contact;

    /**
     * Set in onCreate and again before each addView; onDestroy and the close button use it to take
     * the window down.
     */
    private WindowManager windowManager;

    private static final String TAG = OverlayService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The window belongs to the window manager rather than the service, so it must be removed
        // here or it would outlive the service; the null check covers a window the user already
        // closed.
        if(overlayView != null) {
            windowManager.removeView(overlayView);
            overlayView = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a system restart of the service, and an intent with no contact
        // extra both leave the screen unchanged.
        if(intent != null) {
            contact = (Contact) intent.getSerializableExtra(Contact.TAG);

            if(contact != null) {
                // The view is inflated with a null parent because it becomes the root of its own
                // system window. An earlier overlay that is still showing is removed first.
                if (overlayView != null) {
                    windowManager.removeView(overlayView);
                }
                overlayView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.overlay, null);
                // Every view field is rebound to the fresh inflation so that later clicks and the
                // notes callback act on the window now shown, not on one that was removed.
                nameView = (TextView)overlayView.findViewById(R.id.name);
                phoneView = (TextView)overlayView.findViewById(R.id.phone);
                noCallsView = (TextView)overlayView.findViewById(R.id.noCalls);
                incomingView = (TextView)overlayView.findViewById(R.id.incoming);
                outgoingView = (TextView)overlayView.findViewById(R.id.outgoing);
                missedView = (TextView)overlayView.findViewById(R.id.missed);
                frameView = (ImageView)overlayView.findViewById(R.id.frame);
                emailsInView = (TextView)overlayView.findViewById(R.id.emailsIn);
                emailsOutView = (TextView)overlayView.findViewById(R.id.emailsOut);
                emailsContainerView = overlayView.findViewById(R.id.emailsContainer);
                notesView = (TextView)overlayView.findViewById(R.id.notes);
                labelsView = (TextView)overlayView.findViewById(R.id.labels);
                tasksView = (TextView)overlayView.findViewById(R.id.tasks);
                callsView = overlayView.findViewById(R.id.calls);
                photoView = (TextView)overlayView.findViewById(R.id.photo);
                contentView = overlayView.findViewById(R.id.content);
                detailView = overlayView.findViewById(R.id.detail);
                serverNotesView = (TextView)overlayView.findViewById(R.id.serverNotes);
                progressView = (ProgressBar)overlayView.findViewById(R.id.progress);

                contactInfoView = overlayView.findViewById(R.id.contactInfo);
                contactInfoView.setOnClickListener(this);

                collapseView = (ImageButton)overlayView.findViewById(R.id.collapse);
                collapseView.setOnClickListener(this);

                webView = (WebView)overlayView.findViewById(R.id.web);

                closeView = (ImageButton)overlayView.findViewById(R.id.close);
                closeView.setOnClickListener(this);

                // The remote request goes out before the window is added; its answer arrives in
                // onGetNotes, which relies on the view fields bound above.
                noteService.getNotes(this, contact);

                // A full-width, content-height phone window that floats over other apps; not
                // focusable so key input stays with the app underneath, and not touch-modal so
                // touches outside the overlay reach the windows behind it.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.FILL_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.TOP;

                if (contact != null) {
                    mapContactToUI();
                }

                windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
                windowManager.addView(overlayView, params);
                // Records one showing of the overlay; the remote answer and each click are
                // recorded separately.
                trackEvent("overlay", null);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Fills the window from local data: the lookup page, name and number with a flag, call counts
     * by type, photo and frame from the last call, up to five notes, labels and tasks, and email
     * counts. It runs once per start, before the window is added.
     */
    private void mapContactToUI()
    {
        String name = contact.getName();
        String number = contact.getPhone();

        // A plain WebViewClient keeps page navigation inside this WebView instead of handing links
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        String template = urlTemplateService.getUrl(number);
        // Each occurrence of Constants.PHONE_VARIABLE in the template chosen for this number is
        // replaced by the number itself.
        webView.loadUrl(template.replace(Constants.PHONE_VARIABLE, number));

        Drawable flag = Utils.getFlag(this, number);

        // With no name the number takes the name line and the phone line is hidden, so the flag
        // goes on whichever line shows the number; passing nulls clears any drawable the view
        // already had.
        if(Utils.isEmpty(name))
        {
            phoneView.setVisibility(View.GONE);
            nameView.setText(number);

            if (flag != null) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(flag, null, null, null);
            }
            else {
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
        else
        {
            phoneView.setVisibility(View.VISIBLE);
            nameView.setText(name);
            phoneView.setText(number);

            if (flag != null) {
                phoneView.setCompoundDrawablesWithIntrinsicBounds(flag, null, null, null);
            }
            else {
                phoneView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        // One criteria object is reused and only its type changes between the three counts. For
        // example 3 incoming, 0 outgoing and 1 missed show "3", hide the outgoing badge, show "1",
        // and keep the calls row because the sum is 4.
        Call callCriteria = new Call();
        callCriteria.setContact(contact);
        callCriteria.setType(Call.TYPE_INCOMING);
        long incomingCount = callDao.countByExample(callCriteria);

        if(incomingCount > 0)
        {
            incomingView.setVisibility(View.VISIBLE);
            incomingView.setText(String.valueOf(incomingCount));
        }
        else
        {
            incomingView.setVisibility(View.GONE);
        }

        callCriteria.setType(Call.TYPE_OUTGOING);
        long outgoingCount = callDao.countByExample(callCriteria);

        if(outgoingCount > 0)
        {
            outgoingView.setVisibility(View.VISIBLE);
            outgoingView.setText(String.valueOf(outgoingCount));
        }
        else
        {
            outgoingView.setVisibility(View.GONE);
        }

        callCriteria.setType(Call.TYPE_MISSED);
        long missedCount = callDao.countByExample(callCriteria);

        if(missedCount > 0)
        {
            missedView.setVisibility(View.VISIBLE);
            missedView.setText(String.valueOf(missedCount));
        }
        else
        {
            missedView.setVisibility(View.GONE);
        }

        // Only when all three counts are zero does the no-calls text replace the calls row.
        if(missedCount + outgoingCount + incomingCount == 0) {
            noCallsView.setVisibility(View.VISIBLE);
            callsView.setVisibility(View.GONE);
        }
        else {
            noCallsView.setVisibility(View.GONE);
            callsView.setVisibility(View.VISIBLE);
        }

        Call lastCall = callDao.findLastCall(contact);
        // Photo
        Drawable contactPhoto = Utils.getContactPhoto(this, contact);

        // photoView is a text view whose background is the picture; without a contact photo the
        // background comes from the last call and the contact's first letter is drawn over it.
        if(contactPhoto == null)
        {
            contactPhoto = Utils.getProperDrawable(this, lastCall);
            photoView.setText(contact.getFirstLetter());
        }

        photoView.setBackgroundDrawable(contactPhoto);

        // Frame
        Drawable frame = Utils.getProperFrame(this, lastCall, true);
        frameView.setImageDrawable(frame);

        // Notes
        List<Note> notes = noteDao.findContactNotes(contact, 5L);

        SpannableStringBuilder notesSb = noteService.getColoredNotes(
                notes, "\n", getString(R.string.notes_default));

        notesView.setText(notesSb);

        // Labels
        List<Note> labels = noteDao.findContactLabels(contact, 5L);

        SpannableStringBuilder labelsSb = noteService.getColoredNotes(
                labels, ", ", getString(R.string.no_labels));

        labelsView.setText(labelsSb);

        // Labels are appended to the notes list so one rating average covers both, at most ten
        // entries here.
        notes.addAll(labels);
        mapRatingAverage(notes);

        // Tasks
        List<Task> tasks = taskDao.findContactTasks(contact, 5L);
        mapTasksToUI(tasks);

        // Emails
        mapEmailsToUI();
    }

    /**
     * Both counters are hidden first and then shown only if positive, and the whole row is hidden
     * when the sum is zero. For example 2 in and 0 out shows the row with "2" and no outgoing
     * figure.
     */
    private void mapEmailsToUI()
    {
        String email = contact.getEmail();
        int mailsIn = messageService.getMailsIn(email);
        int mailsOut = messageService.getMailsOut(email);

        if(mailsIn + mailsOut > 0)
        {
            emailsContainerView.setVisibility(View.VISIBLE);
            emailsInView.setVisibility(View.GONE);
            emailsOutView.setVisibility(View.GONE);

            if(mailsIn > 0)
            {
                emailsInView.setVisibility(View.VISIBLE);
                emailsInView.setText("" + mailsIn);
            }

            if(mailsOut > 0)
            {
                emailsOutView.setVisibility(View.VISIBLE);
                emailsOutView.setText("" + mailsOut);
            }
        }
        else
        {
            emailsContainerView.setVisibility(View.GONE);
        }
    }

    /**
     * Joins each task's string form with newlines; an empty list leaves the text from the layout
     * untouched.
     */
    private void mapTasksToUI(List<Task> tasks)
    {
        StringBuilder sb = new StringBuilder();

        for(Task task : tasks)
        {
            if(sb.length() > 0)
            {
                sb.append("\n");
            }

            sb.append(task);
        }

        if(sb.length() > 0)
        {
            tasksView.setText(sb);
        }
    }

    /**
     * Colors the name and phone lines from the average rating, with green_sea passed to
     * Utils.getColor alongside it. It runs twice per overlay, first with local notes and labels
     * and then with the remote notes, so the later call decides the color; a null or empty list
     * changes nothing.
     */
    private void mapRatingAverage(List<Note> notes)
    {
        if(notes != null && !notes.isEmpty())
        {
            int ratingAverage = noteService.getRatingAverage(notes);
            int nameColor = Utils.getColor(this, ratingAverage, getResources().getColor(R.color.green_sea));

            // Rating 6 marks a paid entry whose first note holds the display name
            if(ratingAverage == 6) {
                // This overrides whatever name was set earlier, whether the contact name or the
                // remote one.
                Note paidNote = notes.get(0);
                String name = paidNote.getText();
                nameView.setText(name);
            }

            nameView.setTextColor(nameColor);
            phoneView.setTextColor(nameColor);
        }
    }

    @UiThread
    @Override
    public void onGetNotes(List<Note> notes, String name) {
        trackEvent("overlayWhosCalling", null);

        if(Utils.isNotEmpty(name))
        {
            nameView.setText(name);
        }

        progressView.setVisibility(View.GONE);
        serverNotesView.setVisibility(View.VISIBLE);

        SpannableStringBuilder sb = noteService.getColoredNotes(notes, "\n", getString(R.string.no_info));
        serverNotesView.setText(sb);

        mapRatingAverage(notes);
    }

    /**
     * Toggles by view id: contact info switches between the detail pane and the web page so that
     * after a click exactly one of them shows, collapse hides or shows the content and flips the
     * arrow icon, and close removes the window without stopping the service.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.contactInfo:
                trackEvent("overlayWeb", null);

                int detailVisibility = detailView.getVisibility();

                if(detailVisibility == View.VISIBLE) {
                    detailView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
                else {
                    detailView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            break;

            case R.id.collapse:
                trackEvent("overlayCollapse", null);

                int contentVisibility = contentView.getVisibility();

                if(contentVisibility == View.VISIBLE) {
                    contentView.setVisibility(View.GONE);
                    collapseView.setImageResource(R.drawable.ic_action_down);
                }
                else {
                    contentView.setVisibility(View.VISIBLE);
                    collapseView.setImageResource(R.drawable.ic_action_up);
                }
            break;

            case R.id.close:
                trackEvent("overlayClose", null);

                if(overlayView != null) {
                    windowManager.removeView(overlayView);
                    overlayView = null;
                }
            break;
        }
    }

    /**
     * Forwards the label to the application's sendClick.
     */
    public void trackClick(String label, Long value) {
        WhosCallingApp.getInstance().sendClick(label);
    }

    /**
     * Forwards the label to the application's sendAppEvent; used for the overlay showing, the
     * remote answer and each button click.
     */
    public void trackEvent(String label, Long value) {
        WhosCallingApp.getInstance().sendAppEvent(label);
    }
}
