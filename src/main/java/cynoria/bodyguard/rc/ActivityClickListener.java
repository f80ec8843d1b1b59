/*
 * Closes the boot notice: the OK button dismisses the dialog and then finishes the
 * BootDialogActivity that created this listener.
 */
package cynoria.bodyguard.rc;

import android.content.DialogInterface;

final class ActivityClickListener implements DialogInterface.OnClickListener { 
	final BootDialogActivity activity;
	
	ActivityClickListener(BootDialogActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {		
		dialog.dismiss();
		activity.finish();
	}
}
