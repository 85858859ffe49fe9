/*
 * Subclass created through getInstance_ that fills the inherited layoutInflater from the context's
 * system service at construction, and fills it again from the new context whenever rebind is
 * called.
 */
package sytazo.whoscalling.adapter;

import android.content.Context;
import android.view.LayoutInflater;

public final class SpinnerAdapter_
    extends SpinnerAdapter {

  private Context context_;

  private SpinnerAdapter_(Context context) {
    super(context);
    context_ = context;
    init_();
  }

  public static SpinnerAdapter_ getInstance_(Context context) {
    return new SpinnerAdapter_(context);
  }

  private void init_() {
    layoutInflater = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}
