package cynoria.bodyguard.rc;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cynoria.bodyguard.twitter.TwitterSession;

/**
 * Este BroadcastReceiver espera el intent de inicio del sistema y comprueba así si el modo Rescue
 * Center debe activarse automaticamente.
 * 
 *
 */
public class BodyguardRCServiceManager extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Any other action delivered here is ignored.
		if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			//Comprobar si el servicio RC se ha lanzado antes del reinicio y, entonces, reactivarlo.
			SharedPreferences prefs = context.getSharedPreferences("PrefsServicios", Context.MODE_PRIVATE);
																	
			// "rcActivo" defaults to false, so a missing preference leaves RC mode off after boot.
			// The Twitter session is restored first because ServicioRC, started from the next
			// activity, reads TwitterSession.active.
			if(prefs.getBoolean("rcActivo", false)) {
				//Cargar la sesión de Twitter
				TwitterSession.restoreSession(context);
				//Iniciar la Activity que avisa de la reactivación
				ComponentName c = new ComponentName(context.getPackageName(), BootDialogActivity.class.getName());
				Intent i = new Intent();
				i.setComponent(c);
				// Starting an activity from a receiver context requires NEW_TASK.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}	
		} 
	}

}
