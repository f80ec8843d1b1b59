/*
 * Toggles the home sensitivity editor: each click flips the seek bar, its step controls and the
 * value text between visible and gone.
 */
package cynoria.bodyguard;

import android.view.View;
import android.widget.Button;

final class HomeButtonListener implements View.OnClickListener {
	
	final Configuracion configuracion;
	
	HomeButtonListener(Configuracion padre) {
		configuracion = padre;
	}

	@Override
	public final void onClick(View v) {
		configuracion.homeSeekBar.setVisibility(configuracion.homeSeekBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    	configuracion.homeControls.setVisibility(configuracion.homeControls.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    	configuracion.homeValueText.setVisibility(configuracion.homeValueText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    	Button botonseg = (Button)v;
    	// Read after the flip: while the editor is open the button shows the accept text, once
    	// closed it shows the chosen value, e.g. "2" for progress 20.
    	CharSequence cambioseg = configuracion.homeSeekBar.getVisibility() == View.VISIBLE ? configuracion.getText(R.string.accept) : configuracion.homeValueText.getText();
    	botonseg.setText(cambioseg);
    }

}
