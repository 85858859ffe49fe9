/*
 * Base for entries shown in a spinner. Each subclass builds its own closed-spinner view and its
 * own drop-down row, using the LayoutInflater taken once from the context in the constructor and
 * kept for all later calls.
 */
package sytazo.whoscalling.model.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class SpinnerItem {

    protected final LayoutInflater layoutInflater;

    protected Context context;

    public SpinnerItem(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public abstract View getView(View convertView, ViewGroup parent);

    public abstract View getDropDownView(View convertView, ViewGroup parent);

}
