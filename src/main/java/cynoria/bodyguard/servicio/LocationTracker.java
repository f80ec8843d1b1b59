/*
 * Listens to one location provider and keeps its latest fix for Servicio.getBestLocation, while
 * reporting new fixes and disabled providers back to the owning Servicio.
 */
package cynoria.bodyguard.servicio;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class LocationTracker implements LocationListener {
	
	private Servicio owner;
	private Location lastLocation;

		
	 public Location getLastLocation() {
		return this.lastLocation;
	}

	public LocationTracker(Servicio owner) {
		 this.owner = owner;
	 } 

	@Override
	public final void onLocationChanged(Location arg0) {
		this.owner.showLocationObtained();
		// Stays null until the first fix, which getBestLocation reads as no data from this
		// provider.
		this.lastLocation = arg0;		
	}

	@Override
	public final void onProviderDisabled(String provider) {
		this.owner.showProviderDisabled();
		
	}

	@Override
	public final void onProviderEnabled(String arg0) {
		//DO NOTHING		
		
	}

	@Override
	public final void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		// DO NOTHING
		}
	}
