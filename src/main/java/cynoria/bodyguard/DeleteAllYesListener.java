package cynoria.bodyguard;

import android.content.DialogInterface;

/**
 * Removes every stored contact, keeping the trailing placeholder, and saves the empty list.
 */
final class DeleteAllYesListener implements DialogInterface.OnClickListener {
	final BodyGuardActivity activity;
	
	DeleteAllYesListener(BodyGuardActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// The last entry is the add placeholder. With only it present, the sublist is empty and
		// nothing is removed.
		activity.contacts.subList(0, activity.contacts.size() - 1).clear();
		BodyGuardActivity.contactAdapter.notifyDataSetChanged();
		// Saved after the refresh, so storage matches what the list shows.
		activity.saveContacts();
	}

}
