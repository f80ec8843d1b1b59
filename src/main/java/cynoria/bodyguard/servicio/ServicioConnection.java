/*
 * Keeps the Servicio handed over through ServicioBinder once bound, plus a flag telling whether
 * the binding is live.
 */
package cynoria.bodyguard.servicio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Interfaz entre {@link Servicio} y la Activity que lo controla
 * @see ServiceConnection
 *
 */
public final class ServicioConnection implements ServiceConnection {
	
	private Servicio service;
	private boolean connected;
	
	/**
	 * After a disconnect this is false while getService still returns the old reference.
	 */
	public final boolean isConnected() {
		return connected;
	}
	
	/**
	 * Null until the first connection.
	 */
	public final Servicio getService() {
		return service;
	}

	@Override
	public final void onServiceConnected(ComponentName component, IBinder binder) {
		ServicioBinder b = (ServicioBinder) binder;
		this.service = b.getService();
		this.connected = true;
	}

	@Override
	public final void onServiceDisconnected(ComponentName component) {
		this.connected = false;
	}

}
