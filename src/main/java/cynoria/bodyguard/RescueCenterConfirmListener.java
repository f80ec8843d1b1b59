package cynoria.bodyguard;

import android.content.DialogInterface;

/**
 * Starts the rescue once the user confirms the dialog.
 */
final class RescueCenterConfirmListener implements DialogInterface.OnClickListener {
	final RescueCenterActivity activity;
	
	RescueCenterConfirmListener(RescueCenterActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		RescueCenterActivity.startRescue(activity);
	}

}
