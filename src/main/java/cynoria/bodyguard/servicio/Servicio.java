package cynoria.bodyguard.servicio;

import cynoria.bodyguard.R;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import cynoria.bodyguard.Notificador;
import cynoria.bodyguard.SafeguardProfile;
import cynoria.bodyguard.util.Geocoder;

/**
 * Servicio en primer plano que, según el modo indicado, escucha las actualizaciones de
 * localización y/o las sacudidas detectadas por el acelerómetro.
 *
 */
public class Servicio extends Service {

	 private Intent intent;
	 private LocationManager locationManager;
	 private LocationTracker networkListener;
	 private LocationTracker gpsListener;
	 private PendingIntent pendingIntent;
	 private Notification notification;
	 private String mode;
	 private IBinder binder;
	 /**
	  * Set by each fix shown in the notification and cleared by getAddress, so geocoding runs at
	  * most once per new fix.
	  */
	 private Boolean addressPending = false;
	 private String lastAddress;
	 SensorManager sensorManager;
	 SensorShakeListener sensorListener;
	 
	 
	 /**
	  * <p>
	  * Devuelve la última Location válida de entre las recibidas por los listeners. Si 
	  * ambos listeners han recibido al menos un fix, seleccionará aquel con mejor precisión respecto
	  * a la localización. Si ninguno de los listeners ha recibido datos, este método ha de devolver null.
	  * </p>
	  * <p>
	  * El mejor proveedor sera el que disponga de una mejor precision. Teniendo en cuenta que ambos sean
	  * leibles.
	  * </p>
	  * <p>
	  * Si el objeto recibido por el GPS no es menos preciso que el obtenido por LOCALIZACION, y ambos objetos
	  * son validos, se devolvera el valor asociado al GPS. De ser menos preciso que el asociado a 
	  * LOCALIZACION, el valor a devolver sera el de LOCALIZACION.
	  * </p>
	  * <p>
	  * Si solo el GPS devuelve un objeto con direccion, esto sera lo que se devolvera.
	  * </p>
	  * <p>
	  * En el resto de casos se devolvera el objeto asociado a la localizacion.
	  * </p>
	  * <p>
	  * Si no hay ningun objeto asociado a ninguna de las fuentes se devolvera un valor nulo.
	  * </p>
	  * @return Objeto Location
	  */
	 public final Location getBestLocation() {
		 //Obtención de objetos 
		 Location gpsLocation = this.gpsListener.getLastLocation();
		 // Valid only after onStartCommand has created both trackers, which happens only in CRM,
		 // SSM and LL modes.
		 Location networkLocation = this.networkListener.getLastLocation();
		 //Por defecto, la localización de red
		 Location location = networkLocation;
		 
		 /*Comprobación de fuentes leibles*/
		 if(gpsLocation!=null && networkLocation!=null) {
		  /*Comparación de precisiones */
			 //Comprobar que ambas fuentes posean información de precision
			 if(gpsLocation.hasAccuracy() && networkLocation.hasAccuracy()){
				 // A lower accuracy value means a smaller error radius. On a tie, GPS wins.
				 if(gpsLocation.getAccuracy()> networkLocation.getAccuracy()) {
					 location= networkLocation;
				 }else {
					 location = gpsLocation;
				 }
			 }
			 //Comprobar si el GPS posee información de precision
			 else if(gpsLocation.hasAccuracy()) {
				 // GPS is taken when only the network fix lacks accuracy. When GPS lacks it, or
				 // both do, the network fix stays.
				 location = gpsLocation;
			 }
		 }
		 /*Si solo se lee la fuente del GPS*/
		 else if(gpsLocation != null) {
			 /*Si no hay datos leibles de localizacion*/		
			 if(networkLocation==null) {
				 // networkLocation is always null here, so the GPS fix is returned. With both
				 // null, the result is null.
				 location=gpsLocation;
			 }
		 }
		 
		 return location;
	 }
	 
	 /**
	  * Obtiene la dirección aproximada de la latitud y longitud dada como parámetro. La latitud y longitud pueden
	  * ser obtenidas mediante {@link Servicio#getBestLocation()}. La dirección solo se vuelve a consultar si se
	  * ha recibido una nueva localización desde la última consulta.
	  * @param latitude
	  * @param longitude
	  * @return La dirección obtenida, o la última obtenida si no hay una nueva localización.
	  */
	 public final String getAddress(double latitude, double longitude) {
		 // The cached address is returned even if the coordinates differ, unless a new fix arrived
		 // since the last call. Before any fix, this returns null.
		 if(this.addressPending) {
			this.addressPending = false;
			// The coordinates reach the geocoder as decimal strings from String.valueOf.
			this.lastAddress = Geocoder.fetchAddress(String.valueOf(latitude),String.valueOf(longitude));
			return this.lastAddress;
		 }
		 return this.lastAddress;
	 }
	 
