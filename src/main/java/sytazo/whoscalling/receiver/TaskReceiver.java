/*
 * Applies task changes sent by broadcast to the local task table, but only when the JSON metadata
 * names the application sytazo.whoscalling. The metadata's task id is matched against local tasks'
 * parentTaskId, and a new task is made when none matches. An update copies the title, contact and
 * completion state and saves the task if it is valid. A delete removes the task. Either way, a
 * local ACTION_CONTACT_REFRESH broadcast follows.
 */
package sytazo.whoscalling.receiver;

import sytazo.whoscalling.dao.ContactDao;
import sytazo.whoscalling.dao.TaskDao;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Metadata;
import sytazo.whoscalling.model.Task;
import sytazo.whoscalling.utils.Constants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;

@EReceiver
public class TaskReceiver extends BroadcastReceiver {

	private static final String TAG = TaskReceiver.class.getSimpleName();

	@Bean
	public ContactDao contactDao;

	@Bean
	public TaskDao taskDao;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");
		Bundle extras = intent.getExtras();
		if (extras != null) {
			String json = extras.getString(Constants.EXTRA_METADATA);
			Metadata metadata = Metadata.fromJson(json);
			if (metadata != null) {
				String application = metadata.getApplication();
				if ("sytazo.whoscalling".equals(application)) {
					Long id = metadata.getTaskId();
					Task task = getTask(id);
					if (task != null) {
						String action = intent.getAction();
						if (Constants.ACTION_TASK_UPDATE.equals(action)) {
							task.setTitle(metadata.getTaskTitle());

							boolean completed = metadata.isTaskCompleted();

							Long contactId = metadata.getContactId();
							// A contact id that is not found sets the task's contact to whatever
							// findById returns for it.
							Contact contact = contactDao.findById(contactId);
							task.setContact(contact);

							// A completed task goes through task.delete() and is then saved like
							// an open one, whose deleted value is cleared to null.
							if (completed) {
								task.delete();
							} else {
								task.setDeleted(null);
							}
							if (task.isValid()) {
								taskDao.save(task);
							}

						} else if (Constants.ACTION_TASK_DELETE.equals(action)) {
							taskDao.delete(task);
						}
						Intent contact = new Intent(
								Constants.ACTION_CONTACT_REFRESH);
						LocalBroadcastManager.getInstance(context)
								.sendBroadcast(contact);
					}
				}
			}
		}
	}

	private Task getTask(Long id) {
		Task result = null;
		// A null or -1 id returns null, so onReceive does nothing for it.
		if (id != null && id != -1) {
			result = taskDao.findOneByProperty("parentTaskId", id);
			if (result == null) {
				result = new Task();
				result.setParentTaskId(id);
			}
		}
		return result;
	}

}
