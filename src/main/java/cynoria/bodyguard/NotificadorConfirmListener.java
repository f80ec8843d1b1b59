/*
 * Dialog button listener that calls openLocationSettings on its Notificador when the button is
 * pressed.
 */
package cynoria.bodyguard;

import android.content.DialogInterface;

final class NotificadorConfirmListener implements DialogInterface.OnClickListener {
	
	final Notificador notificador;
	
	NotificadorConfirmListener(Notificador padre) {
		notificador = padre;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		notificador.openLocationSettings();
	}

}
