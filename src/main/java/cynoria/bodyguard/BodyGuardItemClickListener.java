package cynoria.bodyguard;

import android.view.View;
import android.widget.AdapterView;

import cynoria.bodyguard.contacts.Contact;

/**
 * The add entry offers options only when contacts already exist; other entries open for editing.
 */
final class BodyGuardItemClickListener implements AdapterView.OnItemClickListener {
	final BodyGuardActivity activity;
	
	BodyGuardItemClickListener(BodyGuardActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		Contact item = (Contact) activity.items.get(position);
		if (item.isNew()) {
			// A size of one means only the add entry is present, so it goes straight to adding a
			// contact.
			if (activity.items.size() > 1) {
				BodyGuardActivity.showAddOptions(activity);
			} else {
				activity.addContact();
			}
		} else {
			activity.editContact(item);
		}
	}

}
