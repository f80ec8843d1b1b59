/*
 * Removes the activity's selectedContact from the shared adapter, then saves the contacts so the
 * removal persists.
 */
package cynoria.bodyguard;

import android.content.DialogInterface;

final class RemoveContactYesListener implements DialogInterface.OnClickListener {
	final BodyGuardActivity activity;
	
	RemoveContactYesListener(BodyGuardActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		BodyGuardActivity.contactAdapter.remove(activity.selectedContact);
		activity.saveContacts();
	}

}
