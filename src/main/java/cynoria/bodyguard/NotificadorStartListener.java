/*
 * Click listener that asks its Notificador to show the stop dialog.
 */
package cynoria.bodyguard;

import android.view.View;

final class NotificadorStartListener implements View.OnClickListener {
	
	final Notificador notificador;
	
	NotificadorStartListener(Notificador padre) {
		notificador = padre;
	}

	@Override
	public final void onClick(View v) {
		notificador.showStopDialog();
	}

}
