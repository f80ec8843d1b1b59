package cynoria.bodyguard;

import android.text.Editable;
import android.text.TextWatcher;

final class NotificadorSecondTextWatcher implements TextWatcher {
	
	final Notificador notificador;
	
	NotificadorSecondTextWatcher(Notificador padre) {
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
		// The button state is rechecked on every edit of the location text.
		notificador.updateButtonState();
	}

}
