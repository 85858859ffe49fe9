/*
 * Exercises, under Robolectric, the overview activity's pager tabs: the grouped overview, the
 * contact list, the call list, search, and the options menu. data() stores three contacts: anna
 * with two unread missed calls and one normal incoming call, bob pinned with one unread incoming
 * and one outgoing call, and carl with a task and no calls. Fragments are looked up by the tags a
 * FragmentPagerAdapter gives its pages, and call reloads are started with a local broadcast. Tests
 * call Host.background() and Host.idle() separately to check what the lists show between a
 * background reload and its delivery on the main thread.
 */
package sytazo.whoscalling.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.provider.CallLog;
import android.view.Menu;
import android.view.Window;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import sytazo.whoscalling.AppTestRunner;
import sytazo.whoscalling.Data;
import sytazo.whoscalling.Host;
import sytazo.whoscalling.R;
import sytazo.whoscalling.dao.CallDao_;
import sytazo.whoscalling.dao.ContactCallsQueryResult;
import sytazo.whoscalling.model.Call;
import sytazo.whoscalling.model.Contact;

/**
 * The overview hub and its tabs.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverviewTest {

    private Contact anna;
    private Contact bob;
    private Contact carl;

    @Before
    public void data() {
        Data.register();
        anna = Data.contact("Anna", "+420777111222");
        bob = Data.contact("Bob", "+421905333444");
        // The pin is set only on the object and is stored by the save at the end of data().
        bob.setPinned(true);
        Data.call(anna, Call.TYPE_MISSED, Call.STATE_UNREAD, 5);
        Data.call(anna, Call.TYPE_MISSED, Call.STATE_UNREAD, 10);
        Data.call(anna, Call.TYPE_INCOMING, Call.STATE_NORMAL, 3000);
        Data.call(bob, Call.TYPE_INCOMING, Call.STATE_UNREAD, 20);
        Data.call(bob, Call.TYPE_OUTGOING, Call.STATE_NORMAL, 60);
        carl = Data.contact("Carl", "+44207946000");
        Data.task(carl, "Send the offer", 1);
        sytazo.whoscalling.dao.ContactDao_.getInstance_(Data.app()).save(bob);
    }

    /**
     * FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>, so
     * page 0 is the overview, 1 the contacts and 2 the calls. The cast to the caller's type is
     * unchecked, so a wrong type fails where the result is assigned.
     */
    private static <T> T fragment(OverviewActivity_ activity, int page) {
        @SuppressWarnings("unchecked")
        T fragment = (T) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page);
        return fragment;
    }

    private OverviewActivity_ overview() {
        return overview(Robolectric.buildActivity(OverviewActivity_.class));
    }

    /**
     * Taking a controller lets a test keep it and later drive the activity through pause, stop and
     * destroy.
     */
    private OverviewActivity_ overview(ActivityController<OverviewActivity_> controller) {
        OverviewActivity_ activity = controller.setup().get();
        Host.idle();
        return activity;
    }

    /**
     * sendBroadcastSync runs the registered receivers on the calling thread before it returns.
     */
    private static void refreshCalls() {
        LocalBroadcastManager.getInstance(Data.app()).sendBroadcastSync(new Intent("sytazo.whoscalling.action.CALL_REFRESH"));
    }

    @Test
    public void overviewGroupsRecentCallersAndCallersWithTasks() throws Exception {
        ActivityController<OverviewActivity_> controller = Robolectric.buildActivity(OverviewActivity_.class);
        OverviewActivity_ activity = overview(controller);
        OverviewFragment_ overview = fragment(activity, 0);
        ExpandableListAdapter adapter = overview.contactsView.getExpandableListAdapter();
        // There are two groups: recent callers, holding anna and bob, and callers with tasks,
        // holding carl. Anna's entry counts her two missed calls.
        assertEquals(2, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(0));
        ContactCallsQueryResult annaCalls = (ContactCallsQueryResult) adapter.getChild(0, 0);
        assertEquals(anna, annaCalls.getContact());
        assertEquals(2, annaCalls.getMissed());
        assertEquals(carl, adapter.getChild(1, 0));
        assertEquals(View.VISIBLE, overview.setName.getVisibility());
        Host.screenshot(activity.getWindow().getDecorView(), "overview");
        // The set-name prompt opens NameActivity_, and the call log button starts an intent typed
        // for the system call log.
        overview.setName.performClick();
        assertEquals(NameActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        overview.getView().findViewById(R.id.callLog).performClick();
        assertEquals(CallLog.Calls.CONTENT_TYPE, shadowOf(activity).getNextStartedActivity().getType());

        // Child views are built straight from the adapter. The unread badge opens anna's notes, a
        // row click opens contact detail, and the task button on carl's row shows a not-installed
        // dialog.
        adapter.getChildView(0, 0, false, null, overview.contactsView).findViewById(R.id.unread).performClick();
        Intent notes = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteDetailActivity_.class.getName(), notes.getComponent().getClassName());
        assertEquals(anna, notes.getSerializableExtra(Contact.TAG));
        overview.contactsView.performItemClick(null, 1, 1);
        assertEquals(ContactDetailActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        adapter.getChildView(1, 0, false, null, overview.contactsView).findViewById(R.id.task).performClick();
        Host.idle();
        assertEquals(activity.getString(R.string.not_installed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The group's action removes anna from the recent group, leaving bob.
        adapter.getGroupView(0, true, null, overview.contactsView).findViewById(R.id.action).performClick();
        Host.idle();
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals(bob, ((ContactCallsQueryResult) adapter.getChild(0, 0)).getContact());

        // A new call reaches the list on the UI thread, and a reload still running when the screen
        // goes away ends quietly.
        Data.call(carl, Call.TYPE_MISSED, Call.STATE_UNREAD, 1);
        // Host.background() runs the reload, but the adapter keeps its old count until Host.idle()
        // delivers the result on the main thread.
        refreshCalls();
        Host.background();
        assertEquals(1, adapter.getChildrenCount(0));
        Host.idle();
        assertEquals(2, adapter.getChildrenCount(0));
        // A temporary default handler collects uncaught exceptions; it is restored in finally so
        // later tests are not affected.
        List<Throwable> crashes = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
        try {
            // The reload is held in the background while the activity is destroyed and only then
            // released, so its result arrives after the screen is gone; the empty list shows
            // nothing was thrown.
            CountDownLatch hold = Host.holdBackground();
            refreshCalls();
            controller.pause().stop().destroy();
            hold.countDown();
            Host.background();
            Host.idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Arrays.asList(), crashes);
    }

    @Test
    public void contactsListFrequentCallersFirstAndHidesOrMarksSelected() throws Exception {
        OverviewActivity_ activity = overview();
        ContactsFragment_ contacts = fragment(activity, 1);
        // The first two entries form a frequent-caller section that the header can collapse,
        // followed by all three contacts.
        assertEquals(Arrays.asList(anna, bob, anna, bob, carl), Host.items(contacts.contactAdapter));
        // A row given to Carl before Anna's counts arrive never shows Anna's missed calls.
        Host.background();
        Host.idle();
        // The row made for anna at item 2 is handed to carl at item 4 before the counts are
        // delivered. After one main-thread task the row must not show anna's 2, and once
        // everything runs, carl's missed count is hidden.
        View row = contacts.contactAdapter.getView(2, null, contacts.contactsView);
        contacts.contactAdapter.getView(4, row, contacts.contactsView);
        Host.background();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertNotEquals("2", ((TextView) row.findViewById(R.id.missed)).getText().toString());
        Host.idle();
        assertEquals(View.GONE, row.findViewById(R.id.missed).getVisibility());
        activity.overviewPager.setCurrentItem(1, false);
        Host.idle();
        Host.screenshot(activity.getWindow().getDecorView(), "contacts");
        assertTrue(contacts.contactAdapter.getItem(0).isMostFrequent());

        // Position 0 of the list view's own adapter is the header. Clicking it hides the frequent
        // section, and clicking again restores all five entries.
        View header = contacts.contactsView.getAdapter().getView(0, null, contacts.contactsView);
        header.performClick();
        Host.idle();
        assertEquals(Arrays.asList(anna, bob, carl), Host.items(contacts.contactAdapter));
        header.performClick();
        Host.idle();
        assertEquals(5, contacts.contactAdapter.getCount());

        // List view positions include the header, so position 3 is adapter item 2, which is anna.
        contacts.contactsView.performItemClick(null, 3, 3);
        assertEquals(anna, shadowOf(activity).getNextStartedActivity().getSerializableExtra(Contact.TAG));

        // Marking anna's entry leaves one unread call, bob's. Deleting position 5, carl, removes
        // him from the list, and he then appears under hidden contacts.
        contacts.onContactLongClick(3);
        Host.actionItem(activity, R.id.mark);
        assertEquals(1, CallDao_.getInstance_(Data.app()).countByProperty("state", Call.STATE_UNREAD));
        contacts.onContactLongClick(5);
        Host.actionItem(activity, R.id.delete);
        Host.idle();
        assertEquals(Arrays.asList(anna, bob, anna, bob), Host.items(contacts.contactAdapter));

        shadowOf(activity).clickMenuItem(R.id.hiddenContacts);
        Intent hidden = shadowOf(activity).getNextStartedActivity();
        // The hidden contacts screen is built from the intent the menu started; carl is listed
        // there, and a click opens his detail.
        HiddenContactsActivity_ hiddenContacts = Robolectric.buildActivity(HiddenContactsActivity_.class, hidden).setup().get();
        Host.idle();
        assertEquals(carl, hiddenContacts.contactsView.getAdapter().getItem(0));
        hiddenContacts.contactsView.performItemClick(null, 0, 0);
        assertEquals(carl, shadowOf(hiddenContacts).getNextStartedActivity().getSerializableExtra(Contact.TAG));
    }

    @Test
    public void callsListUnprocessedFirstThenMarksDeletesAndClears() throws Exception {
        OverviewActivity_ activity = overview();
        activity.overviewPager.setCurrentItem(2, false);
        Host.idle();
        CallsFragment_ calls = fragment(activity, 2);
        Host.screenshot(activity.getWindow().getDecorView(), "calls");
        // The states match the three unread and two normal calls from data(), with the unread ones
        // first; the third call is bob's.
        List<Integer> states = new ArrayList<Integer>();
        for (Object call : Host.items(calls.callsView.getAdapter())) {
            states.add(((Call) call).getState());
        }
        assertEquals(Arrays.asList(3, 3, 3, 0, 0), states);
        assertEquals(bob, ((Call) calls.callsView.getAdapter().getItem(2)).getContact());

        // Marking the first call leaves two unread and shows a bar offering to clear unprocessed
        // calls; its action drops the count to one.
        calls.onCallLongClick(0);
        Host.actionItem(activity, R.id.mark);
        assertEquals(2, CallDao_.getInstance_(Data.app()).countByProperty("state", Call.STATE_UNREAD));
        assertEquals(View.VISIBLE, calls.postActionBar.getVisibility());
        assertEquals(activity.getString(R.string.clear_unprocessed_calls),
                ((TextView) calls.postActionBar.findViewById(R.id.message)).getText().toString());
        calls.postActionBar.findViewById(R.id.action).performClick();
        Host.idle();
        assertEquals(1, CallDao_.getInstance_(Data.app()).countByProperty("state", Call.STATE_UNREAD));

        calls.onCallLongClick(4);
        Host.actionItem(activity, R.id.delete);
        assertEquals(4, calls.callsView.getAdapter().getCount());

        // A tap while a reload is on its way opens the call shown in that row.
        Data.call(carl, Call.TYPE_MISSED, Call.STATE_UNREAD, 1);
        // The reload has run but is not yet delivered, so a tap on row 0 still opens bob, the call
        // that row shows. Only after Host.idle() does carl's new call lead the list.
        refreshCalls();
        Host.background();
        calls.callsView.performItemClick(null, 0, 0);
        assertEquals(bob, shadowOf(activity).getNextStartedActivity().getSerializableExtra(Contact.TAG));
        Host.idle();
        assertEquals(carl, ((Call) calls.callsView.getAdapter().getItem(0)).getContact());

        assertEquals(View.GONE, calls.callsView.getAdapter().getView(0, null, calls.callsView).findViewById(R.id.call).getVisibility());
    }

    @Test
    public void searchNarrowsOverviewAndContactsUntilBack() throws Exception {
        OverviewActivity_ activity = overview();
        OverviewFragment_ overview = fragment(activity, 0);
        ContactsFragment_ contacts = fragment(activity, 1);
        // The menu is built by hand so the search action view exists; that view is either the
        // SearchView itself or a group holding it as its first child.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        View action = menu.findItem(R.id.search).getActionView();
        SearchView search = action instanceof SearchView ? (SearchView) action : (SearchView) ((ViewGroup) action).getChildAt(0);
        search.setIconified(false);
        // The capitalized, accented query still matches bob, so matching ignores case and this
        // accent; both the overview and the contact list narrow to him.
        search.setQuery("BÓB", false);
        Host.idle();
        assertEquals(1, overview.contactsView.getExpandableListAdapter().getGroupCount());
        assertEquals(bob, ((ContactCallsQueryResult) overview.contactsView.getExpandableListAdapter().getChild(0, 0)).getContact());
        assertEquals(Arrays.asList(bob), Host.items(contacts.contactAdapter));
        // A query matching nobody fills the overview's empty title and subtitle.
        search.setQuery("nobody", false);
        Host.idle();
        assertEquals(activity.getString(R.string.no_matching_callers), overview.emptyTitle.getText().toString());
        assertEquals(activity.getString(R.string.alter_search), overview.emptySubtitle.getText().toString());

        // Back clears the search and restores the two groups and the five contact entries.
        activity.onBackPressed();
        Host.idle();
        assertEquals(2, overview.contactsView.getExpandableListAdapter().getGroupCount());
        assertEquals(5, contacts.contactAdapter.getCount());
    }

    @Test
    public void menuOpensSettingsNameAndTest() {
        OverviewActivity_ activity = overview();
        // Menu items and expected screens are paired by index.
        int[] items = { R.id.settings, R.id.name, R.id.test };
        Class<?>[] screens = { SettingsActivity_.class, NameActivity_.class, TestActivity_.class };
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
