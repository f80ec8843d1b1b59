/*
 * Gives a short vibration as feedback, then asks the activity to start the notifier with the mode
 * code "HRM".
 */
package cynoria.bodyguard;

import android.view.View;

import cynoria.bodyguard.util.UiUtils;

final class HrmButtonListener implements View.OnClickListener {
	final BodyGuardActivity activity;
	
	HrmButtonListener(BodyGuardActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(View view) {
		UiUtils.vibrateShort(activity.getApplicationContext());
		activity.startNotificador("HRM");
	}

}
