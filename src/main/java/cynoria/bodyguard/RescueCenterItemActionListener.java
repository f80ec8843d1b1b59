package cynoria.bodyguard;

import android.content.DialogInterface;

import cynoria.bodyguard.contacts.Contact;

/**
 * Removes the bound contact, passing the activity's parent as the extra argument.
 */
final class RescueCenterItemActionListener implements DialogInterface.OnClickListener {
	final RescueCenterActivity activity;
	private final Contact item;
	
	RescueCenterItemActionListener(RescueCenterActivity activityRef, Contact itemRef){
		activity = activityRef;
		item = itemRef;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		RescueCenterActivity.removeItem(activity, item, activity.getParent());
	}

}
