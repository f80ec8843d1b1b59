package cynoria.bodyguard;

import android.view.View;

/**
 * Runs the activity's main action when the view is clicked.
 */
final class BodyGuardActionListener implements View.OnClickListener {
	final BodyGuardActivity activity;
	
	BodyGuardActionListener(BodyGuardActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(View view) {
		activity.performAction();
	}

}
