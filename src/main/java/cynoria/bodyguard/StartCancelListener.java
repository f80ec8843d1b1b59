/*
 * Dialog button that only cancels the dialog; the stored RescueCenterActivity reference is never
 * read here.
 */
package cynoria.bodyguard;

import android.content.DialogInterface;

final class StartCancelListener implements DialogInterface.OnClickListener {
	final RescueCenterActivity activity;
	
	StartCancelListener(RescueCenterActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}

}
