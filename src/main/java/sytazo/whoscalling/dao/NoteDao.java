/*
 * Queries notes, which serve both as free-text notes and as rated labels. It provides a contact's
 * average rating, a contact's newest notes or labels up to a limit, the contact-free label list,
 * and all labels matching a given label. The list queries return null on a SQLException.
 */
package sytazo.whoscalling.dao;

import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Note;
import sytazo.whoscalling.model.RatingResult;

import android.content.Context;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class NoteDao extends OrmLiteDao<Note> {

	protected NoteDao(Context context) {
		super(Note.class, context);
	}

	/**
	 * Only ratings of 3 or less are counted, and the average uses integer division. For example,
	 * ratings 3, 2 and 2 give 7 / 3 = 2. When the sum is 0, such as with no notes, the result
	 * keeps its defaults and no division by zero happens.
	 */
	public RatingResult getAverageRating(Contact contact) {
		RatingResult result = new RatingResult();
		try {
			List<Note> notes = dao.queryBuilder().where().eq("contact_id", contact).query();
			int sum = 0;
			int size = 0;
			for (Note note : notes) {
				int rating = note.getRating();
				if (rating <= 3) {
					sum = sum + rating;
					size++;
				}

			}

			if (sum > 0) {
				result.setSize(size);
				result.setRating(sum / size);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Newest first by created, at most limit rows of TYPE_NOTE for the contact.
	 */
	public List<Note> findContactNotes(Contact contact, long limit) {
		List<Note> notes = null;
		try {
			notes = dao.queryBuilder().limit(limit).orderBy("created", false).where().eq("contact_id", contact).and()
					.eq("type", Note.TYPE_NOTE).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return notes;
	}

	/**
	 * Same as findContactNotes but returns TYPE_LABEL rows.
	 */
	public List<Note> findContactLabels(Contact contact, long limit) {
		List<Note> notes = null;
		try {
			notes = dao.queryBuilder().limit(limit).orderBy("created", false).where().eq("contact_id", contact).and()
					.eq("type", Note.TYPE_LABEL).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return notes;
	}

	/**
	 * Labels with no contact form the master label list, for example the defaults seeded by
	 * DaoHelper.
	 */
	public List<Note> findLabels() {
		List<Note> notes = null;
		try {
			notes = dao.queryBuilder().orderBy("created", false).where().isNull("contact_id").and()
					.eq("type", Note.TYPE_LABEL).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return notes;
	}

	/**
	 * Matches on type, rating and text, so it returns every copy of the label, including the given
	 * one and those attached to contacts.
	 */
	public List<Note> findLabelsByMainLabel(Note label) {
		List<Note> notes = null;
		try {
			notes = dao.queryBuilder().where().eq("type", Note.TYPE_LABEL).and().eq("rating", label.getRating()).and()
					.eq("text", label.getText()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return notes;
	}

}
