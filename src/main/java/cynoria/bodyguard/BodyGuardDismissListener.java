package cynoria.bodyguard;

import android.content.DialogInterface;

/**
 * Removes dialog 0 so it is rebuilt on next show.
 */
final class BodyGuardDismissListener implements DialogInterface.OnClickListener {
	final BodyGuardActivity activity;
	
	BodyGuardDismissListener(BodyGuardActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		activity.removeDialog(0);
	}

}
