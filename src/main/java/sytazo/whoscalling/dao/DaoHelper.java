/*
 * Opens the app's SQLite database through ORMLite as a single shared helper and decides what
 * happens on first install and on upgrade. On create it drops and recreates all ten entity tables.
 * It then saves the "all users" group, six default labels and one default URL template, and starts
 * a background thread that imports contacts and the call log and finally broadcasts a refresh. On
 * upgrade to 110 it either adds only the URL template table or recreates missing tables and
 * re-runs the import with the old-schema transform. The DAO getters lazily build one DAO of each
 * kind per helper, each given the stored context.
 */
package sytazo.whoscalling.dao;

import sytazo.whoscalling.R;
import sytazo.whoscalling.bean.CallLogService;
import sytazo.whoscalling.bean.ContactService;
import sytazo.whoscalling.model.Call;
import sytazo.whoscalling.model.Contact;
import sytazo.whoscalling.model.Group;
import sytazo.whoscalling.model.GroupContact;
import sytazo.whoscalling.model.Note;
import sytazo.whoscalling.model.NoteContact;
import sytazo.whoscalling.model.NoteGroup;
import sytazo.whoscalling.model.PurchaseItem;
import sytazo.whoscalling.model.Task;
import sytazo.whoscalling.model.UrlTemplate;
import sytazo.whoscalling.ui.ParentActivity;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DaoHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = DaoHelper.class.getSimpleName();
	public static final String DATABASE_NAME = "zeroffice.db";
	// any time you make changes to your database objects, you may have to
	// increase the database version
	private static final int DATABASE_VERSION = 110;

	/**
	 * Created on the first getInstance call and returned unchanged afterwards, so the context
	 * passed by that first caller is the one kept for the helper's life.
	 */
	private static DaoHelper singleton;

	public static DaoHelper getInstance(Context context) {
		if (singleton == null) {
			singleton = new DaoHelper(context);
		}
		return singleton;
	}

	private final Context context;

	private CallDao callDao;
	private ContactDao contactDao;
	private NoteDao noteDao;
	private GroupDao groupDao;
	private GroupContactDao groupContactDao;
	private TaskDao taskDao;
	private UrlTemplateDao urlTemplateDao;

	private DaoHelper(Context context) {
		// The null argument leaves SQLite's default cursor factory in use.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connection) {
		// Tables are dropped before creation so that create starts from empty tables. A
		// SQLException is only printed, which leaves whatever was created up to that point.
		try {
			dropTables(connection);
			createDatabase(db, connection);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tables must exist first because the later steps save the group, note and URL template rows
	 * into them.
	 */
	private void createDatabase(final SQLiteDatabase database, final ConnectionSource connection) throws SQLException {
		createTables(connection);
		initDatabase(database, 0);
		createDefaultLabels();
		createDefaultUrlTemplate();
	}

	private void createDefaultUrlTemplate() {
		UrlTemplate template = new UrlTemplate();
		template.setUrl(Constants.DEFAULT_URL);
		template.setType("protected");
		getUrlTemplateDao().save(template);
	}

	/**
	 * The import runs on a new thread while the "all users" group is saved on the calling thread,
	 * so the two run at the same time. A newVersion of 0 marks a fresh install.
	 */
	private void initDatabase(final SQLiteDatabase database, final int newVersion) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				ContactService contactService = new ContactService(context);
				contactService.setContactDao(getContactDao());
				CallLogService callLogService = new CallLogService(context);
				callLogService.setCallDao(getCallDao());
				callLogService.setContactDao(getContactDao());
				// Contacts are imported before the call log, and the call log service shares the
				// same ContactDao instance.
				contactService.init();
				callLogService.init();

				// Only an upgrade from the old schema, which passes the current version, transforms
				// data through OldDaoHelper; a fresh install passes 0.
				if (newVersion == DATABASE_VERSION) {
					OldDaoHelper oldDaoHelper = new OldDaoHelper(context);
					oldDaoHelper.transformDatabase(database);
				}
				
				// After the import, a local ACTION_CONTACT_REFRESH broadcast and
				// Utils.refreshCalls let listeners reload.
				refreshContacts();
				Utils.refreshCalls(context);
			}
		});

		t.start();
		// GroupDao.findShareGroups looks this group up by TYPE_ALL and places it first in its
		// list.
		Group group = new Group();
		group.setType(Group.TYPE_ALL);
		group.setName(context.getString(R.string.all_users));
		getGroupDao().save(group);
	}

	private void createDefaultLabels() {
		// Seeds six public labels: ratings 3 for annoying and telemarketing, 2 for family, friends
		// and office, and 1 for helpful.
		Note annoying = new Note(context.getString(R.string.annoying));
		annoying.setRating(3);
		annoying.setState(Note.STATE_PUBLIC);
		getNoteDao().save(annoying);

		Note telemarketing = new Note(context.getString(R.string.telemarketing));
		telemarketing.setRating(3);
		telemarketing.setState(Note.STATE_PUBLIC);
		getNoteDao().save(telemarketing);

		Note family = new Note(context.getString(R.string.family));
		family.setRating(2);
		family.setState(Note.STATE_PUBLIC);
		getNoteDao().save(family);

		Note friend = new Note(context.getString(R.string.friends));
		friend.setRating(2);
		friend.setState(Note.STATE_PUBLIC);
		getNoteDao().save(friend);

		Note office = new Note(context.getString(R.string.office));
		office.setRating(2);
		office.setState(Note.STATE_PUBLIC);
		getNoteDao().save(office);

		Note helpful = new Note(context.getString(R.string.helpful));
		helpful.setRating(1);
		helpful.setState(Note.STATE_PUBLIC);
		getNoteDao().save(helpful);
	}

	private void refreshContacts() {
		Intent contact = new Intent(Constants.ACTION_CONTACT_REFRESH);
		LocalBroadcastManager.getInstance(context).sendBroadcast(contact);
	}

	private void createTables(ConnectionSource connection) throws SQLException {
		// Because these calls only create missing tables, re-running this on upgrade keeps the
		// existing tables and their rows.
		TableUtils.createTableIfNotExists(connection, Contact.class);
		TableUtils.createTableIfNotExists(connection, Call.class);
		TableUtils.createTableIfNotExists(connection, Note.class);
		TableUtils.createTableIfNotExists(connection, Group.class);
		TableUtils.createTableIfNotExists(connection, GroupContact.class);
		TableUtils.createTableIfNotExists(connection, NoteContact.class);
		TableUtils.createTableIfNotExists(connection, NoteGroup.class);
		TableUtils.createTableIfNotExists(connection, Task.class);
		TableUtils.createTableIfNotExists(connection, PurchaseItem.class);
		TableUtils.createTableIfNotExists(connection, UrlTemplate.class);
	}

	private void dropTables(ConnectionSource connection) throws SQLException {
		// The true flag makes a missing table be ignored instead of raising an error.
		TableUtils.dropTable(connection, Contact.class, true);
		TableUtils.dropTable(connection, Call.class, true);
		TableUtils.dropTable(connection, Note.class, true);
		TableUtils.dropTable(connection, Group.class, true);
		TableUtils.dropTable(connection, GroupContact.class, true);
		TableUtils.dropTable(connection, NoteContact.class, true);
		TableUtils.dropTable(connection, NoteGroup.class, true);
		TableUtils.dropTable(connection, Task.class, true);
		TableUtils.dropTable(connection, PurchaseItem.class, true);
		TableUtils.dropTable(connection, UrlTemplate.class, true);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Any newVersion other than 110 leaves the database untouched.
		Log.d(TAG, "onUpgrade");

		try {
			// From 109, only the URL template table and its default row are added, and existing
			// data is kept. Any other old version gets every missing table created and a full
			// re-import; tables that already exist are kept.
			if (newVersion == 110) {
				if (oldVersion == 109) {
					// createTable fails if the table already exists. The SQLException is then
					// printed and the default template is not saved.
					TableUtils.createTable(connectionSource, UrlTemplate.class);
					createDefaultUrlTemplate();
				} else {
					createTables(connectionSource);
					initDatabase(database, newVersion);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each getter builds its DAO on first use and returns the same object afterwards.
	 */
	public ContactDao getContactDao() {
		if (contactDao == null) {
			contactDao = new ContactDao(context);
		}

		return contactDao;
	}

	public CallDao getCallDao() {
		if (callDao == null) {
			callDao = new CallDao(context);
		}

		return callDao;
	}

	public NoteDao getNoteDao() {
		if (noteDao == null) {
			noteDao = new NoteDao(context);
		}

		return noteDao;
	}

	public GroupDao getGroupDao() {
		if (groupDao == null) {
			groupDao = new GroupDao(context);
		}

		return groupDao;
	}

	public GroupContactDao getGroupContactDao() {
		if (groupContactDao == null) {
			groupContactDao = new GroupContactDao(context);
		}

		return groupContactDao;
	}

	public TaskDao getTaskDao() {
		if (taskDao == null) {
			taskDao = new TaskDao(context);
		}

		return taskDao;
	}

	protected void startProgress() {
		// Sent through LocalBroadcastManager, so only receivers inside this app see the start and
		// stop progress intents.
		LocalBroadcastManager.getInstance(context).sendBroadcast(ParentActivity.START_PROGRESS_INTENT);
	}

	protected void stopProgress() {
		LocalBroadcastManager.getInstance(context).sendBroadcast(ParentActivity.STOP_PROGRESS_INTENT);
	}

	public UrlTemplateDao getUrlTemplateDao() {
		if (urlTemplateDao == null) {
			urlTemplateDao = new UrlTemplateDao(context);
		}

		return urlTemplateDao;
	}

}
