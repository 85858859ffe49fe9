/*
 * Runs all setup inside onCreate in a fixed order: beans first, then the base onCreate that reads
 * the contact, then the layout and view fields, then afterViews, whose recreateList needs every
 * one of them.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.adapter.SpinnerAdapter_;
import sytazo.whoscalling.bean.BusProvider_;
import sytazo.whoscalling.bean.UrlTemplateService_;
import sytazo.whoscalling.dao.UrlTemplateDao_;
import sytazo.whoscalling.model.Event;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Spinner;

import com.actionbarsherlock.view.MenuItem;
import com.squareup.otto.Subscribe;

/**
 * Injects the beans, sets the layout and binds its views, and subscribes onEvent on the bus.
 */
public final class SearchTheInternetActivity_ extends SearchTheInternetActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        urlTemplateService = UrlTemplateService_.getInstance_(this);
        urlTemplateDao = UrlTemplateDao_.getInstance_(this);
        spinnerAdapter = SpinnerAdapter_.getInstance_(this);
        busProvider = BusProvider_.getInstance_(this);
        // After injection, so the base chain sees the beans set, and before afterViews, so the
        // contact is read before the list loads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_the_internet);
        templatesView = (Spinner) findViewById(R.id.templates);
        webView = (WebView) findViewById(R.id.web);
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets the first chance; only an unhandled home item falls to home.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            home();
            return true;
        }
        return false;
    }

    /**
     * The annotation is what marks onEvent for the bus; the body only forwards.
     */
    @Subscribe
    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
    }
}
