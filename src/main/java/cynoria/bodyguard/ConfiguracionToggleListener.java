package cynoria.bodyguard;

import android.view.View;
import android.widget.Button;

final class ConfiguracionToggleListener implements View.OnClickListener {
	
	final Configuracion configuracion;
	
	ConfiguracionToggleListener(Configuracion padre) {
		configuracion = padre;
	}

	@Override
	public final void onClick(View v) {
    	// Each press toggles the editor, the controls and the label together; they start in
    	// opposite states.
    	configuracion.firstEditor.setVisibility(configuracion.firstEditor.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    	configuracion.firstControls.setVisibility(configuracion.firstControls.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    	configuracion.firstLabel.setVisibility(configuracion.firstLabel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    	Button boton = (Button)v;
    	// While editing, the button reads "accept"; otherwise it shows the current label value.
    	CharSequence cambio = configuracion.firstEditor.getVisibility() == View.VISIBLE ? configuracion.getText(R.string.accept) : configuracion.firstLabel.getText();
    	boton.setText(cambio);
    }

}
