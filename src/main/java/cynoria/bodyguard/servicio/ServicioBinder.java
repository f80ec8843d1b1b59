/*
 * Lets ServicioConnection reach Servicio; Servicio creates it in onCreate and returns that one
 * instance from onBind.
 */
package cynoria.bodyguard.servicio;

import android.os.Binder;

/**
 * Binder para {@link Servicio}.
 * 
 * @see Binder
 *
 */
public final class ServicioBinder extends Binder {

	private Servicio service;

	public ServicioBinder() {

	}

	public ServicioBinder(Servicio service) {
		this.service = service;
	}

	public final Servicio getService() {
		return service;
	}


}
