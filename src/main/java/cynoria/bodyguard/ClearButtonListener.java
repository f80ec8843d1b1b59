/*
 * On a click, asks the BodyGuardActivity to confirm deleting all contacts; nothing is deleted
 * here.
 */
package cynoria.bodyguard;

import android.view.View;

final class ClearButtonListener implements View.OnClickListener {
	final BodyGuardActivity activity;
	
	ClearButtonListener(BodyGuardActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(View view) {
		activity.confirmDeleteAll();
	}

}
