package cynoria.bodyguard.rc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import cynoria.bodyguard.DrawableResources;
import cynoria.bodyguard.StringResources;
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
    	i.putExtra("bootRC", true);
        startService(i);
        
        //Crear diálogo
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        			alertBuilder.setTitle(getText(StringResources.rc_contadura_titulo));
        			alertBuilder.setMessage(getText(StringResources.servicio_reactivado_rc));
        			alertBuilder.setIcon(DrawableResources.candado);
        			alertBuilder.setCancelable(false);
        			alertBuilder.setPositiveButton(getText(StringResources.ok), new ActivityClickListener(BootDialogActivity.this));
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }
}
