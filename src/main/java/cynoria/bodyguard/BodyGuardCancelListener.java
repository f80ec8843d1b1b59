package cynoria.bodyguard;

import android.content.DialogInterface;

/**
 * Cancels the dialog it is attached to; the activity is not used.
 */
final class BodyGuardCancelListener implements DialogInterface.OnClickListener {
	final BodyGuardActivity activity;
	
	BodyGuardCancelListener(BodyGuardActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}

}
