/*
 * Hands ServicioNotificador to NotificadorConnection, which casts the IBinder to this type; built
 * without arguments, getService returns null.
 */
package cynoria.bodyguard.servicio;

import android.os.Binder;

/**
 * Binder para {@link ServicioNotificador}.
 * 
 * @see Binder
 *
 */
public final class NotificadorBinder extends Binder {

	private ServicioNotificador service;

	public NotificadorBinder() {

	}

	public NotificadorBinder(ServicioNotificador service) {
		this.service = service;
	}

	public final ServicioNotificador getService() {
		return service;
	}


}
