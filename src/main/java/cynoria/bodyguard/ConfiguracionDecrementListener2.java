package cynoria.bodyguard;

import android.view.View;

/**
 * Each click lowers the progress bar by 10.
 */
final class ConfiguracionDecrementListener2 implements View.OnClickListener {
	final Configuracion activity;
	
	ConfiguracionDecrementListener2(Configuracion activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(View view) {
		activity.progressBar.incrementProgressBy(-10);
	}
	
}
