/*
 * Drives the location and address parts of Servicio through simulated fixes from Robolectric's
 * LocationManager. Starting the CR mode from the tabs shows a foreground notification that changes
 * once a fix arrives. getBestLocation chooses between the GPS fix and the network fix by accuracy.
 * Geocoder.fetchAddress asks the test GeocodingServer for an address and yields an empty string
 * when there is none or the server is down.
 */
package cynoria.bodyguard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import cynoria.bodyguard.servicio.Servicio;
import cynoria.bodyguard.util.Geocoder;
import phone.GeocodingServer;

public class LocationServiceTest extends OnPhone {

	/**
	 * An accuracy of 0 or below leaves the fix without any accuracy set. The last test shows that
	 * such a fix loses to a network fix.
	 */
	private void fix(String provider, double lat, double lng, float accuracy) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		if (accuracy > 0)
			l.setAccuracy(accuracy);
		// The simulated fix is delivered to the registered listeners; settling lets the service
		// handle it.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		phone.settle();
	}

	/**
	 * Reduces the best fix to "provider accuracy", for example "gps 8.0", or null when there is no
	 * fix.
	 */
	private String best(Servicio s) {
		Location l = s.getBestLocation();
		return l == null ? null : l.getProvider() + " " + l.getAccuracy();
	}

	@Test
	public void crModeServiceNotifiesWaitingThenObtainedAndGivesTheBestFixWithItsAddress() {
		// Marks the tutorial steps as shown and stores one protector contact, then starts the CR
		// mode with the crmBtn button.
		prefs("PrefsTutorial").edit().putBoolean("pasoIntroBG", true).putBoolean("pasoConfiguracion", true).putBoolean("pasoProtectores", true)
				.putBoolean("pasoCR", true).commit();
		prefs("PrefsContactos").edit().putString("lk-carlos", "+34600100003").commit();
		phone.click(phone.launch(new Intent(app, BGTabsActivity.class)).findViewById(R.id.crmBtn));
		Servicio s = phone.service(Servicio.class);
		Notification n = shadowOf(s).getLastForegroundNotification();
		assertEquals(text(R.string.esperando_localizacion), shadowOf(n).getContentText().toString());
		assertEquals(R.drawable.icono_sin_localizacion, n.icon);
		fix(LocationManager.NETWORK_PROVIDER, 41.3874, 2.1686, 500);
		// Once the first fix arrives, the notification with id 1 changes to the obtained text and
		// the active icon.
		n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(text(R.string.localizacion_obtenida), shadowOf(n).getContentText().toString());
		assertEquals(R.drawable.icono_activo, n.icon);
		assertEquals("network 500.0", best(s));
		// A GPS fix at 8 beats the network fix at 500, and the address comes from the
		// GeocodingServer for those coordinates.
		fix(LocationManager.GPS_PROVIDER, 40.4168, -3.7038, 8);
		Location l = s.getBestLocation();
		assertEquals("gps 8.0", best(s));
		assertEquals("Calle del Ejemplo 12, 28013 Madrid, Spain", s.getAddress(l.getLatitude(), l.getLongitude()));
	}

	@Test
	public void aRestartWithoutIntentEndsTheServiceAndAStartAgainKeepsOneSetOfListeners() {
		// A start with a null intent returns START_NOT_STICKY and stops the service itself.
		ServiceController<Servicio> restarted = Robolectric.buildService(Servicio.class).create();
		assertEquals(Service.START_NOT_STICKY, restarted.get().onStartCommand(null, 0, 1));
		assertTrue(shadowOf(restarted.get()).isStoppedBySelf());
		restarted.destroy();
		Intent cr = new Intent(app, Servicio.class).putExtra("modo", "CRM").putExtra("sensibilidad", 15);
		// Two starts with the same CRM intent end with two location listeners and one sensor
		// listener, the same set that a single start leaves.
		app.startService(cr);
		app.startService(cr);
		phone.settle();
		assertEquals(2, shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().size());
		assertEquals(1, shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().size());
	}

	@Test
	public void bestLocationIsTheMorePreciseFixElseTheOnlyOneElseNone() {
		app.startService(new Intent(app, Servicio.class).putExtra("modo", "SSM"));
		phone.settle();
		Servicio s = phone.service(Servicio.class);
		// Until any fix arrives there is no best location.
		assertNull(s.getBestLocation());
		fix(LocationManager.GPS_PROVIDER, 40.4168, -3.7038, 20);
		assertEquals("gps 20.0", best(s));
		// Network at 50 is less precise than GPS at 20, so GPS stays. Network at 5 then wins. GPS
		// at 5 ties and is chosen. GPS with no accuracy loses to network at 5.
		fix(LocationManager.NETWORK_PROVIDER, 40.4168, -3.7038, 50);
		assertEquals("gps 20.0", best(s));
		fix(LocationManager.NETWORK_PROVIDER, 40.4168, -3.7038, 5);
		assertEquals("network 5.0", best(s));
		fix(LocationManager.GPS_PROVIDER, 40.4168, -3.7038, 5);
		assertEquals("gps 5.0", best(s));
		fix(LocationManager.GPS_PROVIDER, 40.4168, -3.7038, 0);
		assertEquals("network 5.0", best(s));
	}

	@Test
	public void geocoderGivesTheNearestAddressElseNothing() {
		assertEquals("Calle del Ejemplo 12, 28013 Madrid, Spain", Geocoder.fetchAddress("40.4168", "-3.7038"));
		// A point far from any address the server knows gives an empty string.
		assertEquals("", Geocoder.fetchAddress("51.5", "-0.12"));
		// With the server stopped the result is also empty. The finally block restarts the server
		// so later tests find it up.
		GeocodingServer.stop();
		try {
			assertEquals("", Geocoder.fetchAddress("40.4168", "-3.7038"));
		} finally {
			GeocodingServer.start();
		}
	}
}
