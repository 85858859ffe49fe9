package sytazo.whoscalling.adapter;

import sytazo.whoscalling.model.Task;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * A contact's tasks, one row each with its title.
 */
public class TaskAdapter extends ArrayAdapter<Task> {

    public TaskAdapter(Context context, List<Task> tasks) {
        // ArrayAdapter shows each item's toString(), so the row text comes from Task.toString.
        super(context, android.R.layout.simple_list_item_activated_1, tasks);
    }
}
