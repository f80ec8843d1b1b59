/*
 * Cancel button of the phone choice dialog: removes managed dialog 0, so its next showing is built
 * again rather than reused.
 */
package cynoria.bodyguard;

import android.content.DialogInterface;

final class PhoneDialogCancelListener implements DialogInterface.OnClickListener {
	final BodyGuardActivity activity;
	
	PhoneDialogCancelListener(BodyGuardActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		activity.removeDialog(0);
	}

}
