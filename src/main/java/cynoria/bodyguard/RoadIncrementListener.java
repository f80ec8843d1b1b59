/*
 * Raises the road seek bar by 10 progress units, one shown step; the bar clamps at its maximum.
 */
package cynoria.bodyguard;

import android.view.View;

final class RoadIncrementListener implements View.OnClickListener {
	
	final Configuracion configuracion;
	
	RoadIncrementListener(Configuracion padre) {
		configuracion = padre;
	}

	@Override
	public final void onClick(View v) {
    	configuracion.roadSeekBar.incrementProgressBy(10);
    }

}
