/*
 * Dialog button handler bound to one Contact when it is built; pressing it calls refreshSms on
 * that contact, passing the RescueCenterActivity.
 */
package cynoria.bodyguard;

import android.content.DialogInterface;

import cynoria.bodyguard.contacts.Contact;

final class ContactConfirmListener implements DialogInterface.OnClickListener {
	final RescueCenterActivity activity;
	private final Contact item;
	
	ContactConfirmListener(RescueCenterActivity activityRef, Contact itemRef){
		activity = activityRef;
		item = itemRef;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		item.refreshSms(activity);
	}

}
