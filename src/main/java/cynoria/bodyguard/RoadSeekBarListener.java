/*
 * Keeps the road sensitivity and its label in step with the seek bar; the touch tracking callbacks
 * do nothing.
 */
package cynoria.bodyguard;

import android.widget.SeekBar;

final class RoadSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	
	final Configuracion configuracion;
	
	RoadSeekBarListener(Configuracion padre) {
		configuracion = padre;
	}

	@Override
	public final void onProgressChanged(SeekBar barra, int progreso, boolean fromUser) {
		// formatSensitivity's text is parsed back to an int, so it must be digits; the label shows
		// progress over 10, e.g. 30 shows "3".
		configuracion.roadSensitivity = Integer.parseInt(Configuracion.formatSensitivity(progreso));
    	configuracion.roadValueText.setText(progreso / 10 + "");
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		
		
	}

}
