/*
 * Contact picker that lists the phone's contacts with a phone number, sorted by display name, and
 * hands the chosen one back to its caller. ContactPickListener receives this activity for item
 * taps, and returnResult returns the lookup key, name and phones as RESULT_OK and then finishes.
 */
package cynoria.bodyguard;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class GestorContactos extends Activity {
    
	private ListView contactList;
	Cursor contactCursor;
    
	/**
	 * The extra keys lookupKey, contacto and telefonos must match what
	 * BodyGuardActivity.onActivityResult reads.
	 */
	protected final void returnResult(String lookupKey, String contactName, String[] phones) {
		Intent intent = new Intent();
		intent.putExtra("lookupKey", lookupKey);
		intent.putExtra("contacto", contactName);
		intent.putExtra("telefonos", phones);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}
	
	/** Handles the first show of the form */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gestion_contactos);
        contactList = (ListView) findViewById(R.id.contact_list);
        // Only contacts flagged with a phone number are returned; managedQuery ties the cursor to
        // this activity's lifecycle.
        contactCursor = managedQuery(
    			Contacts.CONTENT_URI,
                new String[] {Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER},
                Contacts.HAS_PHONE_NUMBER + " = '1'",
                null,
                Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC"
        );
        String[] from = new String[]{Contacts.DISPLAY_NAME};
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.filagestioncontactos,
        		contactCursor, from, new int[]{R.id.listTitle});

        contactList.setAdapter(adapter);
        // Typing filters the list by text.
        contactList.setTextFilterEnabled(true);
        
        contactList.setOnItemClickListener(new ContactPickListener(this));
        
    }
}
