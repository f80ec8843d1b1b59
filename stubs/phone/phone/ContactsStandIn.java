package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;

/**
 * Stand-in, written for this project, for the phone's contacts provider (authority
 * "com.android.contacts"), which Robolectric does not have. Two SQLite tables answer the queries
 * the app makes: Contacts.CONTENT_URI (content://com.android.contacts/contacts: _id, lookup,
 * display_name, has_phone_number) and Phone.CONTENT_URI (content://com.android.contacts/data/phones:
 * _id, lookup, data1 = the number). Projection, selection, arguments and sort order go straight to
 * SQLite. The phone fills it from stubs/data/contacts.txt, as its address book.
 */
public final class ContactsStandIn extends ContentProvider {

	private SQLiteDatabase db;

	/** Registers a new, empty provider for this test. */
	public static ContactsStandIn install() {
		return Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
	}

	/** Adds the contacts of stubs/data/contacts.txt: one a line, "lookupKey|Name|phone1,phone2". */
	public ContactsStandIn loadDataFile() {
		File file = new File(System.getProperty("stubs.dir", "stubs"), "data/contacts.txt");
		try {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				if (line.isBlank() || line.startsWith("#"))
					continue;
				String[] fields = line.split("\\|", -1);
				addContact(fields[0], fields[1], fields[2].isEmpty() ? new String[0] : fields[2].split(","));
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + file, e);
		}
		return this;
	}

	/** Adds one contact with its phones, as the address book's owner would. */
	public void addContact(String lookupKey, String name, String... phones) {
		ContentValues contact = new ContentValues();
		contact.put("lookup", lookupKey);
		contact.put("display_name", name);
		insert(Uri.parse("content://com.android.contacts/contacts"), contact);
		for (String phone : phones) {
			ContentValues row = new ContentValues();
			row.put("lookup", lookupKey);
			row.put("data1", phone);
			insert(Uri.parse("content://com.android.contacts/data/phones"), row);
		}
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT, display_name TEXT,"
				+ " has_phone_number INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT, data1 TEXT)");
		return true;
	}

	private static String table(Uri uri) {
		switch (uri.getPath()) {
		case "/contacts":
			return "contacts";
		case "/data/phones":
			return "phones";
		default:
			throw new IllegalArgumentException("no such contacts table: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), null, values);
		if ("phones".equals(table(uri)))
			db.execSQL("UPDATE contacts SET has_phone_number = 1 WHERE lookup = ?", new Object[] { values.getAsString("lookup") });
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// This gives null for every uri, unlike the Android contacts provider, which returns a
		// MIME type for its contact and phone uris.
		return null;
	}
}
