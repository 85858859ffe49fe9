/*
 * Shows one URL template as a spinner entry, with the phone placeholder replaced by the current
 * contact's number. Both view methods read urlTemplate without a null check, so setUrlTemplate
 * must be called before the spinner asks for a view; the contact is optional. The drop-down row
 * has a delete button, which is hidden for protected templates. For other templates it sends a
 * REMOVE_TEMPLATE event carrying the template through the app instance.
 */
package sytazo.whoscalling.model.item;

import sytazo.whoscalling.R;
import sytazo.whoscalling.app.WhosCallingApp;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Event;
import sytazo.whoscalling.model.UrlTemplate;
import sytazo.whoscalling.utils.Constants;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

public class UrlTemplateItem extends SpinnerItem {

    private UrlTemplate urlTemplate;

    private Contact contact;

    public UrlTemplateItem(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {

        // A new view is inflated on every call; convertView is not reused.
        View view = layoutInflater.inflate(R.layout.url_template_item, null);

        String phone = null;
        if (contact != null) {
            phone = contact.getPhone();
        }

        TextView textView = (TextView) view.findViewById(R.id.text);
        String url = urlTemplate.getUrl();
        // With no contact or no phone the placeholder becomes empty text, so a template ending in
        // the variable shows only the text before it.
        url = url.replace(Constants.PHONE_VARIABLE, phone == null ? "" : phone);
        textView.setText(url);
        return view;
    }

    @Override
    public View getDropDownView(View convertView, ViewGroup parent) {
        String phone = null;
        if (contact != null) {
            phone = contact.getPhone();
        }
        View view = layoutInflater.inflate(R.layout.url_template_item_drop,
                null);
        TextView textView = (TextView) view.findViewById(R.id.text);
        String url = urlTemplate.getUrl();
        url = url.replace(Constants.PHONE_VARIABLE, phone == null ? "" : phone);

        ImageButton deleteView = (ImageButton) view.findViewById(R.id.delete);
        // Protected templates get no delete action at all: the button is removed from layout and
        // no listener is set.
        if (urlTemplate.isProtected()) {
            deleteView.setVisibility(View.GONE);
        } else {
            deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Event event = new Event(Constants.REMOVE_TEMPLATE);
                    event.setValue(urlTemplate);
                    WhosCallingApp.getInstance().sendEvent(event);
                }
            });
        }

        // Keeps the button from taking focus away from the drop-down row.
        deleteView.setFocusable(false);
        textView.setText(url);
        return view;
    }

    public UrlTemplate getUrlTemplate() {
        return urlTemplate;
    }

    public void setUrlTemplate(UrlTemplate urlTemplate) {
        this.urlTemplate = urlTemplate;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

}
