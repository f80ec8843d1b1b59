/*
 * Dialog button listener that closes its Notificador activity by calling finish when pressed.
 */
package cynoria.bodyguard;

import android.content.DialogInterface;

final class NotificadorFinishListener implements DialogInterface.OnClickListener {
	
	final Notificador notificador;
	
	NotificadorFinishListener(Notificador padre) {
		notificador = padre;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		notificador.finish();
	}

}
