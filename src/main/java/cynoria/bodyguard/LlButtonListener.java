/*
 * Gives a short vibration as feedback, then asks the activity to start the notifier with the mode
 * code "LL".
 */
package cynoria.bodyguard;

import android.view.View;

import cynoria.bodyguard.util.UiUtils;

final class LlButtonListener implements View.OnClickListener {
	final BodyGuardActivity activity;
	
	LlButtonListener(BodyGuardActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(View view) {
		UiUtils.vibrateShort(activity.getApplicationContext());
		activity.startNotificador("LL");
	}

}
