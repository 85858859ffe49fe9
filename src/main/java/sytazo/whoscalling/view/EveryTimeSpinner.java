/*
 * A Spinner whose setSelection passes every selection to its OnItemSelectedListener, including a
 * repeat selection of the item already chosen.
 */
package sytazo.whoscalling.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class EveryTimeSpinner extends Spinner {

	public EveryTimeSpinner(Context context) {
		super(context);
	}

	public EveryTimeSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EveryTimeSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setSelection(int position) {
		// Compared before super.setSelection, because afterwards the selected position would
		// already match the new one and a repeat could not be told from a change.
		final boolean sameSelected = position == getSelectedItemPosition();
		super.setSelection(position);
		if (sameSelected && getOnItemSelectedListener() != null) {
			// If was previously selected, Spinner will not call 
			// OnItemSelectedListener.onItemSelected, so do it explicitly
			getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
		}
	}
}
