/*
 * Keeps the home sensitivity and its label in step with the seek bar; the touch tracking callbacks
 * do nothing.
 */
package cynoria.bodyguard;

import android.widget.SeekBar;

final class HomeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	
	final Configuracion configuracion;
	
	HomeSeekBarListener(Configuracion padre) {
		configuracion = padre;
	}

	@Override
	public final void onProgressChanged(SeekBar barra, int progreso, boolean fromUser) {
		// formatSensitivity's text is parsed back to an int, so it must be digits; the label shows
		// progress over 10, e.g. 20 shows "2".
		configuracion.homeSensitivity = Integer.parseInt(Configuracion.formatSensitivity(progreso));
		configuracion.homeValueText.setText(progreso / 10 + "");
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		
		
	}

}
