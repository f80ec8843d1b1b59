package cynoria.bodyguard;

import android.view.View;

/**
 * Opens the type list when the view is clicked.
 */
final class BodyGuardOpenListener implements View.OnClickListener {
	final BodyGuardActivity activity;
	
	BodyGuardOpenListener(BodyGuardActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(View view) {
		activity.showTypeList();
	}

}
