/*
 * Raises the home seek bar by 10 progress units, one shown step; the bar clamps at its maximum.
 */
package cynoria.bodyguard;

import android.view.View;

final class HomeIncrementListener implements View.OnClickListener {
	
	final Configuracion configuracion;
	
	HomeIncrementListener(Configuracion padre) {
		configuracion = padre;
	}

	@Override
	public final void onClick(View v) {
    	configuracion.homeSeekBar.incrementProgressBy(10);
    }

}
