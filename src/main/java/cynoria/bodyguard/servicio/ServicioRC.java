package cynoria.bodyguard.servicio;

import cynoria.bodyguard.R;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;

import cynoria.bodyguard.AlertaActivity;
import cynoria.bodyguard.BGTabsActivity;
import cynoria.bodyguard.RescueCenterActivity;
import cynoria.bodyguard.contacts.Contact;
import cynoria.bodyguard.contacts.ContactPickAdapter;
import cynoria.bodyguard.sms.SMSReceiver;
import cynoria.bodyguard.twitter.TwBroadcastReceiver;
import cynoria.bodyguard.twitter.TwMessagePollThread;
import cynoria.bodyguard.twitter.TwitterSession;

/**
 * Servicio iniciado al pulsar el botón de Rescue Center o al recibir el aviso de reinicio del terminal
 * ({@link Intent#ACTION_BOOT_COMPLETED}) y en caso de que el modo RC estuviese activado.
 * <p>
 * Este servicio escucha mensajes recibidos por SMS y, si la sesión de Twitter está activa, por Twitter, para
 * detectar si recibe algún mensaje cuyo remitente coincida con uno de los contactos configurados. De ser así,
 * y si el contacto acepta el mensaje, activa la alarma y muestra {@link AlertaActivity}.
 * </p>
 * <p>
 * Dentro del Servicio, se muestra una notificación permanente, tratándose de esta forma como uno <b>Foreground Service</b>.
 * </p>
 * Es posible obtener la lista de Contactos de este servicio. La Activity que obtenga esta lista debe
 * indicarla mediante {@link #setContacts(ArrayList)}, y puede obtener la referencia
 * a ella desde {@link #getContacts()}.
 *
 */
public class ServicioRC extends Service {
    
	private ArrayList contacts;
	/**
	 * running and the alert state are static, so they are shared and readable without binding.
	 */
	private static boolean running;
	
	private TwMessagePollThread twitterThread;
	private TwBroadcastReceiver twitterReceiver;
	private SMSReceiver smsReceiver;
	private Notification alertNotification;
	private PendingIntent contentIntent;
	private RcBinder binder;
	private ContactPickAdapter listAdapter;
	private NotificationManager notificationManager;
	private AudioManager audioManager;
	private static Timer alertTimer;
	/**
	 * Guards triggerAlertIfMatch so repeated matches do not start a second Timer.
	 */
	private static boolean alertRunning;
	
	/**
	 * Determina si el Servicio de Rescue Center se encuentra en ejecución.
	 * @return true si el servicio está en ejecución, false en otro caso.
	 */
	public static boolean isRunning() {
		return running;
	}
	
	/**
	   * Realiza las acciones necesarias para que la alerta deje de sonar.
	   */
	public static void stopAlert() {
		//Finalizar todo relacionado con la alarma
		if(alertTimer != null) 
			alertTimer.cancel();
		// A cancelled Timer cannot be reused, so the next alert creates a new one.
		alertRunning = false;		
	}

	
	@Override
	public IBinder onBind(Intent arg0) {
		return this.binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(this.smsReceiver);
		// Twitter parts are torn down only while the session is active.
		if(TwitterSession.active) {
			if(twitterThread != null)
				this.twitterThread.stopPolling();
			if(twitterReceiver != null)
				unregisterReceiver(this.twitterReceiver);
		}
		running = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//Si el servicio fue iniciado por BodyguardRCServiceManager, o lo recrea el sistema (sin Intent), hay que cargar el fichero con los Contactos ya protegidos.
		if(intent == null || intent.getBooleanExtra("bootRC", false)) {
			// Other starts keep the contacts that RcConnection supplied through setContacts.
			contacts = RescueCenterActivity.loadProtectedItems(this);
		}
			
		//Obtener los servicios de Notificación y Sonido
		this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		
		//Registrar el Broadcast de SMS y, si está seleccionado, el de Twitter 
		if(this.smsReceiver == null) { //Esta condición será falsa si el servicio ya estaba en ejecución y se vuelve a lanzar
			this.smsReceiver = new SMSReceiver(this);
			// Registered only once per service instance, so a repeated start does not add a second
			// receiver.
			registerReceiver(this.smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		}
		
		// Created once, so every bind receives the same binder.
		if(binder == null)
			binder = new RcBinder(this);
		
		//Registrar el BroadcastReceiver de Twitter y crear el tracker, si no lo estaban ya
		if(TwitterSession.active && this.twitterReceiver == null) {
			// The null check keeps a repeated start from registering a second receiver or starting
			// another poll thread.
			this.twitterReceiver = new TwBroadcastReceiver(this);		
			this.registerReceiver(twitterReceiver, new IntentFilter("cynoria.bodyguard.twitter.ACTION_RECEIVE"));					
			twitterThread = new TwMessagePollThread(this.getApplicationContext());
			twitterThread.start();
		}
		
		//Crear Intent y Notificación permanente
		Intent notificationIntent = new Intent(this, BGTabsActivity.class);
		notificationIntent.putExtra("modoRC", true);
		// The "modoRC" extra travels to BGTabsActivity when the notification is tapped.
		contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, notificationIntent, 0);
		// Must run first so the Notification passed to startForeground exists. Id 2 keeps it apart
		// from Servicio's id 1.
		this.updateNotification();
		
		//Iniciar servicio en primer plano para que Android no le cierre
		startForeground(2, alertNotification);
		// Set on every start, and cleared only in onDestroy.
		running = true;
		
		//Si el servicio es destruido por el sistema, recrearlo obligatoriamente
		return START_STICKY;
	}
	
