package cynoria.bodyguard;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cynoria.bodyguard.dialog.TutorialHelper;
import cynoria.bodyguard.servicio.ServicioRC;
import cynoria.bodyguard.twitter.TwitterSession;
import cynoria.bodyguard.util.AlarmRingtone;
import phone.Phone;

/**
 * Runs each test on a new phone with the app as a new process: Robolectric keeps the app's
 * classes between tests, so the static state the app holds starts again from its first values.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OnPhone {
	protected Phone phone;
	protected Application app;

	@Before
	public void newProcess() {
		// Every static field the app keeps must be reset here, before the phone boots. A static
		// left out carries its value over from the previous test.
		ReflectionHelpers.setStaticField(TutorialHelper.class, "prefs", null);
		ReflectionHelpers.setStaticField(TutorialHelper.class, "showing", false);
		Notificador.setAlerting(false);
		Notificador.setHrmAlertActive(false);
		ServicioRC.stopAlert();
		ReflectionHelpers.setStaticField(ServicioRC.class, "running", false);
		TwitterSession.active = false;
		ReflectionHelpers.setStaticField(RescueCenterActivity.class, "rcActivo", false);
		ReflectionHelpers.setStaticField(AlarmRingtone.class, "ringtone", null);
		c.b.j.resetService();
		app = RuntimeEnvironment.getApplication();
		phone = Phone.boot();
	}

	@After
	public void powerOff() {
		// Runs even after a failed test, so the next test starts on a new phone.
		phone.shutdown();
	}

	protected String text(int id) {
		return app.getString(id);
	}

	protected SharedPreferences prefs(String name) {
		// Mode 0 is MODE_PRIVATE.
		return app.getSharedPreferences(name, 0);
	}
}
