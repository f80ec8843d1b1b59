/*
 * Confirming calls toggleService on the RescueCenterActivity; the button id passed in is ignored.
 */
package cynoria.bodyguard;

import android.content.DialogInterface;

final class StartConfirmListener implements DialogInterface.OnClickListener {
	final RescueCenterActivity activity;
	
	StartConfirmListener(RescueCenterActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		activity.toggleService();
	}

}
