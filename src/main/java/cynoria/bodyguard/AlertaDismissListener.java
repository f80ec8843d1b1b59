/*
 * Button listener for AlertaActivity: a click calls ServicioRC.stopAlert, then hides that
 * activity's alertButton.
 */
package cynoria.bodyguard;

import android.view.View;

import cynoria.bodyguard.servicio.ServicioRC;

final class AlertaDismissListener implements View.OnClickListener {
	
	final AlertaActivity activity;
	
	AlertaDismissListener(AlertaActivity padre) {
		activity = padre;
	}

	@Override
	public final void onClick(View v) {
		ServicioRC.stopAlert();
		activity.alertButton.setVisibility(View.GONE);
	}

}
