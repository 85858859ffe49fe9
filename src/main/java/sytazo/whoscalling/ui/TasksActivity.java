/*
 * Shows the tasks linked to one contact, which arrives in the launch extras, and lets the user
 * open, delete or add tasks. The list is reloaded by recreateList on every resume, on each local
 * contact-refresh broadcast and after a delete. In each reload the DAO query runs in the
 * background and refreshAdapter copies the rows into the adapter on the UI thread. A long press
 * starts a contextual action mode in multiple-choice mode, and from then on taps toggle rows in
 * actionTasks until the selection empties or the delete action runs. Opening or adding a task goes
 * out through intents, and when that fails or Utils asks for it, an install prompt dialog is shown
 * instead.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.adapter.TaskAdapter;
import sytazo.whoscalling.app.WhosCallingApp;
import sytazo.whoscalling.dao.ContactDao;
import sytazo.whoscalling.dao.TaskDao;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Task;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.tasks_activity)
@OptionsMenu(R.menu.tasks_activity_menu)
public class TasksActivity extends ParentActivity implements ISimpleDialogListener {
  /**
   * Used both as the screen name sent to tracking in onCreate and as the log tag.
   */
  protected static final String TAG = TasksActivity.class.getSimpleName();

  /**
   * Stays null if the intent carries no extras, and is passed as-is to the DAO query, the new-task
   * intent and the home navigation.
   */
  private Contact contact;
  /**
   * Built once in onCreate over the initial list and bound in afterViews; later reloads replace
   * its rows in place rather than swapping adapters.
   */
  private TaskAdapter taskAdapter;

  @ViewById(R.id.empty)
  public View emptyView;
  @ViewById(R.id.tasks)
  public ListView tasksView;

  /**
   * Replaced wholesale by each query in recreateList; the adapter keeps the list it was built
   * with, so new rows reach the screen only through the copy in refreshAdapter.
   */
  private List<Task> tasks = new ArrayList<Task>();
  /**
   * Tasks ticked in the current action mode; handleContextAction keeps it free of duplicates and
   * it is emptied each time a new mode is created.
   */
  private final List<Task> actionTasks = new ArrayList<Task>();
  private final Task task = new Task();
  private Dialog googlePlayDialog;
  @Bean
  public ContactDao contactDao;
  @Bean
  public TaskDao taskDao;
  /**
   * Registered in registerLocalBroadcastReceiver and removed in onDestroy; any action other than
   * the contact refresh is ignored.
   */
  private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      Log.d(TAG, "onReceive");
      final String action = intent.getAction();
      if (Constants.ACTION_CONTACT_REFRESH.equals(action)) {
        recreateList();
      }
    }
  };
  /**
   * Set by onTaskLongClick and cleared in onDestroyActionMode; onTaskClick checks it to choose
   * between toggling a selection and opening a task.
   */
  private ActionMode actionMode;
  private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
      final MenuInflater menuInflater = mode.getMenuInflater();
      menuInflater.inflate(R.menu.task_detail_activity_menu_context, menu);
      // A fresh mode starts with no selection; the long-pressed row is added right after by
      // handleContextAction.
      actionTasks.clear();
      return true;
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
      // Returning false tells the framework the menu was not changed.
      return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
      boolean handled = false;
      // Only the delete item is handled; other items return false and are left to default
      // handling.
      switch (item.getItemId()) {
      case R.id.delete:
        trackClick("tasksActionDelete", null);
        deleteSelectedTasks();
        mode.finish();
        handled = true;
        break;
      default:
        break;
      }
      return handled;
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode) {
      actionMode = null;
      // Re-binding the adapter and switching the choice mode back to none returns the list to
      // plain taps, so onTaskClick opens tasks again.
      tasksView.setAdapter(taskAdapter);
      tasksView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
    }
  };



  private void deleteSelectedTasks() {
    // The whole selection goes to the DAO in one call, then the list is requeried so the deleted
    // rows disappear.
    taskDao.delete(actionTasks);
    recreateList();
  }

  @ItemLongClick(R.id.tasks)
  public void onTaskLongClick(final int position) {
    trackClick("tasksActionMenu", null);
    // Multiple choice must be on before setItemChecked, because the list ignores check requests
    // while its choice mode is none.
    tasksView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
    if (actionMode == null) {
      // Old checks are cleared only when a new mode starts; a long press while the mode is active
      // adds to the current selection.
      tasksView.clearChoices();
      actionMode = startActionMode(actionModeCallback);
    }
    // The row is forced checked, so handleContextAction treats a long press as a selection and
    // never as a toggle-off.
    tasksView.setItemChecked(position, true);
    handleContextAction(position);
  }

  /**
   * In multiple-choice mode the list flips a row's check before the click callback runs, so
   * isItemChecked already holds the new state here. Example: long-press row 0 gives [t0] and a
   * count of 1; tapping row 3 gives [t0, t3] and 2; tapping rows 0 and 3 again empties the list
   * and ends the mode.
   */
  private void handleContextAction(final int position) {
    final Task task = taskAdapter.getItem(position);
    final boolean checked = tasksView.isItemChecked(position);
    tasksView.setItemChecked(position, checked);
    if (checked) {
      if (!actionTasks.contains(task)) {
        actionTasks.add(task);
      }
    } else {
      actionTasks.remove(task);
    }
    // Finishing the mode runs onDestroyActionMode, which nulls actionMode and resets the list's
    // choice mode.
    if (actionTasks.isEmpty()) {
      actionMode.finish();
    } else {
      actionMode.setTitle(getString(R.string.selected_items, actionTasks.size()));
    }
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WhosCallingApp.getInstance().sendScreen(TAG);
    final Bundle extras = getIntent().getExtras();
    if (extras != null) {
      contact = (Contact) extras.get(Contact.TAG);
    }
    task.setContact(contact);
    // Created here so the adapter already exists when afterViews binds it to the list.
    taskAdapter = new TaskAdapter(this, tasks);
    registerLocalBroadcastReceiver();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Requerying on every resume picks up changes made while this screen was in the background.
    recreateList();
  }

  @AfterViews
  public void afterViews() {
    tasksView.setAdapter(taskAdapter);
    // The empty view stands in for the list whenever the adapter has no rows.
    tasksView.setEmptyView(emptyView);
  }

  @Override
  protected void registerLocalBroadcastReceiver() {
    // Keeps the parent's registration, then adds this screen's contact-refresh receiver.
    super.registerLocalBroadcastReceiver();
    final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
    final IntentFilter refresh = new IntentFilter(Constants.ACTION_CONTACT_REFRESH);
    manager.registerReceiver(localReceiver, refresh);
  }

  @OptionsItem
  public void home() {
    trackClick("taskHome", null);
    // Returns to the contact's detail screen with the same contact; CLEAR_TOP reuses an instance
    // already on the back stack and closes the activities above it instead of stacking another
    // copy.
    final Intent intent = new Intent(this, ContactDetailActivity_.class);
    intent.putExtra(Contact.TAG, contact);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  /**
   * Runs the DAO query off the UI thread and then hands the result to refreshAdapter on the UI
   * thread. Taps read the adapter, which holds the rows shown.
   */
  @Background
  public void recreateList() {
    // The field is replaced on the background thread, and refreshAdapter then copies it into the
    // adapter on the UI thread.
    tasks = taskDao.findContactTasks(contact);
    refreshAdapter();
  }

  @UiThread
  public void refreshAdapter() {
    // Clearing and re-adding moves the fresh rows into the adapter's own list;
    // notifyDataSetChanged redraws it and lets the empty view show when nothing was found.
    taskAdapter.clear();
    taskAdapter.addAll(tasks);
    taskAdapter.notifyDataSetChanged();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registration made in onCreate so no broadcast reaches a destroyed activity.
    uregisterLocalBroadcastReceiver();
    Utils.dismissDialog(googlePlayDialog);
  }

  @OptionsItem
  public void cancel() {
    trackClick("taskCancel", null);
    finish();
  }

  @OptionsItem
  public void save() {
    trackClick("taskSave", null);
    // When the contact asks for it, the share dialog is shown first and a positive answer resumes
    // the flow through onPositiveButtonClicked; otherwise the new task is opened directly.
    if (contact.shoudDisplayShareDialog()) {
      ShareTasksDialog.show(this);
    } else {
      openNewTask();
    }
  }

  private void openNewTask() {
    final Intent intent = contact.getViewTaskIntent();
    try {
      // When Utils reports that the tasks app needs updating, the dialog replaces the launch; any
      // exception from startActivity, such as no activity matching the intent, falls back to the
      // same dialog.
      if (Utils.shouldUpdateTasksTogether(this)) {
        showTasksTogetherDialog();
      } else {
        startActivity(intent);
      }
    } catch (final Exception e) {
      e.printStackTrace();
      showTasksTogetherDialog();
    }
  }

  @ItemClick(R.id.tasks)
  public void onTaskClick(final int position) {
    trackClick("tasksDetail", null);
    if (actionMode != null) {
      handleContextAction(position);
    } else {
      final Task task = taskAdapter.getItem(position);
      final Intent intent = new Intent(Constants.ACTION_TASK_VIEW);
      // The parent task id, which may be null, is what the viewer receives under EXTRA_ID.
      final Long parentTaskId = task.getParentTaskId();
      intent.putExtra(Constants.EXTRA_ID, parentTaskId);
      // NEW_TASK starts the viewer in its own task instead of on this screen's back stack.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      try {
        startActivity(intent);
      } catch (final Exception e) {
        e.printStackTrace();
        showTasksTogetherDialog();
      }
    }
  }

  /**
   * The install prompt reports its positive button through onPositiveButtonClicked.
   */
  public void showTasksTogetherDialog() {
    SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle(R.string.tasks_together)
    .setMessage(R.string.not_installed).setPositiveButtonText(R.string.install).setNegativeButtonText(R.string.cancel)
    .show();
  }

  private void uregisterLocalBroadcastReceiver() {
    final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
    manager.unregisterReceiver(localReceiver);
  }

  @Click
  public void empty() {
    trackClick("tasksEmpty", null);
    openNewTask();
  }

  @Override
  public void onPositiveButtonClicked(final int requestCode) {
    // A request code of 42 opens the store listing through a market URI; any other code is stored
    // on the contact as its share-tasks setting, saved, and the new-task flow continues.
    if (requestCode == 42) {
      final Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("market://details?id=sytazo.tt"));
      startActivity(intent);
    } else {
      contact.setShareTasks(requestCode);
      contactDao.save(contact);
      openNewTask();
    }
  }

  /**
   * Negative and neutral answers need no action beyond the dialog closing.
   */
  @Override
  public void onNegativeButtonClicked(final int requestCode) {
  }

  @Override
  public void onNeutralButtonClicked(final int requestCode) {
  }
}
