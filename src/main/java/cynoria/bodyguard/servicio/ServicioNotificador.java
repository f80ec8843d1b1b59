package cynoria.bodyguard.servicio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import c.b.p;

import java.util.concurrent.LinkedBlockingQueue;

import cynoria.bodyguard.contacts.Contact;
import cynoria.bodyguard.sms.ServicioNotificadorSMS;
import cynoria.bodyguard.twitter.TwTrackerThread;
import cynoria.bodyguard.twitter.TwitterSession;

/**
 * Servicio encargado de enviar mensajes mediante Twitter. Debe ser llamado desde
 * {@link NotificadorConnection} para poder comunicarse con él; esta conexión le pasa las colas
 * de mensajes, que se procesan al conectarse. Los mensajes que deban enviarse por SMS se
 * entregan a {@link ServicioNotificadorSMS}.
 *
 */
public class ServicioNotificador extends Service {

	private NotificadorBinder binder;
	public LinkedBlockingQueue messageQueue;
	public LinkedBlockingQueue contactQueue;
	/**
	 * Static so that enqueueAll can add SMS entries without an instance. setQueues replaces them
	 * with the connection's queues.
	 */
	public static LinkedBlockingQueue bodyQueue;
	public static LinkedBlockingQueue addressQueue;
	private boolean finished;
	/**
	 * Determina el número de consultas o envios que han de finalizar antes de que se active el servicio SMS.
	 * Se decrementa mediante {@link ServicioNotificador#finishBatch(int)}. Cuando llega a cero, el procesado
	 * ha terminado ({@link ServicioNotificador#finished}) y {@link ServicioNotificador#bodyQueue} no está vacía,
	 * se activa el servicio SMS.
	 */
	private int pendingCount;
	 
	
	/**
	 * Uses the same address-then-body order as NotificadorConnection, so the pairs stay aligned.
	 */
	private static void enqueue(String dest, String body) {
		try {
			addressQueue.put(dest);
			bodyQueue.put(body);
		}catch(InterruptedException e) {/**/}
	}
	
	/**
	 * Adds one entry per number, all with the same body. An empty array adds nothing.
	 */
	public static void enqueueAll(String[] dest, String body) {
		for(int i=0; i<dest.length; i++) {
			enqueue(dest[i], body);
		}
	}
	
	public final void finishOne() {
		finishBatch(1);
	}
	
	public final void setPendingCount(int count) {
		this.pendingCount = count;
	}
	
	public final void setQueues(LinkedBlockingQueue messageQueue, LinkedBlockingQueue contactQueue, LinkedBlockingQueue bodyQueue, LinkedBlockingQueue addressQueue) {
		this.messageQueue = messageQueue;
		this.contactQueue = contactQueue;
		this.bodyQueue = bodyQueue;
		this.addressQueue = addressQueue;
	}
	
	/**
	 * Procesa los mensajes enviados a través de las colas bloqueantes hasta recibir una cadena vacía.
	 * Cada mensaje se envía por Twitter al contacto correspondiente; si el envío falla, el mensaje se
	 * encola para enviarse por SMS a los números del contacto.
	 */
	public final void processQueue() {
		// Runs on the caller's thread and blocks on take() until the empty message arrives.
		try {
			String message = null;
			TwTrackerThread trackThread = new TwTrackerThread(this);
			int numErrors = 0;
			
			// The empty message is the stop marker.
			while(!"".equals(message)) {
				message = (String) messageQueue.take();
						
				if(!"".equals(message)) {
					// A contact is taken only for non-empty messages, matching how enqueueContact
					// filled the queues.
					Contact contact = (Contact) contactQueue.take();
					try {
						// The tracker thread is started on the first successful send only.
						trackThread.track(contact, TwitterSession.sendDirectMessage(contact, message));
						if(!trackThread.isRunning())
							trackThread.start();
					}catch(p e) {
						//Envío fallido: enviar el mensaje por SMS
						numErrors++;
						// When a send throws p, the message is queued as SMS to every number of
						// the contact and counted in numErrors.
						ServicioNotificador.enqueueAll(contact.getNoteLines(), message);
					}
				}
			}
			// Must be set before finishBatch, which does nothing while finished is false.
			finished = true;
			
			//Proceso completado: comprobar si quedan mensajes para enviar por SMS
			this.finishBatch(numErrors);
			
		}catch(InterruptedException e) {
			
		}
	}

	/**
	 * Indica que uno o más eventos de envío o consulta han finalizado. Si se han completado todos los envíos o
	 * consultas pendientes y quedan mensajes encolados para SMS, se marca el fin de la cola SMS y se activa el
	 * servicio SMS. {@link #finishOne()} equivale a finishBatch(1).
	 * @param decrease Valor que se restará del contador de elementos pendientes.
	 */
	public final void finishBatch(int decrease) {
		// For example, with 3 Twitter entries queued and 1 send failing, processQueue subtracts 1,
		// leaving 2 for later finishOne calls before SMS can start.
		this.pendingCount -= decrease;
		// The check is for exactly zero, so a count driven below zero never starts SMS here.
		if(pendingCount== 0 && finished) {
			
			// With nothing queued for SMS, no end marker is added and SMS is not started here.
			if(bodyQueue.size() > 0) {
				//Enviar fin de consulta y activar SMS
				enqueue("", "");
				this.startSmsService();
			}
			
		}
	}

	public final void startSmsService() {
		Intent smsIntent = new Intent(getApplicationContext(), ServicioNotificadorSMS.class);
		startService(smsIntent);
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return this.binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		binder = new NotificadorBinder(this);
		this.finished = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("BodyGuard", "Finalizado ServicioNotificador");
	}

	@Override
	public int onStartCommand(Intent arg0, int arg1, int arg2) {

		// Starting does no work. Everything runs through binding and processQueue.
		return START_STICKY;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	
		
	}

}
