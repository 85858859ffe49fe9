/*
 * Shows a web search for the contact's phone number in a WebView, with a spinner of URL templates
 * choosing the search. The contact comes from the starting intent and recreateList fills the
 * spinner. The chosen template's id is kept in preferences under "templateId". Picking a row
 * either stores and loads it or, for the row with no id, opens a dialog whose text becomes a new
 * template. removeTemplate events from the bus delete a template and refill the list.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.adapter.SpinnerAdapter;
import sytazo.whoscalling.bean.BusProvider;
import sytazo.whoscalling.bean.UrlTemplateService;
import sytazo.whoscalling.dao.UrlTemplateDao;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Event;
import sytazo.whoscalling.model.UrlTemplate;
import sytazo.whoscalling.model.item.UrlTemplateItem;
import sytazo.whoscalling.utils.Preferences;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Spinner;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

/**
 * Looks the contact's number up on the web through the chosen URL template; the last row of the
 * spinner adds a template, and a template's delete button removes it.
 */
@EActivity(R.layout.search_the_internet)
public class SearchTheInternetActivity extends ParentActivity implements AdapterView.OnItemSelectedListener,
        NewTextDialog.OnTextSetListener {

    @ViewById(R.id.templates)
    public Spinner templatesView;
    @ViewById(R.id.web)
    public WebView webView;
    @Bean
    public UrlTemplateService urlTemplateService;
    @Bean
    public UrlTemplateDao urlTemplateDao;
    @Bean
    public SpinnerAdapter spinnerAdapter;
    @Bean
    public BusProvider busProvider;

    /**
     * Read once in onCreate from the Contact.TAG extra; load dereferences it, so the starting
     * intent must carry one.
     */
    private Contact contact;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contact = (Contact) getIntent().getSerializableExtra(Contact.TAG);
    }

    @AfterViews
    public void afterViews() {
        // A plain WebViewClient keeps page navigation inside this WebView rather than handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        templatesView.setAdapter(spinnerAdapter);
        templatesView.setOnItemSelectedListener(this);
        // Runs after the adapter and listener are set, so the selection it makes can reach
        // onItemSelected.
        recreateList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bus is joined only between onResume and onPause, so removeTemplate events posted
        // while paused are not delivered here.
        busProvider.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        busProvider.unregister(this);
    }

    /**
     * Refills the templates and selects the one stored as "templateId"; when that one is gone, the
     * protected Google template, which getUrl falls back to, is chosen, stored and loaded.
     */
    private void recreateList() {
        spinnerAdapter.clear();
        spinnerAdapter.addAll(urlTemplateService.getSpinnerItems(contact));
        // Defaults to 1 when nothing is stored yet.
        Long templateId = Preferences.get(this, "templateId", 1L);
        Integer fallback = null;
        // Example: stored id 7, rows with ids 3 (protected), 7 and null; row 0 sets fallback 0,
        // then row 1 matches and is selected. If 7 was deleted, the loop ends with fallback 0, so
        // 3 is stored and loaded. The last protected row wins because fallback is overwritten.
        for (int i = 0; i < spinnerAdapter.getCount(); i++) {
            if (templateId.equals(getTemplate(i).getId())) {
                templatesView.setSelection(i);
                // No load here; selecting a row with an id goes through onItemSelected, which
                // stores and loads it.
                return;
            }
            if (getTemplate(i).isProtected()) {
                fallback = i;
            }
        }
        // With no match and no protected row, nothing is selected, stored or loaded.
        if (fallback != null) {
            templatesView.setSelection(fallback);
            Preferences.save(this, "templateId", getTemplate(fallback).getId());
            load();
        }
    }

    private UrlTemplate getTemplate(int position) {
        // Every adapter item is cast to UrlTemplateItem, so the adapter may only hold that type.
        return ((UrlTemplateItem) spinnerAdapter.getItem(position)).getUrlTemplate();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        UrlTemplate template = getTemplate(position);
        // A null id marks the row that adds a template rather than a stored one.
        if (template.getId() == null) {
            NewTextDialog dialog = NewTextDialog.newInstance(R.string.new_url_template);
            dialog.setOnTextSetListener(this);
            dialog.show(getSupportFragmentManager(), NewTextDialog.TAG);
        } else {
            Preferences.save(this, "templateId", template.getId());
            load();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onTextSet(String url) {
        UrlTemplate template = new UrlTemplate();
        template.setUrl(url);
        // The id read on the next line is the one save gives the template.
        urlTemplateDao.save(template);
        // Stored before recreateList so that the refill finds and selects the new template.
        Preferences.save(this, "templateId", template.getId());
        recreateList();
        // the new template takes the place of the last row, so the selection does not change
        load();
    }

    private void load() {
        // Each caller stores "templateId" first; only the phone number is passed to getUrl.
        webView.loadUrl(urlTemplateService.getUrl(contact.getPhone()));
    }

    public void onEvent(Event event) {
        if (event.isEventCode("removeTemplate")) {
            // The event value must be a UrlTemplate; if the deleted one was selected, recreateList
            // falls back to a protected template.
            urlTemplateDao.delete((UrlTemplate) event.getValue());
            recreateList();
        }
    }

    @OptionsItem
    public void home() {
        finish();
    }
}
