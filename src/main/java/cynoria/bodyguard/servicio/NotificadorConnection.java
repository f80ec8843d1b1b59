package cynoria.bodyguard.servicio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import cynoria.bodyguard.contacts.Contact;
import cynoria.bodyguard.twitter.TwitterSession;

/**
 * Interfaz para controlar {@link ServicioNotificador} y automatizar los envíos por
 * Twitter y SMS.<br/>
 * Inicialmente, ha de utilizarse {@link #enqueueForContact(Contact, ArrayList)} para
 * cada uno de los contactos a los que se desee enviar mensajes.
 * @see ServiceConnection
 *
 */
public final class NotificadorConnection implements ServiceConnection {
	
	private ServicioNotificador service;
	private boolean connected;
	/**
	 * messageQueue and contactQueue feed Twitter, while addressQueue and bodyQueue feed SMS.
	 * Within each pair, entries are put in the same order so the consumer can take them in step.
	 */
	private LinkedBlockingQueue messageQueue;
	private LinkedBlockingQueue contactQueue;
	private LinkedBlockingQueue bodyQueue;
	private LinkedBlockingQueue addressQueue;
	
	/**
	 * Contador de los elementos encolados para Twitter, que se pasa al servicio al conectarse.
	 * @see {@link ServicioNotificador#pendingCount}
	 */
	private int pendingCount;
	
	public NotificadorConnection() {
		this.messageQueue = new LinkedBlockingQueue();
		this.contactQueue = new LinkedBlockingQueue();
		this.bodyQueue = new LinkedBlockingQueue();
		this.addressQueue = new LinkedBlockingQueue();
		this.pendingCount = 0;
	}
	
	/**
	 * The address goes in before the body, and the consumer takes them as pairs in that order.
	 */
	private void enqueue(String dest, String body) {
		try {
			addressQueue.put(dest);
			bodyQueue.put(body);
		}catch(InterruptedException e) {/**/}
	}
	
	/**
	 * Only entries with a contact count as pending. The null-contact stop marker adds a message
	 * but no contact.
	 */
	private void enqueueContact(Contact contact, String message) {
		try {
			messageQueue.put(message);
			if(contact != null) {
				contactQueue.put(contact);
				pendingCount++;
			}
		}catch(InterruptedException e) {/**/}
	}
	
	/**
	 * Añade a la cola los mensajes de la lista para el contacto dado. Si la sesión de Twitter está activa y el
	 * contacto utiliza Twitter, los mensajes se encolan para Twitter; en otro caso, se encolan para enviarse
	 * por SMS a cada uno de los números del contacto.
	 * @param contact Contacto protegido.
	 * @param list Lista de mensajes que se desean enviar a este contacto.
	 */
	public final void enqueueForContact(Contact contact, ArrayList list) {
		// For Twitter, each message is queued once for the contact. For SMS, each message is
		// queued once per number; for example, 2 numbers and 3 messages give 6 entries.
		if( TwitterSession.active && contact.hasPendingTwitter() ) {
			for(int i=0; i < list.size(); i++) {
				enqueueContact(contact, (String) list.get(i));
			}
		} else {
			// A contact with no note lines queues nothing for SMS.
			String[] numberList = contact.getNoteLines();
			for(int i=0; i < numberList.length; i++) {
				for(int j=0; j < list.size(); j++) {
					enqueue(numberList[i], (String) list.get(j));
				}
			}
		}
			
	}
	
	public final boolean isConnected() {
		return connected;
	}
	
	/**
	 * Marca el fin de la cola de mensajes SMS.
	 */
	public final void enqueueStop() {
		// An empty address with an empty body is the end marker of the SMS queue.
		enqueue("","");
	}
	
	/**
	 * Marca el fin de la cola de mensajes de Twitter.
	 */
	public final void enqueueStopNoContact() {
		// The empty message ends the loop in ServicioNotificador.processQueue, and no contact is
		// taken for it.
		enqueueContact(null, "");
	}

	@Override
	public final void onServiceConnected(ComponentName component, IBinder binder) {
		NotificadorBinder b = (NotificadorBinder) binder;
		this.service = b.getService();
		this.connected = true;
		// The count and queues must reach the service before processing starts. processQueue
		// blocks this callback's thread on take() until the empty message arrives, so the stop
		// marker must already be queued or be added from another thread.
		this.service.setPendingCount(this.pendingCount);
		this.service.setQueues(this.messageQueue,this.contactQueue,this.bodyQueue, this.addressQueue); //Pasar las colas para que el servicio pueda acceder a su contenido	
		// The SMS service is started here whether or not the SMS queues hold anything.
		this.service.startSmsService();	
		this.service.processQueue(); //Procesar las colas de Twitter
	}

	@Override
	public final void onServiceDisconnected(ComponentName component) {
		this.connected = false;
	}

}