	 /**
	  * <p>
	  * Actualiza la notificación en la barra de notificaciones de Android al recibir una localización.
	  * </p>
	  */
	    public final void showLocationObtained() {
		 	if(this.notification != null) {
			    this.notification.icon = R.drawable.icono_activo;    
				NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				this.notification.setLatestEventInfo(this,  getString(R.string.servicio_titulo), getText(R.string.localizacion_obtenida), this.pendingIntent);
				nManager.notify(1, this.notification);		
				// A fix that arrives before the notification exists does not mark the address as
				// pending.
				this.addressPending = true;
		 	}
	 }
	 /**
	  * <p>
	  * Muestra el icono correspondiente cuando ambos proveedores estan desactivados.
	  * </p>
	  */
	 public final void showProviderDisabled() {
		 // Switches to the no-location icon only when both providers are off. Disabling a single
		 // provider changes nothing.
		 if(this.notification != null && 
				 !this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && 
				 !this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
		    this.notification.icon = R.drawable.icono_sin_localizacion;    
			NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			this.notification.setLatestEventInfo(this,  getString(R.string.servicio_titulo), getText(R.string.esperando_localizacion), this.pendingIntent);
			nManager.notify(1, this.notification);	
	 }
}
	@Override
	public IBinder onBind(Intent arg0) {
		return this.binder;
	}
 
	@Override
	public void onCreate() {
		super.onCreate();
		// One binder is created per service instance, so every bind receives the same one.
		this.binder = new ServicioBinder(this);
	}
	
	/**
	 * <p>
	 * Tareas realizadas por el servicio al ser destruido. Eliminación de los listeners, concretamente. 
	 * </p>
	 * 
	 */  
	@Override  
	public void onDestroy() {
	    super.onDestroy();
	    // These checks mirror those in onStartCommand and use the mode from the last start.
	    if(SafeguardProfile.isCrmType(mode) || SafeguardProfile.isSsmType(mode) || SafeguardProfile.isLlType(mode)){
	    	this.locationManager.removeUpdates(networkListener);
	    	this.locationManager.removeUpdates(gpsListener);
	    	
	    }
	    if(SafeguardProfile.isCrmType(mode) || SafeguardProfile.isHrmType(mode)) 
	    	this.sensorManager.unregisterListener(sensorListener);
		 
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		 // A restart by the system brings no intent, and so no mode to listen for: the service ends.
		 if(intent == null) {
			 stopSelf();
			 return START_NOT_STICKY;
		 }
		 // A start while running drops the listeners of the previous start before registering new ones.
		 if(this.networkListener != null) {
			 this.locationManager.removeUpdates(networkListener);
			 this.locationManager.removeUpdates(gpsListener);
		 }
		 if(this.sensorListener != null)
			 this.sensorManager.unregisterListener(sensorListener);
		 this.intent= intent;
		 // "modo" decides the listeners: CRM registers location and shake, SSM and LL location
		 // only, and HRM shake only.
		 this.mode= this.intent.getStringExtra("modo");
		 
		 if(SafeguardProfile.isCrmType(mode) || SafeguardProfile.isSsmType(mode) || SafeguardProfile.isLlType(mode)){
			// Obtenemos una referencia al system service LOCATION_SERVICE
			 this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			 this.networkListener = new LocationTracker(this);
			 this.gpsListener = new LocationTracker(this);	 
			 // A time and distance of zero ask for every update the provider delivers.
			 this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,networkListener);
			 this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,0,gpsListener);
		 }
		 if(SafeguardProfile.isCrmType(mode) || SafeguardProfile.isHrmType(mode)){
			 // "sensibilidad" defaults to 0 when absent, which alerts on almost any movement.
			 int sens = this.intent.getIntExtra("sensibilidad", 0);
			 this.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			 this.sensorListener = new SensorShakeListener(this, sens);
			 this.sensorManager.registerListener(this.sensorListener, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					 SensorManager.SENSOR_DELAY_NORMAL);
		 }
		 // Location modes start on the no-location icon until the first fix arrives.
		 this.notification = new Notification( SafeguardProfile.isCrmType(mode) || 
				 		SafeguardProfile.isSsmType(mode) || 
				 		SafeguardProfile.isLlType(mode)? R.drawable.icono_sin_localizacion : R.drawable.icono_activo, 
				 		getText(R.string.servicio_iniciado), System.currentTimeMillis());                   
		 Intent notificationIntent = new Intent(this, Notificador.class);
		 // Tapping the notification opens Notificador.
		 this.pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		 this.notification.setLatestEventInfo(this,  getString(R.string.servicio_titulo), 
				 getText( SafeguardProfile.isCrmType(mode) || 
						 SafeguardProfile.isSsmType(mode) || 
						 SafeguardProfile.isLlType(mode)? R.string.esperando_localizacion : R.string.servicio_activo), 
						 this.pendingIntent);
		 // FLAG_NO_CLEAR keeps clear-all from removing the notification.
		 this.notification.flags |= Notification.FLAG_NO_CLEAR;
		 // Id 1 is shared with showLocationObtained and showProviderDisabled, which update this
		 // same notification.
		 startForeground(1, this.notification);
		 
		 return START_STICKY;
	}							
}
