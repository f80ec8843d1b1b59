/*
 * Routes a tap on the contact list by the Contact at the same position in the activity's contacts
 * list.
 */
package cynoria.bodyguard;

import android.view.View;
import android.widget.AdapterView;

import cynoria.bodyguard.contacts.Contact;

final class ContactListItemListener implements AdapterView.OnItemClickListener {
	final BodyGuardActivity activity;
	
	ContactListItemListener(BodyGuardActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		Contact item = (Contact) activity.contacts.get(position);
		// A new entry opens the info dialog when the list holds more than one item, or goes
		// straight to adding; others open their dialog.
		if (item.isNew()) {
			if (activity.contacts.size() > 1) {
				activity.showInfoDialog();
			} else {
				activity.addContact();
			}
		} else {
			activity.showContactDialog(item);
		}
	}

}
