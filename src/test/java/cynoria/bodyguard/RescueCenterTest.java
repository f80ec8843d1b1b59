/*
 * Runs the rescue center tab, which is RescueCenterActivity together with ServicioRC. It checks
 * activation, alert SMS from protected contacts, the alert screen and ringing, unlocking and
 * clearing an alert, and adding or removing protected contacts. Protected contacts live in
 * PrefsProtegidos as lookup key to name, and received alerts in PrefsAlertas under the sender's
 * lookup key. The @After hook stops any alert left ringing.
 */
package cynoria.bodyguard;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cynoria.bodyguard.contacts.Contact;
import cynoria.bodyguard.servicio.ServicioRC;
import cynoria.bodyguard.util.AlarmRingtone;

public class RescueCenterTest extends OnPhone {
	static final String CARLOS = "+34600100003";
	/**
	 * The two parts of one alert SMS, marked 1/2 and 2/2, with fields separated by '|' after the
	 * "BodyGuard" header. The {{lat,lng}} in the first part becomes the geocoded address.
	 */
	static final String P1 = "BodyGuard|12/12/2026|10:00:00|1/2|Accidente en {{40.4168,-3.7038}}";
	static final String P2 = "BodyGuard|12/12/2026|10:00:00|2/2|. Llamame";
	/**
	 * Text of both parts joined, after the coordinates are replaced by the address the
	 * GeocodingServer gives for them.
	 */
	static final String SHOWN = "Accidente en Calle del Ejemplo 12, 28013 Madrid, Spain. Llamame";

	@After
	public void quiet() {
		ServicioRC.stopAlert();
	}

	/**
	 * Marks every tutorial step as shown, optionally stores Carlos as protected, opens the tabs
	 * and switches to the rescue center tab at index 1.
	 */
	private RescueCenterActivity openRc(boolean withCarlos) {
		SharedPreferences.Editor steps = prefs("PrefsTutorial").edit();
		for (String s : "pasoIntroBG pasoConfiguracion pasoProtectores pasoIntroRC pasoCR pasoHR pasoSS pasoHS pasoLL".split(" "))
			steps.putBoolean(s, true);
		steps.commit();
		if (withCarlos)
			prefs("PrefsProtegidos").edit().putString("lk-carlos", "Carlos Ruiz").commit();
		phone.launch(new Intent(app, BGTabsActivity.class));
		phone.selectTab(1);
		RescueCenterActivity rc = phone.find(RescueCenterActivity.class);
		// the phone sets the tab content's mParent field, but Robolectric answers getParent() from its shadow
		shadowOf(rc).setParent(phone.find(BGTabsActivity.class));
		return rc;
	}

	/**
	 * Opens the tab with Carlos protected, presses activate and confirms, so the service is
	 * running when it returns.
	 */
	private RescueCenterActivity startRc() {
		RescueCenterActivity rc = openRc(true);
		phone.click(rc.findViewById(R.id.activateButton));
		phone.answer(BUTTON_POSITIVE);
		return rc;
	}

