/*
 * Dialog button that only cancels the dialog, leaving the contacts untouched.
 */
package cynoria.bodyguard;

import android.content.DialogInterface;

final class DeleteAllNoListener implements DialogInterface.OnClickListener {
	final BodyGuardActivity activity;
	
	DeleteAllNoListener(BodyGuardActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}

}
