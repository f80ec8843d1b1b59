package cynoria.bodyguard.servicio;

import android.media.Ringtone;

import java.util.TimerTask;

import cynoria.bodyguard.util.AlarmRingtone;

/**
 * Tarea que lleva a cabo las acciones necesarias para la alerta sonora.
 * Cada vez que sea invocado {@link TimerTask#run()}, deberá tocarse el timbre de la alarma.
 *
 */
final class AlertTask extends TimerTask {
		final ServicioRC service;
		Ringtone ringtone;
		
		AlertTask(ServicioRC service) {					
			this.service = service;
			// The ringtone is fetched once and replayed on each run. The repetition comes from the
			// 2000 ms schedule set in ServicioRC.
			this.ringtone = AlarmRingtone.getRingtone(service.getApplicationContext());
		}
		
		public final void run() {
			// Runs on the Timer's own thread, not the main thread.
			this.ringtone.play();
		}
		
	}
