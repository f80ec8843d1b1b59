/*
 * Saves and closes the settings only when hasRequiredFields passes; otherwise the screen stays
 * open and a short invalid-settings toast is shown.
 */
package cynoria.bodyguard;

import android.view.View;
import android.widget.Toast;

final class SaveSettingsListener implements View.OnClickListener {
	final Configuracion activity;
	
	SaveSettingsListener(Configuracion activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(View view) {
		if (activity.hasRequiredFields()) {
			activity.alarmTimePicker.clearFocus();
			activity.saveSettings();
			activity.finish();
		} else {
			Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.invalidSettings), Toast.LENGTH_SHORT).show();
		}
	}
	
}