	private String shown(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void activatingWithoutContactsOnlyWarns() {
		RescueCenterActivity rc = openRc(false);
		phone.click(rc.findViewById(R.id.activateButton));
		// Without any protected contact, activation only shows a toast: no dialog appears and no
		// service starts.
		assertEquals(text(R.string.notEnoughContacts), ShadowToast.getTextOfLatestToast());
		assertNull(phone.dialog());
		assertNull(phone.service(ServicioRC.class));
	}

	@Test
	public void activatingAsksThenRunsTheServiceAndAgainStopsIt() {
		RescueCenterActivity rc = openRc(true);
		phone.click(rc.findViewById(R.id.activateButton));
		assertEquals(text(R.string.startConfirm), shadowOf((AlertDialog) phone.dialog()).getMessage().toString());
		phone.answer(BUTTON_POSITIVE);
		ServicioRC service = phone.service(ServicioRC.class);
		assertNotNull(service);
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		// Activation also writes rcActivo to PrefsServicios; BootTest relies on that flag to
		// restart the service after a boot.
		assertTrue(prefs("PrefsServicios").getBoolean("rcActivo", false));
		assertEquals(text(R.string.rcActiveText), shown(rc.getWindow().getDecorView(), R.id.statusText));
		ImageButton button = (ImageButton) rc.findViewById(R.id.activateButton);
		assertEquals(R.drawable.rcActive, shadowOf(button.getDrawable()).getCreatedFromResId());
		// Pressing the button again stops the service, clears the flag and brings back the start
		// text.
		phone.click(button);
		assertNull(phone.service(ServicioRC.class));
		assertFalse(prefs("PrefsServicios").getBoolean("rcActivo", true));
		assertEquals(text(R.string.startText), shown(rc.getWindow().getDecorView(), R.id.statusText));
	}

	@Test
	public void alertSmsFromAProtectedContactRingsAndShowsTheMessage() {
		RescueCenterActivity rc = startRc();
		AtomicInteger rings = new AtomicInteger();
		Thread[] ringer = new Thread[1];
		// Puts in a ringtone whose play() only counts calls and records its thread, so the test
		// can see repeated rings and the ringing stop.
		ReflectionHelpers.setStaticField(AlarmRingtone.class, "ringtone", new Ringtone(app, false) {
			@Override
			public void play() {
				ringer[0] = Thread.currentThread();
				rings.incrementAndGet();
			}
		});
		phone.receiveSms(CARLOS, P1, P2);
		AlertaActivity alert = phone.find(AlertaActivity.class);
		assertNotNull(alert);
		View screen = alert.getWindow().getDecorView();
		// The contact line holds the name, date and time, each followed by two spaces, and the
		// details line holds the joined text with the address.
		assertEquals("Carlos Ruiz  12/12/2026  10:00:00  ", shown(screen, R.id.alerta_contact));
		assertEquals(SHOWN, shown(screen, R.id.alerta_details));
		assertTrue(((Contact) rc.getItems().get(0)).isLocked());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The alert notification uses id 2, while the service's own notification is a separate
		// one.
		assertEquals(R.drawable.icono_alerta, shadowOf(nm).getNotification(2).icon);
		// Waiting for two or more plays shows that the ring repeats. After the stop button the
		// ringing thread ends and the button hides.
		phone.await(() -> rings.get() >= 2, 5000);
		phone.click(alert.findViewById(R.id.alerta_button));
		phone.await(() -> !ringer[0].isAlive(), 2000);
		assertEquals(View.GONE, alert.findViewById(R.id.alerta_button).getVisibility());
	}

	@Test
	public void aRestartWithoutIntentReloadsTheProtectedContactsAndStillAlerts() {
		prefs("PrefsProtegidos").edit().putString("lk-carlos", "Carlos Ruiz").commit();
		ServiceController<ServicioRC> restarted = Robolectric.buildService(ServicioRC.class).create();
		// A null-intent start reloads the protected contacts from PrefsProtegidos, so an SMS from
		// Carlos still opens the alert screen.
		restarted.get().onStartCommand(null, 0, 1);
		phone.receiveSms(CARLOS, P1, P2);
		assertNotNull(phone.find(AlertaActivity.class));
		restarted.destroy();
	}

	@Test
	public void smsFromAnUnknownNumberOrWithoutTheHeaderChangesNothing() {
		RescueCenterActivity rc = startRc();
		// Neither an unknown sender nor text that does not start with the header opens an alert,
		// locks a contact or stores anything in PrefsAlertas.
		phone.receiveSms("+34699999999", P1, P2);
		phone.receiveSms(CARLOS, "Hola " + P1);
		assertNull(phone.find(AlertaActivity.class));
		assertFalse(((Contact) rc.getItems().get(0)).isLocked());
		assertTrue(prefs("PrefsAlertas").getAll().isEmpty());
	}

	@Test
	public void tappingALockedContactUnlocksItAndItsOptionsClearTheMessage() {
		RescueCenterActivity rc = startRc();
		phone.receiveSms(CARLOS, P1, P2);
		Contact carlos = (Contact) rc.getItems().get(0);
		assertTrue(prefs("PrefsAlertas").contains("lk-carlos"));
		ListView list = (ListView) rc.findViewById(R.id.contactList);
		// Tapping the locked contact unlocks it, clears the static alertRunning flag and shows the
		// stored message.
		list.performItemClick(null, 0, 0);
		phone.settle();
		assertFalse(carlos.isLocked());
		assertFalse((Boolean) ReflectionHelpers.getStaticField(ServicioRC.class, "alertRunning"));
		assertEquals(SHOWN, shadowOf((AlertDialog) phone.dialog()).getMessage().toString());
		// The negative button offers to clear the message, and confirming removes the entry from
		// PrefsAlertas and empties the contact's detail.
		phone.answer(BUTTON_NEGATIVE);
		assertEquals(text(R.string.contactConfirm), shadowOf((AlertDialog) phone.dialog()).getMessage().toString());
		phone.answer(BUTTON_POSITIVE);
		assertFalse(prefs("PrefsAlertas").contains("lk-carlos"));
		assertEquals("", carlos.getSmsDetail());
	}

	@Test
	public void contactsArePickedWithTheButtonOrTheAddEntryAndRemovedFromTheirDialog() {
		RescueCenterActivity rc = openRc(false);
		ListView list = (ListView) rc.findViewById(R.id.contactList);
		phone.click(rc.findViewById(R.id.addButton));
		((ListView) phone.top().findViewById(R.id.contact_list)).performItemClick(null, 2, 0);
		phone.settle();
		assertEquals("Carlos Ruiz", prefs("PrefsProtegidos").getString("lk-carlos", null));
		// Position 1, the entry after Carlos, also opens the picker, where entry 0 adds Ana as a
		// second contact.
		list.performItemClick(null, 1, 0);
		phone.settle();
		((ListView) phone.top().findViewById(R.id.contact_list)).performItemClick(null, 0, 0);
		phone.settle();
		assertEquals(2, prefs("PrefsProtegidos").getAll().size());
		// The row's context menu has a remove button. Confirming it leaves only Ana stored.
		list.getChildAt(0).showContextMenu();
		phone.click(phone.dialog().findViewById(R.id.removeButton));
		phone.answer(BUTTON_POSITIVE);
		assertEquals(Collections.singletonMap("lk-ana", "Ana Martín"), prefs("PrefsProtegidos").getAll());
	}
}
