/*
 * Stand-in for the Android contacts provider (authority "com.android.contacts",
 * android.provider.ContactsContract), which Robolectric does not have.
 * A stand-in written for this project, for tests only: it is not the real provider.
 *
 * It answers the queries the app makes:
 *   - ContactsContract.Contacts.CONTENT_URI (content://com.android.contacts/contacts), columns
 *     _id, lookup, display_name, has_phone_number (also content://com.android.contacts/contacts/#);
 *   - ContactsContract.CommonDataKinds.Phone.CONTENT_URI (content://com.android.contacts/data/phones),
 *     columns _id, contact_id, lookup, display_name, mimetype, data1 (= Phone.NUMBER),
 *     data2 (= Phone.TYPE), data3 (= Phone.LABEL) (also .../data/phones/#).
 * Projection, selection, selection args and sort order go straight to an in-memory SQLite
 * database, so selections like "has_phone_number = '1'" or "lookup = ?" and sort orders like
 * "display_name COLLATE LOCALIZED ASC" behave as SQLite makes them behave.
 *
 * Typical use in a Robolectric test:
 *   ContactsStandIn contacts = ContactsStandIn.install();   // registers the provider
 *   contacts.loadDataFile();                                // stubs/data/contacts.txt
 *   contacts.addContact("lk-x", "Xavier", "+34600000000");  // one more contact
 * Robolectric forgets registered providers between tests, so install in each test (@Before).
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

public class ContactsStandIn extends ContentProvider {

    public static final String AUTHORITY = "com.android.contacts";
    public static final Uri CONTACTS_URI = Uri.parse("content://" + AUTHORITY + "/contacts");
    public static final Uri PHONES_URI = Uri.parse("content://" + AUTHORITY + "/data/phones");

    /** Data file of the stand-in address book, relative to the stubs folder. */
    public static final String DATA_FILE = "data/contacts.txt";

    /** ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, the mimetype of phone rows. */
    static final String PHONE_MIMETYPE = "vnd.android.cursor.item/phone_v2";
    /** ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE. */
    static final int TYPE_MOBILE = 2;

    private static final int CONTACTS = 1;
    private static final int CONTACT_ID = 2;
    private static final int PHONES = 3;
    private static final int PHONE_ID = 4;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(AUTHORITY, "contacts/#", CONTACT_ID);
        MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(AUTHORITY, "data/phones/#", PHONE_ID);
    }

    private static final String[] CONTACT_COLUMNS = {"_id", "lookup", "display_name"};
    private static final String[] PHONE_COLUMNS = {"_id", "contact_id", "lookup", "data1", "data2", "data3"};

    private static ContactsStandIn lastInstalled;

    private SQLiteOpenHelper helper;

    // ------------------------------------------------------------------ installation and data

    /**
     * Registers a fresh, empty provider for "com.android.contacts" with Robolectric and returns it.
     * Call it in each test (Robolectric resets registered providers between tests).
     */
    public static ContactsStandIn install() {
        synchronized (ContactsStandIn.class) {
            // Close the database of the provider an earlier test installed, so it is not
            // reported as leaked when garbage collected.
            if (lastInstalled != null) {
                lastInstalled.shutdown();
            }
            lastInstalled = Robolectric.setupContentProvider(ContactsStandIn.class, AUTHORITY);
            return lastInstalled;
        }
    }

    /**
     * Same as {@link #install()}. The context is not needed (Robolectric registers the provider
     * for the whole test application); it is accepted so callers may pass theirs.
     */
    public static ContactsStandIn install(Context context) {
        return install();
    }

    /** Installs the provider and loads the stand-in address book (stubs/data/contacts.txt). */
    public static ContactsStandIn installWithData() {
        ContactsStandIn provider = install();
        provider.loadDataFile();
        return provider;
    }

    /** The stubs folder: system property "stubs.dir" (set by the build), else "stubs". */
    public static File stubsDir() {
        return new File(System.getProperty("stubs.dir", "stubs"));
    }

    /** The stand-in address book file, stubs/data/contacts.txt. */
    public static File dataFile() {
        return new File(stubsDir(), DATA_FILE);
    }

    /** Loads stubs/data/contacts.txt; returns the number of contacts added. */
    public int loadDataFile() {
        return loadDataFile(dataFile());
    }

    /**
     * Loads an address book file: one contact a line, "lookupKey|Display Name|phone1,phone2,...";
     * the phone field may be empty or missing; '#' lines and blank lines are skipped.
     * Returns the number of contacts added.
     */
    public int loadDataFile(File file) {
        int added = 0;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            int lineNo = 0;
            while ((line = reader.readLine()) != null) {
                lineNo++;
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                    continue;
                }
                String[] fields = trimmed.split("\\|", -1);
                if (fields.length < 2 || fields[0].trim().isEmpty()) {
                    throw new IllegalArgumentException(file + ":" + lineNo + ": expected lookupKey|Name|phones, got: " + line);
                }
                List<String> phones = new ArrayList<>();
                if (fields.length > 2) {
                    for (String phone : fields[2].split(",")) {
                        if (!phone.trim().isEmpty()) {
                            phones.add(phone.trim());
                        }
                    }
                }
                addContact(fields[0].trim(), fields[1].trim(), phones.toArray(new String[0]));
                added++;
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read contacts data file " + file.getAbsolutePath(), e);
        }
        return added;
    }

    /**
     * Adds one contact and its phones (each a Phone.TYPE_MOBILE row) through {@link #insert}.
     * Returns the contact's URI, content://com.android.contacts/contacts/ID.
     */
    public Uri addContact(String lookupKey, String displayName, String... phones) {
        ContentValues contact = new ContentValues();
        contact.put("lookup", lookupKey);
        contact.put("display_name", displayName);
        Uri uri = insert(CONTACTS_URI, contact);
        if (phones != null) {
            for (String number : phones) {
                addPhone(lookupKey, number);
            }
        }
        return uri;
    }

    /** Adds a phone (Phone.TYPE_MOBILE) to the contact with that lookup key; returns its URI. */
    public Uri addPhone(String lookupKey, String number) {
        ContentValues phone = new ContentValues();
        phone.put("lookup", lookupKey);
        phone.put("data1", number);
        return insert(PHONES_URI, phone);
    }

    /** Deletes every contact and phone. */
    public void clear() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("phones", null, null);
        db.delete("contacts", null, null);
        notifyChange(CONTACTS_URI);
    }

    // ------------------------------------------------------------------ ContentProvider

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory database, new for each provider instance.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "lookup TEXT NOT NULL UNIQUE, "
                        + "display_name TEXT, "
                        + "has_phone_number INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE phones ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "contact_id INTEGER NOT NULL REFERENCES contacts(_id), "
                        + "lookup TEXT NOT NULL, "
                        + "data1 TEXT, "
                        + "data2 INTEGER NOT NULL DEFAULT " + TYPE_MOBILE + ", "
                        + "data3 TEXT)");
                // What queries on data/phones see: phone rows joined with their contact's name.
                db.execSQL("CREATE VIEW phones_view AS SELECT "
                        + "p._id AS _id, p.contact_id AS contact_id, p.lookup AS lookup, "
                        + "c.display_name AS display_name, '" + PHONE_MIMETYPE + "' AS mimetype, "
                        + "p.data1 AS data1, p.data2 AS data2, p.data3 AS data3 "
                        + "FROM phones p JOIN contacts c ON p.contact_id = c._id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Closes the database (cursors still open keep working until they are closed). */
    @Override
    public void shutdown() {
        if (helper != null) {
            helper.close();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        switch (match(uri)) {
            case CONTACTS:
                table = "contacts";
                break;
            case CONTACT_ID:
                table = "contacts";
                selection = withId(uri, selection);
                break;
            case PHONES:
                table = "phones_view";
                break;
            case PHONE_ID:
                table = "phones_view";
                selection = withId(uri, selection);
                break;
            default:
                throw unknown(uri);
        }
        Cursor cursor = helper.getReadableDatabase()
                .query(table, projection, selection, selectionArgs, null, null, sortOrder);
        if (getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (match(uri)) {
            case CONTACTS:
                return "vnd.android.cursor.dir/contact";
            case CONTACT_ID:
                return "vnd.android.cursor.item/contact";
            case PHONES:
                return "vnd.android.cursor.dir/phone_v2";
            case PHONE_ID:
                return PHONE_MIMETYPE;
            default:
                return null;
        }
    }

    /**
     * Contacts: values "lookup" (generated when missing) and "display_name"; has_phone_number is
     * computed from the phones. Phones: value "data1" (the number, required) and "lookup" or
     * "contact_id" naming an existing contact; optional "data2" (type, default mobile) and
     * "data3" (label).
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues();
        long id;
        switch (match(uri)) {
            case CONTACTS: {
                copy(values, row, CONTACT_COLUMNS);
                row.remove("_id");
                boolean generatedKey = TextUtils.isEmpty(row.getAsString("lookup"));
                if (generatedKey) {
                    row.put("lookup", "standin-" + System.nanoTime());
                }
                id = db.insertOrThrow("contacts", null, row);
                if (generatedKey) {
                    ContentValues key = new ContentValues();
                    key.put("lookup", "standin-" + id);
                    db.update("contacts", key, "_id = ?", new String[] {String.valueOf(id)});
                }
                notifyChange(CONTACTS_URI);
                return ContentUris.withAppendedId(CONTACTS_URI, id);
            }
            case PHONES: {
                copy(values, row, PHONE_COLUMNS);
                row.remove("_id");
                if (row.getAsString("data1") == null) {
                    throw new IllegalArgumentException("a phone needs data1 (Phone.NUMBER)");
                }
                long contactId = resolveContact(db, row.getAsString("lookup"), row.getAsLong("contact_id"));
                row.put("contact_id", contactId);
                row.put("lookup", lookupOf(db, contactId));
                id = db.insertOrThrow("phones", null, row);
                refreshHasPhone(db);
                notifyChange(PHONES_URI);
                notifyChange(CONTACTS_URI);
                return ContentUris.withAppendedId(PHONES_URI, id);
            }
            default:
                throw unknown(uri);
        }
    }

    /** Deleting contacts deletes their phones too; has_phone_number follows the phones left. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (match(uri)) {
            case CONTACT_ID:
                selection = withId(uri, selection);
                // fall through
            case CONTACTS:
                db.execSQL("DELETE FROM phones WHERE contact_id IN (SELECT _id FROM contacts"
                        + (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection) + ")",
                        selectionArgs == null ? new Object[0] : selectionArgs);
                count = db.delete("contacts", selection, selectionArgs);
                break;
            case PHONE_ID:
                selection = withId(uri, selection);
                // fall through
            case PHONES:
                // Selections are written against phones_view columns; the ids select the rows.
                count = 0;
                for (String id : phoneIds(db, selection, selectionArgs)) {
                    count += db.delete("phones", "_id = ?", new String[] {id});
                }
                break;
            default:
                throw unknown(uri);
        }
        refreshHasPhone(db);
        notifyChange(CONTACTS_URI);
        notifyChange(PHONES_URI);
        return count;
    }

    /** Contacts: display_name (and lookup, carried to the phones). Phones: data1, data2, data3. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues();
        int count;
        switch (match(uri)) {
            case CONTACT_ID:
                selection = withId(uri, selection);
                // fall through
            case CONTACTS:
                copy(values, row, new String[] {"lookup", "display_name"});
                count = row.size() == 0 ? 0 : db.update("contacts", row, selection, selectionArgs);
                db.execSQL("UPDATE phones SET lookup = (SELECT c.lookup FROM contacts c WHERE c._id = phones.contact_id)");
                break;
            case PHONE_ID:
                selection = withId(uri, selection);
                // fall through
            case PHONES:
                copy(values, row, new String[] {"data1", "data2", "data3"});
                if (row.size() == 0) {
                    count = 0;
                    break;
                }
                count = 0;
                for (String id : phoneIds(db, selection, selectionArgs)) {
                    count += db.update("phones", row, "_id = ?", new String[] {id});
                }
                break;
            default:
                throw unknown(uri);
        }
        notifyChange(CONTACTS_URI);
        notifyChange(PHONES_URI);
        return count;
    }

    // ------------------------------------------------------------------ helpers

    private static int match(Uri uri) {
        return MATCHER.match(uri);
    }

    private static IllegalArgumentException unknown(Uri uri) {
        return new IllegalArgumentException("ContactsStandIn does not serve " + uri);
    }

    private static String withId(Uri uri, String selection) {
        String byId = "_id = " + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    private static void copy(ContentValues from, ContentValues to, String[] columns) {
        if (from == null) {
            return;
        }
        for (String column : columns) {
            if (from.containsKey(column)) {
                Object value = from.get(column);
                if (value == null) {
                    to.putNull(column);
                } else if (value instanceof Number) {
                    to.put(column, ((Number) value).longValue());
                } else {
                    to.put(column, value.toString());
                }
            }
        }
    }

    private static long resolveContact(SQLiteDatabase db, String lookup, Long contactId) {
        String sql = contactId != null ? "SELECT _id FROM contacts WHERE _id = ?" : "SELECT _id FROM contacts WHERE lookup = ?";
        String arg = contactId != null ? String.valueOf(contactId) : lookup;
        if (arg == null) {
            throw new IllegalArgumentException("a phone needs \"lookup\" or \"contact_id\" of an existing contact");
        }
        try (Cursor c = db.rawQuery(sql, new String[] {arg})) {
            if (!c.moveToFirst()) {
                throw new IllegalArgumentException("no contact with " + (contactId != null ? "_id " : "lookup ") + arg);
            }
            return c.getLong(0);
        }
    }

    private static String lookupOf(SQLiteDatabase db, long contactId) {
        try (Cursor c = db.rawQuery("SELECT lookup FROM contacts WHERE _id = ?", new String[] {String.valueOf(contactId)})) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private static void refreshHasPhone(SQLiteDatabase db) {
        db.execSQL("UPDATE contacts SET has_phone_number = "
                + "CASE WHEN EXISTS (SELECT 1 FROM phones p WHERE p.contact_id = contacts._id) THEN 1 ELSE 0 END");
    }

    private static List<String> phoneIds(SQLiteDatabase db, String selection, String[] selectionArgs) {
        List<String> ids = new ArrayList<>();
        try (Cursor c = db.query("phones_view", new String[] {"_id"}, selection, selectionArgs, null, null, null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids;
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
