/*
 * Gives RcConnection the ServicioRC it binds to; ServicioRC builds one in onStartCommand, only
 * when none exists yet.
 */
package cynoria.bodyguard.servicio;

import android.os.Binder;

/**
 * Binder para {@link ServicioRC}.
 * 
 * @see Binder
 *
 */
public final class RcBinder extends Binder {

	private ServicioRC service;

	public RcBinder() {

	}

	public RcBinder(ServicioRC service) {
		this.service = service;
	}

	public final ServicioRC getService() {
		return service;
	}


}
