package cynoria.bodyguard;

import android.view.View;

final class ConfiguracionIncrementListener implements View.OnClickListener {
	
	final Configuracion configuracion;
	
	ConfiguracionIncrementListener(Configuracion padre) {
		configuracion = padre;
	}

	@Override
	public final void onClick(View v) {
    	// One step is 10 progress units, which is one label unit.
    	configuracion.firstSeekBar.incrementProgressBy(10);
    }

}
