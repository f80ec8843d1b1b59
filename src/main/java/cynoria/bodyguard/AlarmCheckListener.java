/*
 * Keeps the alarm time picker enabled only while the watched toggle is checked, following every
 * change of its state.
 */
package cynoria.bodyguard;

import android.widget.CompoundButton;

final class AlarmCheckListener implements CompoundButton.OnCheckedChangeListener {
	final Configuracion activity;
	
	AlarmCheckListener(Configuracion activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.alarmTimePicker.setEnabled(isChecked);
	}
}
