/*
 * Finds the contacts with the most note links. A raw SQL count picks up to ten contacts, each row
 * is loaded back through its id, and each resulting contact is flagged as most frequent. Errors
 * are printed and give a partial or empty list.
 */
package sytazo.whoscalling.dao;

import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.NoteContact;
import sytazo.whoscalling.utils.Utils;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class NoteContactDao extends OrmLiteDao<NoteContact> {

	protected NoteContactDao(Context context) {
		super(NoteContact.class, context);
	}

	public List<Contact> findMostFrequentUsers() {
		List<Contact> result = new ArrayList<Contact>();
		try {
			// Groups NoteContact_v2 by contact_id and orders by count descending, limited to 10.
			// For example, counts of 5 for A and 2 for B give A then B. The id column yields one
			// row id from each group, which is used only to reach that contact.
			GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT id , count(contact_id) as users FROM  NoteContact_v2 group by contact_id having users>0 order by users desc limit 10");
			for (String[] rowResult : rawResults) {
				String noteContactId = rowResult[0];
				String noteCount = rowResult[1];
				// Rows whose id or count fails isNotEmpty are skipped, as are ids with no stored
				// row or no contact.
				if (Utils.isNotEmpty(noteContactId) && Utils.isNotEmpty(noteCount)) {
					NoteContact noteContact = findById(Long.valueOf(noteContactId));
					if(noteContact!=null){
						Contact user = noteContact.getContact();
						if(user!=null){
							user.setMostFrequent(true);
							result.add(user);
						}
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

}
