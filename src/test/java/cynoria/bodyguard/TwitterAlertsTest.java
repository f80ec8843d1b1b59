/*
 * Follows alerts sent as Twitter direct messages between account 1001, this phone's, and 1002. A
 * BodyGuard alert goes by message to the protector linked on Twitter and by SMS to the others, and
 * the tracker thread later sends no SMS for a message already fetched. The Rescue Center keeps one
 * Twitter receiver however often it starts, and a message from a protected contact opens its alert
 * screen.
 */
package cynoria.bodyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import java.util.List;
import java.util.Set;

import org.junit.Test;

import c.b.c_2;
import cynoria.bodyguard.contacts.Contact;
import cynoria.bodyguard.servicio.ServicioRC;
import cynoria.bodyguard.twitter.TwBroadcastReceiver;
import cynoria.bodyguard.twitter.TwTrackerThread;
import cynoria.bodyguard.twitter.TwitterSession;

public class TwitterAlertsTest extends OnPhone {

	private static c.b.j account(int id) {
		return new c.b.j(new c.b.d("k", "s", "token-" + id, "secret-" + id));
	}

	/** Starts the app signed in to Twitter (stored token) with that protector linked to account 1002. */
	private void startSignedIn(String lookupKey, String phoneNumber) {
		// Marks the tutorial steps, pasoHS included, as done so no tutorial dialog stands in the
		// way.
		SharedPreferences.Editor e = prefs("PrefsTutorial").edit();
		for (String s : "pasoIntroBG pasoConfiguracion pasoProtectores pasoHS".split(" "))
			e.putBoolean(s, true);
		e.commit();
		prefs("PrefsContactos").edit().putString(lookupKey, phoneNumber).commit();
		prefs("PrefsTwitter").edit().putString("pref_tw_token", "token-1001").putString("pref_tw_tokensecret", "secret-1001")
				.putString(lookupKey, "1002").commit();
		phone.launch(new Intent(app, BGTabsActivity.class));
		phone.click(R.id.twitterBtn);
		phone.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(TwitterSession.active);
	}

	@Test
	public void anAlertGoesToALinkedProtectorAsADirectMessageAndNeedsNoSmsOnceFetched() {
		prefs("PrefsContactos").edit().putString("lk-carlos", "+34600100003").commit();
		startSignedIn("lk-beatriz", "+34600100002");
		phone.click(R.id.hsmBtn);
		Notificador hs = phone.find(Notificador.class);
		// Threads alive now are noted so the tracker started by the alert can be told apart from
		// older ones.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// Volume down held from event time 1000 to 2600, that is 1600 ms, raises the alert in this
		// mode.
		hs.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(1000, 1000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
		hs.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(1000, 2600, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
		phone.settle();
		Thread tracker = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof TwTrackerThread && !before.contains(t)).findFirst().get();
		List<c_2> received = account(1002).a();
		assertEquals(1, received.size());
		assertTrue(received.get(0).d().startsWith("BodyGuard|"));
		assertEquals(Long.valueOf(1001), received.get(0).c().b());
		// Only the lk-carlos number, which has no Twitter link, gets an SMS.
		assertEquals(1, phone.sentSms.size());
		assertEquals("+34600100003", phone.sentSms.get(0).address);
		// the tracker finds it fetched at its first check, 15 s on, and sends no SMS for it
		phone.await(() -> !tracker.isAlive(), 25000);
		phone.settle();
		assertEquals(1, phone.sentSms.size());
	}

	@Test
	public void aSecondStartOfTheRescueCenterKeepsOneTwitterReceiver() {
		prefs("PrefsTwitter").edit().putString("pref_tw_token", "token-1001").putString("pref_tw_tokensecret", "secret-1001")
				.putBoolean("PrefTwActivo", true).commit();
		TwitterSession.restoreSession(app);
		app.startService(new Intent(app, ServicioRC.class));
		// Starting the service twice must not register its receiver twice.
		app.startService(new Intent(app, ServicioRC.class));
		phone.settle();
		assertEquals(1, shadowOf(app).getRegisteredReceivers().stream().filter(w -> w.broadcastReceiver instanceof TwBroadcastReceiver).count());
	}

	@Test
	public void aBodyGuardDirectMessageFromAProtectedContactRaisesTheRescueCenterAlert() {
		// the Rescue Center comes back on at boot, signed in, and polls at once
		prefs("PrefsServicios").edit().putBoolean("rcActivo", true).commit();
		prefs("PrefsProtegidos").edit().putString("lk-ana", "Ana Martín").commit();
		prefs("PrefsTwitter").edit().putString("pref_tw_token", "token-1001").putString("pref_tw_tokensecret", "secret-1001")
				.putBoolean("PrefTwActivo", true).putString("lk-ana", "1002").commit();
		account(1002).a("marta_vidal", "BodyGuard|01/02/2024|10:00:00|Help needed on the north trail");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Waits up to 5 s for the alert screen to come on top.
		phone.await(() -> phone.top() instanceof AlertaActivity, 5000);
		// The first contact of the service is locked once its alert arrives.
		assertTrue(((Contact) phone.service(ServicioRC.class).getContacts().get(0)).isLocked());
		String screen = phone.describe(phone.top());
		// The screen text is the failure message, so a miss shows what was on screen.
		assertTrue(screen, screen.contains("Ana Martín") && screen.contains("Help needed on the north trail"));
	}
}
