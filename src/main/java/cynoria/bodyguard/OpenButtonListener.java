/*
 * On a click, asks the BodyGuardActivity to show its contacts dialog.
 */
package cynoria.bodyguard;

import android.view.View;

final class OpenButtonListener implements View.OnClickListener {
	final BodyGuardActivity activity;
	
	OpenButtonListener(BodyGuardActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(View view) {
		activity.showContactsDialog();
	}

}
