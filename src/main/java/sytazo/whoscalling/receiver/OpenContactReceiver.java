/*
 * Opens the detail screen of a contact named in a broadcast. The metadata extra is a JSON string,
 * and its contact id is looked up with ContactDao. The found contact is passed to
 * ContactDetailActivity_ under Contact.TAG. Missing extras, empty metadata, a null id or an
 * unknown contact each end the call with nothing started.
 */
package sytazo.whoscalling.receiver;

import sytazo.whoscalling.dao.ContactDao;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Metadata;
import sytazo.whoscalling.ui.ContactDetailActivity_;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;

@EReceiver
public class OpenContactReceiver extends BroadcastReceiver {

    @Bean
    public ContactDao contactDao;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String metadataStr = extras.getString(Constants.EXTRA_METADATA);
            if (Utils.isNotEmpty(metadataStr)) {
                Metadata metadata = Metadata.fromJson(metadataStr);
                Long contactId = metadata.getContactId();
                if (contactId != null) {
                    Contact contact = contactDao.findById(contactId);
                    if (contact != null) {

                        Intent intentContact = new Intent(context, ContactDetailActivity_.class);
                        intentContact.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // NEW_TASK is required because a receiver's context is not an activity.
                        // CLEAR_TOP clears any activities above an existing detail screen in the
                        // task.
                        intentContact.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentContact.putExtra(Contact.TAG, contact);
                        context.startActivity(intentContact);
                    }
                }
            }
        }
    }
}
