/*
 * Handles a tap in the GestorContactos list. It reads that row's lookup key and label, gathers
 * every phone number stored under the key, and hands all three to returnResult.
 */
package cynoria.bodyguard;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;

final class ContactPickListener implements AdapterView.OnItemClickListener {
	
	final GestorContactos contactos;
	
	ContactPickListener(GestorContactos padre) {
		contactos = padre;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The shared contact cursor is moved to the tapped row; the code reads column 1 as the
        // lookup key and column 2 as the label.
        contactos.contactCursor.moveToPosition(position);
        String clave = contactos.contactCursor.getString(1);
        String contacto = contactos.contactCursor.getString(2);
        
        Cursor telefonos = contactos.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
		null, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?", new String[] { clave }, null);
		telefonos.moveToFirst();
		// The array has one slot per phone row. A contact with no numbers gives an empty array,
		// because the loop never runs.
		String[] phoneNumber = new String[telefonos.getCount()];
		for(int i = 0; i < telefonos.getCount(); i++) { //en lugar de añadir el contacto directamente, paso el teléfono al diálogo
			phoneNumber[i] = telefonos.getString(telefonos.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			telefonos.moveToNext();
		}
		telefonos.close();
		// Both cursors are closed before returnResult is called.
		contactos.contactCursor.close();
		contactos.returnResult(clave, contacto, phoneNumber);
    }
    

}