	/**
	 * Actualiza la notificación del servicio RC.
	 */
	private void updateNotification() {
		 // A single Notification is reused, so "when" keeps the time it was first created.
		 if(alertNotification == null) {
			 alertNotification = new Notification();
			 alertNotification.when = System.currentTimeMillis();
		 }
		 alertNotification.icon = R.drawable.candado;
		 alertNotification.tickerText = getText(R.string.rc_activado);
		 alertNotification.setLatestEventInfo(this, getString(R.string.rc_contadura_titulo), 
		      getText(R.string.rc_notificacion_texto), contentIntent);	 
		 alertNotification.flags |= Notification.FLAG_NO_CLEAR;
	}
	
	/**
	 * Realiza las tareas necesarias para alertar sobre la llegada de un mensaje.
	 * Si hay varios contactos que coincidan con el remitente del mensaje, solo se tendrá en cuenta el
	 * primero que se encuentre.
	 * @param from Origen del mensaje.
	 * @param body Cuerpo del mensaje.
	 * @param mode Indica el tipo de mensaje: 0 para SMS, 1 para Twitter.
	 */
	public final void triggerAlertIfMatch(String from, String body, int mode) {
		//Iterar sobre todos los contactos
		int i;
		boolean foundMatch = false;
		// Each loop breaks on the first match, so afterwards i is the index of the first matching
		// contact.
		for(i=0; i < contacts.size(); i++) {
			Contact c = ((Contact)contacts.get(i));
			switch(mode) {
				case 0:
					//En contactos SMS, se comprueba el campo from con todos los números del contacto
					for(int j=0; j < c.getSmsList().size(); j++) {
						// Non-digits are stripped from the stored number, which is then matched as
						// a substring. For example, "600 123 456" becomes "600123456" and matches
						// "+34600123456". A stored number with no digits becomes "" and matches
						// any sender.
						if(from.contains( ((String) c.getSmsList().get(j)).trim().replaceAll("\\D", "") )) { //Eliminar caracteres no numéricos
							foundMatch = true;
							break;
						}
					}
					break;
				// A Twitter sender must equal the contact's text exactly.
				case 1:
					//En contactos twitter se comprueba el campo from con el texto del objeto Contact
					if(from.equals(c.getTwitterText())) {
						foundMatch = true;
					}
					break;
			} //switch(mode)				
			if(foundMatch) 
				break;
		}
		
		// Nothing alerts unless the matched contact's sendMessage accepts the body.
		if(foundMatch) {
			//Si se encontró, comprobar el mensaje con el contacto
			if( ((Contact)contacts.get(i)).sendMessage(this.getApplicationContext(), body) ) {
				//Marcar el contacto como bloqueado en la Lista de contactos
				((Contact)contacts.get(i)).setLocked(true);
				// The adapter exists only once an activity has connected through RcConnection.
				if(listAdapter != null) listAdapter.notifyDataSetChanged();
				
				//Obtener etiqueta del Contacto
				String label = ((Contact)contacts.get(i)).getLabel();
				
				//Poner el timbre en modo normal y el volumen de notificaciones al máximo
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				// The ringer is forced to normal and the notification volume to maximum, so the
				// phone is not left on silent or vibrate.
				audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 
												 audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
				
				 //Mostrar la notificacion con el mensaje
				 alertNotification.icon = R.drawable.icono_alerta;
				 alertNotification.setLatestEventInfo(this, getString(R.string.rc_contadura_titulo), 
				      getText(R.string.rc_alerta_contacto) + " " + label, contentIntent);	 
				 notificationManager.notify(2, alertNotification);
				
				//Iniciar la alarma 
				if(!alertRunning) {
					// Rings at once and then every 2000 ms until stopAlert.
					alertTimer = new Timer();
					AlertTask alertTask = new AlertTask(this);
					alertTimer.schedule(alertTask, 0, 2000);
					alertRunning = true;
				}
					
				//Lanzar la Activity de alerta
				Intent alertIntent = new Intent(this, AlertaActivity.class);
				alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The contact is passed as an extra, so the cast requires it to be Serializable.
				alertIntent.putExtra("extraContacto", (Serializable)contacts.get(i));
				startActivity(alertIntent);		
			}			
		}
	}
	
	/**
	 * Indica la lista de contactos que se usarán a través de este Servicio.
	 * @param array Elementos en la lista RC.
	 */
	public final void setContacts(ArrayList array) { 
		// The elements go into a new list, so later additions to the activity's list do not reach
		// the service. New contacts are left out.
		this.contacts = new ArrayList();
		//Añadir solo los contactos que no sean nuevos
		for(int i=0; i < array.size(); i++) { 
			Contact c = (Contact) array.get(i);
			// Contacts still marked as new are excluded.
			if(!c.isNew()) 
				this.contacts.add(c);
		}
	}
	
	/**
	 * Indica el Adapter usado para la ListActivity de Contactos.
	 * @param adapter
	 */
	public final void setAdapter(ContactPickAdapter adapter) {
		listAdapter = adapter;
	}
	
	/**
	 * Obtiene la referencia al array de contactos, para alterarlo según los que estén alertando actualmente.
	 * @return La lista de contactos.
	 */
	public final ArrayList getContacts() { return this.contacts; }
	
	/**
	 * Refresca la notificación del servicio.
	 */
	public final void refreshNotification() {
		updateNotification();
		// Redraws with the default icon and text, replacing any alert content shown under id 2.
		notificationManager.notify(2, alertNotification);
	}
	

}
