package cynoria.bodyguard.hrm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cynoria.bodyguard.Notificador;
import cynoria.bodyguard.util.UiUtils;

/**
 * BroadcastReceiver que se instancia desde una alarma y activa la alerta
 * mostrando {@link Notificador}.
 * 
 */
public class AlarmaHRBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The countdown here is 300000 ms (5 minutes), against 30000 ms for a shake alert. The HRM
		// flag is raised, where a shake clears it.
		Notificador.setAlerting(true);
		Notificador.setCountdownMillis(300000);
		Notificador.setHrmAlertActive(true);
		//Activar el wakelock para evitar que se apague el dispositivo
		UiUtils.acquireWakeLock(context);
		
		Intent i = new Intent(context, Notificador.class);
		// A receiver context has no task, so NEW_TASK is required to start the activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	
}
