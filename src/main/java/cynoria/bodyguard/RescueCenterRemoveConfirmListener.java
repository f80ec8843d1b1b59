/*
 * Confirms deletion of the activity's selected contact: removes it from the shared adapter, saves
 * the items, then closes a dialog.
 */
package cynoria.bodyguard;

import android.app.Dialog;
import android.content.DialogInterface;

final class RescueCenterRemoveConfirmListener implements DialogInterface.OnClickListener {
	final RescueCenterActivity activity;
	private final Dialog dialog;
	
	RescueCenterRemoveConfirmListener(RescueCenterActivity activityRef, Dialog dialogRef){
		activity = activityRef;
		dialog = dialogRef;
	}
	
	@Override
	public final void onClick(DialogInterface dialogAux, int id) {
		RescueCenterActivity.adapter.remove(activity.itemSeleccionado);
		activity.saveItems();
		// This is the dialog passed in at construction, not dialogAux, the confirmation dialog
		// whose button fired.
		dialog.dismiss();
	}

}
