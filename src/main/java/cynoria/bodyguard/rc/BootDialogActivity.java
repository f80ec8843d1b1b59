package cynoria.bodyguard.rc;

import cynoria.bodyguard.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import cynoria.bodyguard.servicio.ServicioRC;

/**
 * Activity iniciada automaticamente al encender el terminal, si se encuentra activado el modo
 * Rescue Center. Esta Activity indica que se ha activado de nuevo el modo RC.
 * 
 *
 */
public class BootDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //Iniciar servicio RC
    	Intent i = new Intent(BootDialogActivity.this, ServicioRC.class);
    	// "bootRC" makes ServicioRC load the protected contacts from storage instead of waiting
    	// for an activity to supply them.
    	i.putExtra("bootRC", true);
        startService(i);
        
        //Crear diálogo
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        			alertBuilder.setTitle(getText(R.string.rc_contadura_titulo));
        			alertBuilder.setMessage(getText(R.string.servicio_reactivado_rc));
        			alertBuilder.setIcon(R.drawable.candado);
        			// The dialog cannot be cancelled, so OK is the only way out, and it also
        			// finishes this activity.
        			alertBuilder.setCancelable(false);
        			alertBuilder.setPositiveButton(getText(R.string.ok), new ActivityClickListener(BootDialogActivity.this));
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }
}
