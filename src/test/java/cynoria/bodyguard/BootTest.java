/*
 * Sends the boot-completed broadcast and checks that the rescue center comes back only when
 * PrefsServicios holds rcActivo as true. When it does, a dialog activity with the reactivation
 * message appears, and ServicioRC runs with the protected contacts read from PrefsProtegidos.
 */
package cynoria.bodyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;

import cynoria.bodyguard.contacts.Contact;
import cynoria.bodyguard.rc.BootDialogActivity;
import cynoria.bodyguard.servicio.ServicioRC;

public class BootTest extends OnPhone {

	/**
	 * Settling lets the receiver, the service start and the dialog activity all run before the
	 * test asserts anything.
	 */
	private void boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		phone.settle();
	}

	@Test
	public void bootRestartsTheRescueCenterOnlyWhenItWasOn() {
		// A stored protected contact without the rcActivo flag must start nothing: no screen and
		// no service.
		prefs("PrefsProtegidos").edit().putString("lk-carlos", "Carlos Ruiz").commit();
		boot();
		assertNull(phone.top());
		assertNull(phone.service(ServicioRC.class));

		prefs("PrefsServicios").edit().putBoolean("rcActivo", true).commit();
		boot();
		assertTrue(phone.top() instanceof BootDialogActivity);
		assertEquals(text(R.string.servicio_reactivado_rc), shadowOf((AlertDialog) phone.dialog()).getMessage().toString());
		ServicioRC service = phone.service(ServicioRC.class);
		// The single entry stored in PrefsProtegidos comes back as the service's only contact,
		// keyed by its lookup key.
		assertEquals(1, service.getContacts().size());
		assertEquals("lk-carlos", ((Contact) service.getContacts().get(0)).getLookupKey());
		// Confirming closes the dialog activity while the service keeps running.
		phone.answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(phone.top());
		assertTrue(ServicioRC.isRunning());
	}
}
