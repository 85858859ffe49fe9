/*
 * Carries task and contact details between screens as JSON text. toString serializes the fields
 * with Gson, and fromJson rebuilds an instance from that text. Contact.getViewTasksIntent and
 * getViewTaskIntent fill the contact fields and put the JSON into an intent extra.
 */
package sytazo.whoscalling.model;

import sytazo.whoscalling.utils.Utils;

import com.google.gson.Gson;

public class Metadata {
    /**
     * Defaults to the app package name. Gson creates instances through the no-argument
     * constructor, so JSON without this key keeps the default.
     */
    private String application = "sytazo.whoscalling";
    private String taskTitle;
    private String contactName;
    private String contactEmail;
    private Long contactId;
    private boolean taskCompleted;
    private Long taskId;
    private int shareTask;

    public int getShareTask() {
        return shareTask;
    }

    public void setShareTask(int shareTask) {
        this.shareTask = shareTask;
    }

    public boolean isTaskCompleted() {
        return taskCompleted;
    }

    public void setTaskCompleted(boolean taskCompleted) {
        this.taskCompleted = taskCompleted;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    public void setTaskTitle(String taskTitle) {
        this.taskTitle = taskTitle;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getApplication() {
        return application;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public Long getContactId() {
        return contactId;
    }

    public void setContactId(Long contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * Produces JSON, not a readable summary; a default Gson leaves out null fields such as an
     * unset taskTitle.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Empty or null data gives a fresh Metadata with defaults, without any Gson parsing.
     */
    public static Metadata fromJson(String data) {
        Gson gson = new Gson();
        return Utils.isNotEmpty(data) ? gson.fromJson(data, Metadata.class) : new Metadata();
    }
}
