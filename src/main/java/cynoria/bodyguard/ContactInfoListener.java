/*
 * Dialog button handler bound to one Contact: pressing it asks the RescueCenterActivity to show
 * the confirm dialog for that contact, passing the activity's parent as the second argument.
 */
package cynoria.bodyguard;

import android.content.DialogInterface;

import cynoria.bodyguard.contacts.Contact;

final class ContactInfoListener implements DialogInterface.OnClickListener {
	final RescueCenterActivity activity;
	private final Contact item;
	
	ContactInfoListener(RescueCenterActivity activityRef, Contact itemRef){
		activity = activityRef;
		item = itemRef;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		activity.showContactConfirmDialog(item, activity.getParent());
	}

}
