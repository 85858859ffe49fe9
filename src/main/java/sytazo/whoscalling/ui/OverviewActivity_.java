/*
 * Injects the contact service before the parent's onCreate and then sets overview_activity, whose
 * setContentView override fires onViewChanged to bind the pager and subscriptions button. Menu
 * selections go to the parent first; unhandled settings, shop, users, name and test items each
 * call their matching method and report the selection consumed.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.bean.ContactService_;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.view.MenuItem;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the pager and the subscriptions button once the layout is set, then calls afterViews, and
 * routes the menu items the parent handles with @OptionsItem.
 */
public final class OverviewActivity_ extends OverviewActivity implements HasViews, OnViewChangedListener {

    /**
     * Notified from setContentView; init_ registers this activity on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the parent's onCreate, so the pager and button fields are still
        // null while that method runs.
        setContentView(R.layout.overview_activity);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        contactService = ContactService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        overviewPager = (ViewPager) hasViews.findViewById(R.id.viewPager);
        subscriptionsView = (Button) hasViews.findViewById(R.id.subscriptions);
        // The same button is found again just to attach the click that calls subscriptions().
        View view = hasViews.findViewById(R.id.subscriptions);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OverviewActivity_.this.subscriptions();
                }

            });
        }
        // Runs after the pager and button are bound and the click is attached.
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        // Ids not listed fall to default and return false, leaving the item to other handlers.
        switch (item.getItemId()) {
            case R.id.settings:
                settings();
                return true;
            case R.id.shop:
                shop();
                return true;
            case R.id.users:
                users();
                return true;
            case R.id.name:
                name();
                return true;
            case R.id.test:
                onTestClick();
                return true;
            default:
                return false;
        }
    }
}
