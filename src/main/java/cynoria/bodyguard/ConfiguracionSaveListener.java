package cynoria.bodyguard;

import android.view.View;
import android.widget.Toast;

/**
 * Saves and closes only for valid settings; otherwise a toast is shown and the screen stays.
 */
final class ConfiguracionSaveListener implements View.OnClickListener {
	final Configuracion activity;
	
	ConfiguracionSaveListener(Configuracion activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(View view) {
		if (activity.isValid()) {
			// Focus is cleared before saving, so the value being typed is committed first.
			activity.inputView.clearFocus();
			activity.saveSettings();
			activity.finish();
		} else {
			Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.invalidSettings), Toast.LENGTH_SHORT).show();
		}
	}
	
}
