/*
 * Text watcher that calls updateButtonState on its Notificador for every change to the watched
 * text; the before and after hooks do nothing.
 */
package cynoria.bodyguard;

import android.text.Editable;
import android.text.TextWatcher;

final class NotificadorTextWatcher implements TextWatcher {
	
	final Notificador notificador;
	
	NotificadorTextWatcher(Notificador padre) {
		notificador = padre;
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		notificador.updateButtonState();
	}

}
