/*
 * Click listener that asks its Notificador to show the confirmation dialog.
 */
package cynoria.bodyguard;

import android.view.View;

final class NotificadorStopListener implements View.OnClickListener {
	
	final Notificador notificador;
	
	NotificadorStopListener(Notificador padre) {
		notificador = padre;
	}

	@Override
	public final void onClick(View v) {
		notificador.showConfirmDialog();
	}

}
