/*
 * Dialog button handler that cancels the dialog it is attached to, for any button id.
 */
package cynoria.bodyguard;

import android.content.DialogInterface;

final class RescueCenterCancelListener implements DialogInterface.OnClickListener {
	final RescueCenterActivity activity;
	
	RescueCenterCancelListener(RescueCenterActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}

}
