/*
 * Checks the tasks screen of one contact and the broadcasts exchanged with Tasks Together. Each
 * test starts from Data.register() and a contact named Anna. tasksTogether() installs that app at
 * a chosen version through the shadow PackageManager, tasks() opens the screen for Anna and calls
 * Host.idle(), and sendFromTasksTogether() broadcasts a Metadata JSON the way the other app would.
 * The assertions read the list adapter, the task and contact DAOs, the dialogs and the intents
 * that are started.
 */
package sytazo.whoscalling.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import sytazo.whoscalling.AppTestRunner;
import sytazo.whoscalling.Data;
import sytazo.whoscalling.Host;
import sytazo.whoscalling.R;
import sytazo.whoscalling.dao.ContactDao_;
import sytazo.whoscalling.dao.TaskDao_;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Metadata;
import sytazo.whoscalling.model.Task;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

/**
 * A contact's tasks, kept in step with the Tasks Together app.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TasksTest {

    private final Application app = (Application) Data.app();
    /**
     * Rebuilt before each test by data(); every task and every metadata in these tests is tied to
     * this contact's id.
     */
    private Contact anna;

    @Before
    public void data() {
        Data.register();
        anna = Data.contact("Anna", "+420777000111");
    }

    /**
     * Installs the package named Constants.TASKS_TOGETHER_PACKAGE with the given version code, so
     * a test can choose a version at or below Constants.TT_VERSION_REQUIRED.
     */
    private void tasksTogether(int versionCode) {
        PackageInfo tasksTogether = new PackageInfo();
        tasksTogether.packageName = Constants.TASKS_TOGETHER_PACKAGE;
        tasksTogether.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(tasksTogether);
    }

    private TasksActivity_ tasks() {
        TasksActivity_ activity = Robolectric.buildActivity(TasksActivity_.class, new Intent().putExtra(Contact.TAG, anna)).setup().get();
        Host.idle();
        return activity;
    }

    /**
     * Rows are compared by toString(), which the assertions expect to be the task title.
     */
    private static List<String> titles(List<Object> tasks) {
        List<String> titles = new ArrayList<String>();
        for (Object task : tasks) {
            titles.add(task.toString());
        }
        return titles;
    }

    @Test
    public void tasksOpenInTasksTogetherAndAreDeleted() throws Exception {
        tasksTogether(Constants.TT_VERSION_REQUIRED);
        // The third argument comes back as the id extra when this task is opened.
        Task older = Data.task(anna, "Send the offer", 11);
        // Backdating by a minute and saving again makes this the older task; the expected order
        // puts it after Call back, so the newest task comes first.
        older.setCreated(new Date(System.currentTimeMillis() - 60000));
        TaskDao_.getInstance_(app).save(older);
        Data.task(anna, "Call back", 12);
        // A task that is marked deleted and then saved is expected to be left out of the list.
        Task done = Data.task(anna, "Done already", 13);
        done.delete();
        TaskDao_.getInstance_(app).save(done);
        TasksActivity_ activity = tasks();
        assertEquals(Arrays.asList("Call back", "Send the offer"), titles(Host.items(activity.tasksView.getAdapter())));
        Host.screenshot(activity.getWindow().getDecorView(), "tasks");

        // Position 1 is the older task, Send the offer, so the view intent must carry its id, 11.
        activity.tasksView.performItemClick(null, 1, 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Constants.ACTION_TASK_VIEW, view.getAction());
        assertEquals(11L, view.getLongExtra("id", 0));

        // The save menu item starts an intent whose metadata JSON must name this contact.
        shadowOf(activity).clickMenuItem(R.id.save);
        Intent newTask = shadowOf(activity).getNextStartedActivity();
        assertEquals(anna.getId(), Metadata.fromJson(newTask.getStringExtra("metadata")).getContactId());

        // Long-clicking position 0 selects Call back; deleting it through the action item should
        // leave only the older task.
        activity.onTaskLongClick(0);
        Host.actionItem(activity, R.id.delete);
        assertEquals(Arrays.asList("Send the offer"), titles(Host.items(activity.tasksView.getAdapter())));
    }

    @Test
    public void missingOrOldTasksTogetherOffersItsStorePage() {
        // With no package installed, an update is already due. The test then installs a version
        // one below the requirement, which should still count as too old.
        assertTrue(Utils.shouldUpdateTasksTogether(app));
        tasksTogether(Constants.TT_VERSION_REQUIRED - 1);
        TasksActivity_ activity = tasks();
        activity.emptyView.performClick();
        Host.idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.not_installed), shadowOf(prompt).getMessage().toString());
        // Accepting the prompt should open the store page for the app, found by its package id.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("market://details?id=sytazo.tt", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void newTaskAsksWhetherToShareFirstWhenTheContactWantsIt() {
        tasksTogether(Constants.TT_VERSION_REQUIRED);
        // With SHARE_NO set on the contact, a new task asks first. Checking the share box and
        // confirming should store SHARE_YES and still open the task view.
        anna.setShareTasks(Contact.SHARE_NO);
        ContactDao_.getInstance_(app).save(anna);
        TasksActivity_ activity = tasks();
        shadowOf(activity).clickMenuItem(R.id.save);
        Host.idle();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) share.findViewById(R.id.share)).setChecked(true);
        share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(Contact.SHARE_YES, ContactDao_.getInstance_(app).findById(anna.getId()).getShareTasks());
        assertEquals(Constants.ACTION_TASK_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Builds the Metadata that Tasks Together would send and broadcasts it as JSON under the
     * metadata extra, always for Anna. The application argument decides whether the update counts
     * as this app's.
     */
    private void sendFromTasksTogether(String action, String application, long taskId, String title, boolean completed) {
        Metadata metadata = new Metadata();
        metadata.setApplication(application);
        metadata.setTaskId(taskId);
        metadata.setTaskTitle(title);
        metadata.setContactId(anna.getId());
        metadata.setTaskCompleted(completed);
        app.sendBroadcast(new Intent(action).putExtra("metadata", metadata.toString()));
        Host.idle();
    }

    @Test
    public void updatesFromTasksTogetherStoreCompleteAndRemoveTasks() {
        // Counts the ACTION_CONTACT_REFRESH broadcasts on the local manager; exactly one is
        // expected after the first stored update.
        final List<String> refreshes = new ArrayList<String>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.add(intent.getAction());
            }
        }, new IntentFilter(Constants.ACTION_CONTACT_REFRESH));

        // An update for task 21 from this app should create one task for Anna.
        sendFromTasksTogether(Constants.ACTION_TASK_UPDATE, "sytazo.whoscalling", 21, "Call back", false);
        assertEquals(Arrays.asList("Call back"), titles(new ArrayList<Object>(TaskDao_.getInstance_(app).findContactTasks(anna))));
        assertEquals(1, refreshes.size());
        // An update that names another application must be ignored, so the task count stays at 1.
        sendFromTasksTogether(Constants.ACTION_TASK_UPDATE, "sytazo.other", 22, "Not ours", false);
        assertEquals(1, TaskDao_.getInstance_(app).count());

        // Resending task 21 as completed hides it from the contact's tasks but keeps its row,
        // found by parentTaskId 21 and marked deleted. Only ACTION_TASK_DELETE removes the row.
        sendFromTasksTogether(Constants.ACTION_TASK_UPDATE, "sytazo.whoscalling", 21, "Call back", true);
        assertTrue(TaskDao_.getInstance_(app).findContactTasks(anna).isEmpty());
        assertTrue(TaskDao_.getInstance_(app).findOneByProperty("parentTaskId", 21L).isDeleted());
        sendFromTasksTogether(Constants.ACTION_TASK_DELETE, "sytazo.whoscalling", 21, null, false);
        assertNull(TaskDao_.getInstance_(app).findOneByProperty("parentTaskId", 21L));
    }

    @Test
    public void anotherAppOpensAContactsDetail() {
        Metadata metadata = new Metadata();
        metadata.setContactId(anna.getId());
        // The broadcast arrives outside any activity, and Android needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity from a non-activity context; the last assertion checks for that flag.
        app.sendBroadcast(new Intent("sytazo.whoscalling.action.OPEN_CONTACT").putExtra("metadata", metadata.toString()));
        Host.idle();
        // The intent is read from the application's shadow, because no activity is open in this
        // test.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals(anna, detail.getSerializableExtra(Contact.TAG));
        assertFalse((detail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0);
    }
}
