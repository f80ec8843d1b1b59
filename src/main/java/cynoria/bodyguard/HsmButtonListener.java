/*
 * Gives a short vibration as feedback, then asks the activity to start the notifier with the mode
 * code "HSM".
 */
package cynoria.bodyguard;

import android.view.View;

import cynoria.bodyguard.util.UiUtils;

final class HsmButtonListener implements View.OnClickListener {
	final BodyGuardActivity activity;
	
	HsmButtonListener(BodyGuardActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(View view) {
		UiUtils.vibrateShort(activity.getApplicationContext());
		activity.startNotificador("HSM");
	}

}
