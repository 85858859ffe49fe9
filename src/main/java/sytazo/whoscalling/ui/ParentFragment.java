package sytazo.whoscalling.ui;

import sytazo.whoscalling.app.WhosCallingApp;
import sytazo.whoscalling.bean.BusProvider;
import sytazo.whoscalling.model.Event;

import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.UiThread;

/**
 * Base of the fragments: it is on the app's bus while it exists (each generated subclass declares
 * the @Subscribe onEvent), and the generated subclass calls afterViews once its views are bound.
 */
public class ParentFragment extends SherlockFragment {

    @Bean
    public BusProvider busProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // busProvider must already be set here: the generated subclasses inject it in init_ before
        // calling super.onCreate.
        busProvider.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy, matching the register in onCreate, so the fragment stays on
        // the bus while its view is destroyed and rebuilt.
        busProvider.unregister(this);
    }

    public void afterViews() {
    }

    public void onEvent(Event event) {
    }

    @UiThread
    public void sendEvent(Event event) {
        busProvider.post(event);
    }

    @UiThread
    public void sendEvent(String code) {
        busProvider.post(new Event(code));
    }

    public void trackClick(String label, Long value) {
        WhosCallingApp.getInstance().sendClick(label);
    }

    public void trackEvent(String label, Long value) {
        WhosCallingApp.getInstance().sendAppEvent(label);
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }
}
