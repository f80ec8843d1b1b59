package cynoria.bodyguard.servicio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;

import cynoria.bodyguard.RescueCenterActivity;

/**
 * ServiceConnection para el servicio ServicioRC.
 * @see ServicioRC
 * @see ServiceConnection
 *
 */
public final class RcConnection implements ServiceConnection {

	private ServicioRC service;
	private boolean connected;
	private ArrayList contacts;
	private RescueCenterActivity activity;
	
	public RcConnection(RescueCenterActivity activity) {
		super();
		this.activity = activity;
		// The activity's list is captured now. It is handed to the service only if the service has
		// no list yet.
		this.contacts = activity.getItems();
	}
	
	public final boolean isConnected() {
		return connected;
	}
	
	public final ServicioRC getService() {
		return service;
	}

	@Override
	public final void onServiceConnected(ComponentName component, IBinder binder) {
		RcBinder b = (RcBinder) binder;
		// The cast holds only when bound to ServicioRC, whose onBind returns an RcBinder.
		this.service = b.getService();
		//Si la lista de contactos del servicio aun no había sido establecida, enviar lista actual vía setContacts().
		if(this.service.getContacts() == null) { //Si el servicio RC se inició al arrancar el terminal, la lista ya se cargó del archivo.
			this.service.setContacts(this.contacts);
		}
		//Si ya existe, simplemente indica a la Activity que use ésta
		else if(this.activity != null) {
			// A service started at boot has already loaded its contacts, so the activity adopts
			// the service's list instead.
			this.activity.setItems(this.service.getContacts());
		}
		//Siempre, si hay activity, pasarle el adapter
		if(this.activity != null) {
			// The adapter is static on RescueCenterActivity. The service uses it to refresh the
			// list when a contact becomes locked.
			this.service.setAdapter(RescueCenterActivity.getAdapter());
		}
		//Si estaba sonando la alarma, detenerla
		ServicioRC.stopAlert();
		// This is reached only after stopAlert, so every connection silences a ringing alarm.
		this.connected = true;
	}

	@Override
	public final void onServiceDisconnected(ComponentName component) {
		this.connected = false;
	}
	
}
