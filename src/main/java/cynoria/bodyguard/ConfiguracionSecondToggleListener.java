package cynoria.bodyguard;

import android.view.View;
import android.widget.Button;

final class ConfiguracionSecondToggleListener implements View.OnClickListener {
	
	final Configuracion configuracion;
	
	ConfiguracionSecondToggleListener(Configuracion padre) {
		configuracion = padre;
	}

	@Override
	public final void onClick(View v) {
		// Toggles the editor, controls and label of the second setting together.
		configuracion.secondEditor.setVisibility(configuracion.secondEditor.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    	configuracion.secondControls.setVisibility(configuracion.secondControls.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    	configuracion.secondLabel.setVisibility(configuracion.secondLabel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    	Button botonseg = (Button)v;
    	// While editing, the button reads "accept"; otherwise it shows the current label value.
    	CharSequence cambioseg = configuracion.secondEditor.getVisibility() == View.VISIBLE ? configuracion.getText(R.string.accept) : configuracion.secondLabel.getText();
    	botonseg.setText(cambioseg);
    }

}
