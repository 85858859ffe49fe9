package sytazo.whoscalling;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;
import android.widget.SpinnerAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Keeps the framework's spinner selection: Robolectric's own shadow reports a new selection at once
 * and without its view, where a device reports it after layout with the selected row.
 */
@Implements(AbsSpinner.class)
public class RealSpinner extends ShadowAdapterView<SpinnerAdapter> {

    @RealObject
    private AbsSpinner spinner;

    @Implementation
    protected void setSelection(int position) {
        // @Direct calls AbsSpinner's own setSelection and skips this shadow, so the call does not
        // recurse.
        reflector(SpinnerReflector.class, spinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface SpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
