package cynoria.bodyguard;

import android.view.View;

import cynoria.bodyguard.util.UiUtils;

/**
 * Vibrates, then switches the selection to the LL type.
 */
final class BodyGuardLlButtonListener implements View.OnClickListener {
	final BodyGuardActivity activity;
	
	BodyGuardLlButtonListener(BodyGuardActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(View view) {
		UiUtils.vibrate3(activity.getApplicationContext());
		activity.selectType("LL");
	}

}
