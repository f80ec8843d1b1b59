package cynoria.bodyguard;

import android.view.View;

final class ConfiguracionSecondIncrementListener implements View.OnClickListener {
	
	final Configuracion configuracion;
	
	ConfiguracionSecondIncrementListener(Configuracion padre) {
		configuracion = padre;
	}

	@Override
	public final void onClick(View v) {
    	// One step is 10 progress units, which is one label unit for the second setting.
    	configuracion.secondSeekBar.incrementProgressBy(10);
    }

}
