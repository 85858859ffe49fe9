/*
 * Lists contacts marked exclusive. They are reloaded off the UI thread on each resume and shown
 * through ContactAdapter, with an empty view when there are none. Tapping a row opens
 * ContactDetailActivity_ for that contact.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.adapter.ContactAdapter;
import sytazo.whoscalling.app.WhosCallingApp;
import sytazo.whoscalling.dao.ContactCallsQueryResult;
import sytazo.whoscalling.dao.ContactDao;
import sytazo.whoscalling.model.Contact;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.hidden_contacts)
public class HiddenContactsActivity
    extends ParentActivity
{

    private static final String TAG = HiddenContactsActivity.class.getSimpleName();
    /**
     * Replaced with a new list on each load, so refreshAdapter always copies a complete result.
     */
    private List<Contact> contacts = new ArrayList<Contact>();
    @Bean
    public ContactDao contactDao;
    @Bean
    public ContactAdapter contactAdapter;
    @ViewById(R.id.contacts)
    public ListView contactsView;
    @ViewById
    public View empty;

    @OptionsItem
    public void home() {
        finish();
    }

    @ItemClick(R.id.contacts)
    public void onContactClick(final int position) {
        trackClick("hiddenContactsDetail", null);
        // Adapter items may be Contact or ContactCallsQueryResult; getContact unwraps either and
        // returns null for anything else.
        Contact contact = getContact(position);
        Intent intent = new Intent(this, ContactDetailActivity_.class);
        intent.putExtra(Contact.TAG, contact);
        // If the detail activity is already in the task, the activities above it are cleared
        // instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        WhosCallingApp.getInstance().sendScreen(TAG);
    }

    private Contact getContact(int position) {
        Object object = contactAdapter.getItem(position);
        Contact contact = null;
        if (object instanceof Contact) {
            contact = (Contact) object;
        } else if (object instanceof ContactCallsQueryResult) {
            contact = ((ContactCallsQueryResult) object).getContact();
        }
        return contact;
    }

    @AfterViews
    public void afterViews() {
        contactsView.setAdapter(contactAdapter);
        contactsView.setEmptyView(empty);
    }

    @Override
    protected void onResume() {
        super.onResume();
        recreateFilteredList(null);
    }

    @Background
    public void recreateFilteredList(final String filter) {
        // Builds an example contact from the filter, which is null when called from onResume, and
        // the exclusive flag, then queries by example.
        Contact filterContact = new Contact();
        filterContact.setName(filter);
        filterContact.setExclusive(true);
        filterContact.delete();
        List<Contact> allContacts = contactDao.findByExample(filterContact);
        // Sorted by Contact's natural ordering; the list returned by the DAO must be mutable for
        // this.
        Collections.sort(allContacts);
        contacts = new ArrayList<Contact>();
        contacts.addAll(allContacts);
        refreshAdapter();
    }

    @UiThread
    public void refreshAdapter() {
        contactAdapter.clear();
        contactAdapter.addAll(contacts);
        contactAdapter.notifyDataSetChanged();
    }

}
