/*
 * Answers media-store URIs from one in-memory SQLite table; a numeric last path segment narrows
 * queries, updates and deletes to that row id.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;

/**
 * Stand-in, written for this project, for the phone's media store (authority "media"): one SQLite
 * table of media files for every volume, as a phone answers it. Robolectric's own fake refuses to
 * delete when no row matches, where a phone deletes nothing and answers 0.
 */
public final class MediaStoreStandIn extends ContentProvider {

	private SQLiteDatabase db;

	static void install() {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, _display_name TEXT,"
				+ " mime_type TEXT, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER)");
		return true;
	}

	private static String byId(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		if (last == null || !last.matches("\\d+"))
			return selection;
		String id = "_id = " + last;
		return selection == null ? id : "(" + selection + ") AND " + id;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("files", projection, byId(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("files", null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("files", byId(uri, selection), selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("files", values, byId(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		try (Cursor c = query(uri, new String[] { "mime_type" }, null, null, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		try (Cursor c = query(uri, new String[] { "_data" }, null, null, null)) {
			if (!c.moveToFirst())
				throw new FileNotFoundException(uri.toString());
			// The mode argument is ignored and the file always opens read-only, unlike a phone's
			// media store, which honours write modes.
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}
}
