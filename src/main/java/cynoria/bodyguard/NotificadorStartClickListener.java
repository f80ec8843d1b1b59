/*
 * Start button handler. During an alert it asks for confirmation; otherwise it saves the interval
 * and location and, only if that save reports success, starts a new countdown.
 */
package cynoria.bodyguard;

import android.view.View;

final class NotificadorStartClickListener implements View.OnClickListener {
	
	final Notificador notificador;
	
	NotificadorStartClickListener(Notificador padre) {
		notificador = padre;
	}

	@Override
	public final void onClick(View v) {
		if (Notificador.isAlerting()) {
			notificador.showConfirmDialog();
		}
		else {
			// The interval text must parse as an int for this call to be reached.
			boolean alarmaLanzada = notificador.valores.saveTimeAndLocation(notificador.getApplicationContext(), 
				Integer.parseInt(notificador.intervalEdit.getText().toString()), 
				notificador.locationEdit.getText().toString());
			if (alarmaLanzada) {
				Notificador.setAlerting(true);
				final int minutos = notificador.valores.getLlTime(); //aquí lo cojo de las prefs y no del intervalEdit!
				// Example: a stored time of 15 minutes gives 900,000 ms.
				Notificador.setCountdownMillis(minutos * 60000);
				Notificador.setHrmAlertActive(false);
				notificador.startCountdown();
			}
		}
	}

}
