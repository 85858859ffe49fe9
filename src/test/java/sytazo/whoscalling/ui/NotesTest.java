/*
 * Exercises, under Robolectric, the note screen for one contact, the label picker and the share
 * picker, checking both the local tables and what the endpoint holds. Each test starts from one
 * contact with an Office label. The notes() helper opens the note screen with its options menu
 * created, so menu clicks reach it, and write() saves a note with chosen color and share spinners.
 * Host.idle() follows UI actions so queued saves and endpoint calls finish before anything is
 * asserted. The endpoint can be switched down to make sharing fail and is set back up after every
 * test, while two helpers turn adapter items into texts or names for list comparisons.
 */
package sytazo.whoscalling.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Endpoint;
import sytazo.whoscalling.AppTestRunner;
import sytazo.whoscalling.Data;
import sytazo.whoscalling.Host;
import sytazo.whoscalling.R;
import sytazo.whoscalling.bean.NoteService_;
import sytazo.whoscalling.dao.GroupContactDao_;
import sytazo.whoscalling.dao.GroupDao_;
import sytazo.whoscalling.dao.NoteDao_;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Group;
import sytazo.whoscalling.model.GroupContact;
import sytazo.whoscalling.model.Note;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

/**
 * A contact's notes and labels, shared locally or through the endpoint.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotesTest {

    /**
     * Contact created anew in data() for every test; each screen is opened for it through the
     * Contact.TAG extra.
     */
    private Contact anna;

    @Before
    public void data() {
        Data.register();
        anna = Data.contact("Anna", "+420777666777");
        Data.note(anna, "Office", 2, Note.TYPE_LABEL);
    }

    /**
     * Restores the endpoint after every test, so a test that ends while it is down does not make
     * sharing fail in the next one.
     */
    @After
    public void endpointUp() throws Exception {
        Endpoint.start().setDown(false);
    }

    /**
     * The options menu is created by hand with a RoboMenu because clickMenuItem needs the save
     * item to exist; the fragment is then found in the activity by its layout id.
     */
    private NoteDetailFragment_ notes() {
        NoteDetailActivity_ activity = Robolectric.buildActivity(NoteDetailActivity_.class, new Intent().putExtra(Contact.TAG, anna)).setup().get();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(activity));
        Host.idle();
        return (NoteDetailFragment_) activity.getSupportFragmentManager().findFragmentById(R.id.noteDetailFragment);
    }

    /**
     * Spinner selections are applied and settled with Host.idle() before the text is typed, so
     * their listeners run first. The save menu item then stores the note, and a second idle lets
     * any endpoint call finish.
     */
    private static void write(NoteDetailFragment_ notes, String text, int color, int share) {
        notes.colorView.setSelection(color);
        notes.shareView.setSelection(share);
        Host.idle();
        notes.noteView.setText(text);
        shadowOf(notes.getActivity()).clickMenuItem(R.id.save);
        Host.idle();
    }

    private static List<String> endpointNotes(String phone) throws Exception {
        return Endpoint.start().getNotes(phone);
    }

    @Test
    public void notesAreSavedLocallyOrSharedThroughTheEndpointAndDeleted() throws Exception {
        NoteDetailFragment_ notes = notes();
        // Color position 2 becomes rating 3 and position 0 becomes rating 1, as the asserts below
        // show; only the public note reaches the endpoint.
        write(notes, "Private one", 2, Note.STATE_PRIVATE);
        write(notes, "Public one", 0, Note.STATE_PUBLIC);

        // The later, public note is listed first.
        assertEquals(Arrays.asList("Public one", "Private one"), texts(Host.items(notes.notesView.getAdapter())));
        Note shared = (Note) notes.notesView.getAdapter().getItem(0);
        assertEquals(1, shared.getRating());
        assertEquals(3, ((Note) notes.notesView.getAdapter().getItem(1)).getRating());
        assertEquals(Arrays.asList("Public one"), endpointNotes("+420777666777"));
        Host.screenshot(notes.getActivity().getWindow().getDecorView(), "notes");

        // Deleting through the contextual action mode also removes the shared note from the
        // endpoint, while the private one stays.
        notes.onNoteLongClick(0);
        Host.actionItem(notes.getActivity(), R.id.delete);
        assertEquals(Arrays.asList("Private one"), texts(Host.items(notes.notesView.getAdapter())));
        assertTrue(endpointNotes("+420777666777").isEmpty());

        // The labels button opens the label screen for the same contact object.
        notes.getView().findViewById(R.id.labels).performClick();
        assertEquals(anna, shadowOf(notes.getActivity()).getNextStartedActivity().getSerializableExtra(Contact.TAG));
    }

    @Test
    public void failedShareMarksTheNoteUntilConflictsAreResolved() throws Exception {
        NoteDetailFragment_ notes = notes();
        // Sharing while the endpoint is down still saves the note locally, marked ERROR_SAVE, and
        // shows the post action bar.
        Endpoint.start().setDown(true);
        write(notes, "Late one", 1, Note.STATE_PUBLIC);
        Note late = NoteDao_.getInstance_(Data.app()).findOneByProperty("text", "Late one");
        assertEquals(Note.ERROR_SAVE, late.getError());
        assertEquals(View.VISIBLE, notes.postActionBar.getVisibility());

        Endpoint.start().setDown(false);
        // Once the endpoint is up, the bar's action retries the share; afterwards the stored note
        // has NO_ERROR and the endpoint holds its text.
        notes.postActionBar.findViewById(R.id.action).performClick();
        Host.idle();
        assertEquals(Note.NO_ERROR, NoteDao_.getInstance_(Data.app()).findById(late.getId()).getError());
        assertEquals(Arrays.asList("Late one"), endpointNotes("+420777666777"));
    }

    /**
     * Casts each item to Note, so an adapter holding any other type fails here with a
     * ClassCastException.
     */
    private static List<String> texts(List<Object> notes) {
        List<String> texts = new ArrayList<String>();
        for (Object note : notes) {
            texts.add(((Note) note).getText());
        }
        return texts;
    }

    @Test
    public void labelsToggleOnTheContactAreCreatedAndDeletedAndAShopAnswerIsKept() throws Exception {
        // The label screen is opened for the same contact, with its menu created so the save and
        // delete items can be clicked.
        Activity activity = Robolectric.buildActivity(LabelsActivity_.class, new Intent().putExtra(Contact.TAG, anna)).setup().get();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(activity));
        Host.idle();
        LabelsFragment_ labels = (LabelsFragment_) ((LabelsActivity_) activity).getSupportFragmentManager().findFragmentById(R.id.container);
        List<String> names = texts(Host.items(labels.labelsView.getAdapter()));
        // Office, stored as a label in data(), starts checked.
        assertTrue(labels.labelsView.isItemChecked(names.indexOf("Office")));
        // Choosing share position 2 without a subscription asks first. Confirming launches the
        // shop for a result with request code 68, and an OK result carrying the yearly item makes
        // the app a shared-mode subscriber.
        labels.shareView.setSelection(2);
        Host.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        ShadowActivity.IntentForResult shop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(68, shop.requestCode);
        shadowOf(activity).receiveResult(shop.intent, Activity.RESULT_OK, new Intent().putExtra("purchasedItem", Constants.SHARED_MODE_YEARLY));
        assertTrue(Utils.isSharedModeSubscriber(activity));

        // A label created from the text field is listed first.
        labels.labelView.setText("VIP");
        labels.newLabelView.performClick();
        Host.idle();
        names = texts(Host.items(labels.labelsView.getAdapter()));
        assertEquals("VIP", names.get(0));

        // Deleting a label needs both the action mode item and a confirmation dialog before the
        // label leaves the list.
        labels.onLabelLongClick(names.indexOf("Telemarketing"));
        Host.actionItem(activity, R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        names = texts(Host.items(labels.labelsView.getAdapter()));
        assertFalse(names.contains("Telemarketing"));

        // Clicks toggle checks: Family becomes checked and Office unchecked. Saving then finishes
        // the screen and leaves Family as the contact's only stored label.
        labels.onLabelClick(names.indexOf("Family"));
        labels.onLabelClick(names.indexOf("Office"));
        shadowOf(activity).clickMenuItem(R.id.save);
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("Family"), texts(new ArrayList<Object>(NoteDao_.getInstance_(Data.app()).findContactLabels(anna, 9))));
    }

    @Test
    public void saveLabelsKeepsOnlyTheDifference() {
        // Family already exists as a stored label; the new list repeats it and adds Friends.
        Note family = Data.note(anna, "Family", 2, Note.TYPE_LABEL);
        List<Note> labels = new ArrayList<Note>();
        for (String text : new String[] { "Family", "Friends" }) {
            Note label = new Note(text);
            label.setRating(2);
            label.setContact(anna);
            labels.add(label);
        }
        NoteService_ service = NoteService_.getInstance_(Data.app());
        // saveLabels gets the wanted labels and the current ones. The asserts show that it stores
        // Friends and keeps the existing Family row with its id unchanged, rather than storing it
        // a second time.
        service.saveLabels(labels, service.findContactLabels(anna));

        List<Note> saved = NoteDao_.getInstance_(Data.app()).findContactLabels(anna, 9);
        assertEquals(2, saved.size());
        assertTrue(saved.contains(labels.get(1)));
        assertEquals(family.getId(), saved.get(saved.indexOf(family)).getId());
    }

    @Test
    public void sharePickerIsForSubscribersAndReturnsTheSelection() throws Exception {
        NoteDetailFragment_ notes = notes();
        // Without a subscription, picking shared shows the subscribe message and the spinner falls
        // back to public.
        notes.shareView.setSelection(Note.STATE_SHARED);
        Host.idle();
        assertEquals(notes.getString(R.string.subscribe_for_users), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Note.STATE_PUBLIC, notes.shareView.getSelectedItemPosition());

        // After subscribing, a group with two contacts is stored; each contact is saved through
        // ContactDao_ after its e-mail is set.
        Utils.saveSubscription(Data.app(), Constants.SHARED_MODE_YEARLY);
        Contact bob = Data.contact("Bob", "+421905111000");
        bob.setEmail("bob@example.com");
        Contact carl = Data.contact("Carl", "+421905222000");
        carl.setEmail("carl@example.com");
        Group team = new Group();
        team.setName("Team");
        GroupDao_.getInstance_(Data.app()).save(team);
        for (Contact member : new Contact[] { bob, carl }) {
            sytazo.whoscalling.dao.ContactDao_.getInstance_(Data.app()).save(member);
            GroupContact groupContact = new GroupContact();
            groupContact.setGroup(team);
            groupContact.setContact(member);
            GroupContactDao_.getInstance_(Data.app()).save(groupContact);
        }
        // Now the selection starts the share activity for a result, and that intent is used to
        // build the activity directly.
        notes.shareView.setSelection(Note.STATE_SHARED);
        Host.idle();
        Intent pick = shadowOf(notes.getActivity()).getNextStartedActivityForResult().intent;
        ShareActivity_ share = Robolectric.buildActivity(ShareActivity_.class, pick).setup().get();
        share.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(share));
        Host.idle();
        // Here the list shows the all-users entry, then the group, then both contacts.
        assertEquals(Arrays.asList("All users", "Team", "Bob", "Carl"), names(Host.items(share.shareablesView.getAdapter())));
        // A row made for the contact at position 2 is reused for the group at position 1; the
        // assert checks that the reused row's frame has no drawable left over.
        View row = share.shareablesView.getAdapter().getView(2, null, share.shareablesView);
        share.shareablesView.getAdapter().getView(1, row, share.shareablesView);
        assertNull(((ImageView) row.findViewById(R.id.frame)).getDrawable());
        // Filtering by "car" keeps the all-users entry and the one matching contact; setting the
        // text to null restores the full list.
        share.userView.setText("car");
        Host.idle();
        assertEquals(Arrays.asList("All users", "Carl"), names(Host.items(share.shareablesView.getAdapter())));
        share.userView.setText(null);
        Host.idle();
        // Position 1 is the group, so selecting it and confirming returns RESULT_OK with that
        // choice.
        share.shareablesView.performItemClick(null, 1, 1);
        shadowOf(share).clickMenuItem(R.id.select);
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());

        // The result is passed to the fragment by hand; the title reports 2, the two members of
        // the chosen group.
        notes.onActivityResult(42, Activity.RESULT_OK, shadowOf(share).getResultIntent());
        assertEquals(notes.getString(R.string.shared_number, 2),
                ((TextView) notes.shareView.getSelectedView().findViewById(R.id.title)).getText().toString());
    }

    /**
     * Takes the name from a Group or a Contact; any other item is cast to Contact and fails.
     */
    private static List<String> names(List<Object> shareables) {
        List<String> names = new ArrayList<String>();
        for (Object shareable : shareables) {
            names.add(shareable instanceof Group ? ((Group) shareable).getName() : ((Contact) shareable).getName());
        }
        return names;
    }
}
