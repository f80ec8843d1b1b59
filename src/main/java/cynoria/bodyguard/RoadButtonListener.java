/*
 * Toggles the road sensitivity editor: each click flips the seek bar, its step controls and the
 * value text between visible and gone.
 */
package cynoria.bodyguard;

import android.view.View;
import android.widget.Button;

final class RoadButtonListener implements View.OnClickListener {
	
	final Configuracion configuracion;
	
	RoadButtonListener(Configuracion padre) {
		configuracion = padre;
	}

	@Override
	public final void onClick(View v) {
    	configuracion.roadSeekBar.setVisibility(configuracion.roadSeekBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    	configuracion.roadControls.setVisibility(configuracion.roadControls.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    	configuracion.roadValueText.setVisibility(configuracion.roadValueText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    	Button boton = (Button)v;
    	// Read after the flip: while the editor is open the button shows the accept text, once
    	// closed it shows the chosen value, e.g. "1" for progress 15.
    	CharSequence cambio = configuracion.roadSeekBar.getVisibility() == View.VISIBLE ? configuracion.getText(R.string.accept) : configuracion.roadValueText.getText();
    	boton.setText(cambio);
    }

}
