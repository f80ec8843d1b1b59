/*
 * Applies the phone choice dialog: checked phones are added for the chosen contact and unchecked
 * ones lose its note; with none checked, removing the contact is asked instead.
 */
package cynoria.bodyguard;

import android.content.DialogInterface;

final class PhoneDialogAcceptListener implements DialogInterface.OnClickListener {
	final BodyGuardActivity activity;
	
	PhoneDialogAcceptListener(BodyGuardActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// cont stays true only when nothing is checked
		boolean cont = true;
		for (int i = 0; i < activity.checkedPhones.length; i++) {
			if (activity.checkedPhones[i]) {
				cont = false;
				break;
			}
		}
		if (!cont) {
			// phones and checkedPhones are read by the same index, so they must be equally long;
			// the adapter is refreshed and saved once, after the loop.
			for (int i = 0; i < activity.checkedPhones.length; i++) {
				if (activity.checkedPhones[i]) {
					activity.addContact(activity.lookupKey, activity.contactName, activity.phones[i]);
				} else {
					BodyGuardActivity.contactAdapter.removeNoteFromContact(activity.lookupKey, activity.phones[i]);
				}
			}
			BodyGuardActivity.contactAdapter.notifyDataSetChanged();
			activity.saveContacts();
		} else {
			activity.confirmRemoveContact(activity.selectedContact);
		}
		// Removing managed dialog 0 in both branches makes its next showing be built again with
		// the new phones.
		activity.removeDialog(0);
	}

}
