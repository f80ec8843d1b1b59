/*
 * Dialog button listener that cancels its dialog; the Notificador field is only stored.
 */
package cynoria.bodyguard;

import android.content.DialogInterface;

final class NotificadorThirdCancelListener implements DialogInterface.OnClickListener {
	
	final Notificador notificador;
	
	NotificadorThirdCancelListener(Notificador padre) {
		notificador = padre;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
