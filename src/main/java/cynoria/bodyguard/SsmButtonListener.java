/*
 * Gives a short vibration as feedback, then asks the activity to start the notifier with the mode
 * code "SSM".
 */
package cynoria.bodyguard;

import android.view.View;

import cynoria.bodyguard.util.UiUtils;

final class SsmButtonListener implements View.OnClickListener {
	final BodyGuardActivity activity;
	
	SsmButtonListener(BodyGuardActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(View view) {
		UiUtils.vibrateShort(activity.getApplicationContext());
		activity.startNotificador("SSM");
	}

}
