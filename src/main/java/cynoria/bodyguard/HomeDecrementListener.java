/*
 * Lowers the home seek bar by 10 progress units, one shown step; the bar clamps at its minimum.
 */
package cynoria.bodyguard;

import android.view.View;

final class HomeDecrementListener implements View.OnClickListener {
	final Configuracion activity;
	
	HomeDecrementListener(Configuracion activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(View view) {
		activity.homeSeekBar.incrementProgressBy(-10);
	}
	
}
