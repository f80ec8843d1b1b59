package cynoria.bodyguard;

import android.view.View;

/**
 * Shows the information dialog, whose accept button opens the contact manager.
 */
final class ActionButtonListener implements View.OnClickListener {
	final BodyGuardActivity activity;
	
	ActionButtonListener(BodyGuardActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(View view) {
		// Same call the contact list makes when the add entry is tapped while contacts exist.
		activity.showInfoDialog();
	}

}
