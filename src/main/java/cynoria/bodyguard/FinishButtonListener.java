/*
 * Closes the Configuracion screen on a click by calling finish, with no call to saveSettings.
 */
package cynoria.bodyguard;

import android.view.View;

final class FinishButtonListener implements View.OnClickListener {
	
	final Configuracion configuracion;
	
	FinishButtonListener(Configuracion padre) {
		configuracion = padre;
	}

	@Override
	public final void onClick(View v) {
		configuracion.finish();
	}

}
