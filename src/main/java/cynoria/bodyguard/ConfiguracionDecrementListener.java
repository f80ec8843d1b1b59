package cynoria.bodyguard;

import android.view.View;

final class ConfiguracionDecrementListener implements View.OnClickListener {
	
	final Configuracion configuracion;
	
	ConfiguracionDecrementListener(Configuracion padre) {
		configuracion = padre;
	}

	@Override
	public final void onClick(View v) {
    	// Moves back one label unit; the SeekBar clamps at 0.
    	configuracion.firstSeekBar.incrementProgressBy(-10);
    }

}
