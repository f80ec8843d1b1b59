/*
 * Dialog button listener that calls stopAlert on its Notificador when the button is pressed.
 */
package cynoria.bodyguard;

import android.content.DialogInterface;

final class NotificadorResetListener implements DialogInterface.OnClickListener {
	
	final Notificador notificador;
	
	NotificadorResetListener(Notificador padre) {
		notificador = padre;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		notificador.stopAlert();
	}

}
