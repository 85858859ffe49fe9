/*
 * Wires SelectAccountFragment to its beans and its view. During onCreate its own notifier is made
 * current so init_ can register the fragment with it, and the previous notifier is put back
 * afterwards. Once the view exists, onViewCreated fires that notifier, and onViewChanged binds the
 * register button and calls afterViews.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.bean.BusProvider_;
import sytazo.whoscalling.bean.RegistrationService_;
import sytazo.whoscalling.model.Event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the registration bean, inflates the accounts layout and binds the register button.
 */
public final class SelectAccountFragment_ extends SelectAccountFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ land on this fragment's notifier; the prior one
        // is restored right after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView, or if no view was made, lookups give null instead of failing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.select_account_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity is usable here because a fragment is attached before its onCreate runs.
        busProvider = BusProvider_.getInstance_(getActivity());
        registrationService = RegistrationService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing button leaves the field null and skips the listener; afterViews still runs.
        registerView = (Button) hasViews.findViewById(R.id.register);
        if (registerView != null) {
            registerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    register();
                }

            });
        }
        afterViews();
    }

    @Subscribe
    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
    }
}
