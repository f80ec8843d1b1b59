/*
 * Per-row button handler that keeps one contact and one dialog from construction and, on click,
 * hands both to the activity's showRemoveDialog.
 */
package cynoria.bodyguard;

import android.app.Dialog;
import android.view.View;

import cynoria.bodyguard.contacts.Contact;

final class RescueCenterItemButtonListener implements View.OnClickListener {
	final RescueCenterActivity activity;
	private final Contact item;
	private final Dialog dialog;
	
	RescueCenterItemButtonListener(RescueCenterActivity activityRef, Contact itemRef, Dialog dialogRef){
		activity = activityRef;
		item = itemRef;
		dialog = dialogRef;
	}
	
	@Override
	public final void onClick(View view) {
		activity.showRemoveDialog(item, dialog);
	}
	
}
