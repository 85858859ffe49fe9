/*
 * Holds SpinnerItem objects and lets each item build its own closed and drop-down views, so the
 * layout passed to the superclass is not used for rows. The layout inflater field is filled in by
 * the SpinnerAdapter_ subclass after construction.
 */
package sytazo.whoscalling.adapter;

import sytazo.whoscalling.model.item.SpinnerItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Collection;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;

@EBean
public class SpinnerAdapter extends ArrayAdapter<SpinnerItem> {

  @SystemService public LayoutInflater layoutInflater;
  private Context              context;

  public SpinnerAdapter(Context context) {
    super(context, android.R.layout.simple_spinner_item);
    this.context = context;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    SpinnerItem item = this.getItem(position);
    return item.getView(convertView, parent);
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    SpinnerItem item = this.getItem(position);
    return item.getDropDownView(convertView, parent);
  }

  @Override
  public void addAll(Collection<? extends SpinnerItem> collection) {
    // Each item goes through add one at a time.
    for (SpinnerItem spinnerItem : collection) {
      add(spinnerItem);
    }
  }
}
