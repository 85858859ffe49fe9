package sytazo.whoscalling.bean;

import sytazo.whoscalling.R;
import sytazo.whoscalling.dao.UrlTemplateDao;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.UrlTemplate;
import sytazo.whoscalling.model.item.SpinnerItem;
import sytazo.whoscalling.model.item.UrlTemplateItem;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Preferences;
import sytazo.whoscalling.utils.Utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Singleton per application: one instance is shared, so the DAO and context it holds live as long
 * as the process.
 */
@EBean(scope = EBean.Scope.Singleton)
public class UrlTemplateService extends ParentService {
	
	@Bean
	public UrlTemplateDao urlTemplateDao;

	public UrlTemplateService(Context context) {
		super(context);
	}

	/**
	 * Returns one item per stored template, plus a trailing item whose URL is the localized "new
	 * template" string and has no stored id; with no templates the list holds only that item.
	 */
	public List<SpinnerItem> getSpinnerItems(Contact contact) {
		List<SpinnerItem> spinnerItems = new ArrayList<SpinnerItem>();
		List<UrlTemplate> urlTemplates = urlTemplateDao.findAll();
		for (UrlTemplate urlTemplate : urlTemplates) {
			UrlTemplateItem urlTemplateItem = new UrlTemplateItem(context);
			urlTemplateItem.setUrlTemplate(urlTemplate);
			urlTemplateItem.setContact(contact);
			spinnerItems.add(urlTemplateItem);
		}
		UrlTemplateItem urlTemplateItem = new UrlTemplateItem(context);
		UrlTemplate urlTemplate = new UrlTemplate();
		String newUrlTemplate = context.getString(R.string.new_url_template);
		urlTemplate.setUrl(newUrlTemplate);
		urlTemplateItem.setUrlTemplate(urlTemplate);
		urlTemplateItem.setContact(contact);
		spinnerItems.add(urlTemplateItem);
		return spinnerItems;
	}
	
	/**
	 * Falls back to a Google search URL when the saved template id has no row or its URL is empty;
	 * every "#PHONE" occurrence of either is replaced, by nothing for a contact without a number,
	 * and a template without it is returned unchanged.
	 */
	public String getUrl(String phone) {
		String url = Constants.DEFAULT_URL;
		// Defaults to id 1 when no template has been chosen yet.
		long id = Preferences.get(context, Constants.TEMPLATE_ID, 1L);
		UrlTemplate urlTemplate = urlTemplateDao.findById(id);
		if (urlTemplate != null) {
			String templateUrl = urlTemplate.getUrl();
			if (Utils.isNotEmpty(templateUrl)) {
				url = templateUrl;
			}
		}
		return url.replace(Constants.PHONE_VARIABLE, phone == null ? "" : phone);
	}

}
