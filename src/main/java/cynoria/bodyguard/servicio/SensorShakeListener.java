package cynoria.bodyguard.servicio;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import cynoria.bodyguard.Notificador;
import cynoria.bodyguard.util.UiUtils;

/**
 * <p>
 * Detecta sacudidas del dispositivo mediante el acelerómetro y activa la alerta.
 * </p>
 * 
 *
 */
public final class SensorShakeListener implements SensorEventListener {
	
	private long lastTimestamp;
	/**
	 * This is measured in nanoseconds to match SensorEvent.timestamp.
	 */
	private int minInterval;
	private float previousX;
	private float currentX;
	private float previousY;
	private float currentY;
	private float previousZ;
	private float currentZ;
	/**
	 * Filter Factor
	 */
	private  float FILTERING_FACTOR = 0.8f;
	private  float [] gravity;
	private Context context;
	/**
	 * Compared with the rounded change of the high-passed acceleration between two accepted
	 * events.
	 */
	private int sensitivity;

	
	public SensorShakeListener(Context context, int sens){
		this.gravity= new float[3];
		this.context= context;
		this.lastTimestamp = 0;
		this.sensitivity = sens;
		// 100 ms, in the nanoseconds of the event timestamps
		this.minInterval = 100000000;
	}

	
	@Override
	public final void onAccuracyChanged(Sensor arg0, int arg1) {
	}
	
	/**
	 * <p>
	 * Aplica un filtro paso bajo para aislar la gravedad y calcula la variación de la aceleración respecto
	 * al evento anterior. Si dicha variación supera la sensibilidad indicada, activa la alerta en
	 * {@link Notificador}.
	 * </p>
	 * 
	 */
	@Override
	public final void onSensorChanged(SensorEvent event) {	
		
	   long timestamp = event.timestamp;

	    // The first event always passes because lastTimestamp starts at 0. Events within 100 ms of
	    // the last accepted one are dropped entirely and do not feed the filter.
	    if(timestamp - this.lastTimestamp > this.minInterval){
	    	
	    	this.lastTimestamp = timestamp;

	    	// The previous high-passed sample is kept so the change between two accepted events
	    	// can be measured.
	    	this.previousX= this.currentX;
	        this.previousY= this.currentY;
	        this.previousZ= this.currentZ;
	        
	        //isolate the force of gravity with low-pass filter
	        this.gravity[0] = this.FILTERING_FACTOR * this.gravity[0] + (1- this.FILTERING_FACTOR) * event.values[0];
	        this.gravity[1] = this.FILTERING_FACTOR * this.gravity[1] + (1- this.FILTERING_FACTOR) * event.values[1];
	        // Gravity starts at zero, so early samples keep most of it. At rest with 9.8 on z, the
	        // first estimate is 0.2*9.8 = 1.96, leaving currentZ at 7.84.
	        this.gravity[2] = this.FILTERING_FACTOR * this.gravity[2] + (1- this.FILTERING_FACTOR) * event.values[2];
	        //remove the gravity contribution with the high-pass filter
	        this.currentX = event.values[0] - this.gravity[0];
	        this.currentY = event.values[1] - this.gravity[1];
	        this.currentZ = event.values[2] - this.gravity[2];
	        
	        //Obtener el movimiento máximo
	        long acceleration = Math.round(
		        				Math.sqrt(Math.pow( 
		        									this.currentX-this.previousX
		        								  , 2)+Math.pow(
		        										  this.currentY-this.previousY
		        								  , 2)+Math.pow(
		        										  this.currentZ-this.previousZ
		        								  , 2))
	        				 );
	       
	        // For example, a change of (3, 4, 0) gives sqrt(25) = 5, which alerts only if
	        // sensitivity is below 5. With the default sensitivity of 0, any rounded change of 1
	        // or more alerts.
	        if(acceleration > this.sensitivity) {
	        	//Activar la alerta si no ha sido ya activada por otra causa
	        	if(!Notificador.isAlerting())
	        		Notificador.setAlerting(true);
				//Activar el flag para que se reinicie la alarma
				Notificador.setCountdownMillis(30000);
				// A shake sets a 30000 ms countdown and clears the HRM flag, unlike the heart-rate
				// alarm.
				Notificador.setHrmAlertActive(false);
				
				//Activar el wakelock para evitar que se apague el dispositivo
				UiUtils.acquireWakeLock(this.context);
				// Starting from a service context requires NEW_TASK.
				Intent i = new Intent(context, Notificador.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
	    		}
    	}
	}
}
