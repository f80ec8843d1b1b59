/*
 * Drives the BodyGuard tab through its protection modes on a simulated phone. Without a protector
 * a mode refuses to start. With one, each mode opens its screen and its step dialog, some modes
 * also ask to turn location on, and a tap on the mode's image stops it. A last test checks how a
 * profile splits its start time into hour and minute.
 */
package cynoria.bodyguard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SafeguardTest extends OnPhone {

	/**
	 * Marks the three tutorial steps as done so no tutorial dialog covers the tab; with protectors
	 * it first stores one contact key holding two numbers, one a line.
	 */
	private BodyGuardActivity start(boolean protectors) {
		prefs("PrefsTutorial").edit().putBoolean("pasoIntroBG", true).putBoolean("pasoConfiguracion", true)
				.putBoolean("pasoProtectores", true).commit();
		if (protectors)
			prefs("PrefsContactos").edit().putString("lk-ana", "+34600100001\n+34910200001").commit();
		phone.launch(new Intent(app, BGTabsActivity.class));
		return phone.find(BodyGuardActivity.class);
	}

	/** The showing alert dialog whose title or message is that text, else null. */
	private AlertDialog showing(int text) {
		// Goes through every dialog shown so far and skips closed ones, because earlier dialogs of
		// the same test stay in that list.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && (text(text).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))
					|| text(text).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))))
				return (AlertDialog) d;
		return null;
	}

	@Test
	public void withoutProtectorsAModeShowsTheNoProtectorsToast() {
		phone.click(start(false).findViewById(R.id.crmBtn));
		assertEquals(text(R.string.noProtectores), ShadowToast.getTextOfLatestToast());
		assertNull(phone.find(Notificador.class));
	}

	@Test
	public void eachModeShowsItsScreenStepAndLocationPromptAndItsImageLeaves() {
		BodyGuardActivity bg = start(true);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// One row a mode: its button, the image its screen must show, the title of its step
		// dialog, and 1 when the location prompt must appear, as GPS was turned off above.
		int[][] modes = { { R.id.crmBtn, R.drawable.cr_mode, R.string.crTitle, 1 }, { R.id.hrmBtn, R.drawable.hr_mode, R.string.hrTitle, 0 },
				{ R.id.ssmBtn, R.drawable.ss_mode, R.string.ssTitle, 1 }, { R.id.hsmBtn, R.drawable.hs_mode, R.string.hsTitle, 0 },
				{ R.id.llBtn, R.drawable.ll_mode, R.string.llTitle, 1 } };
		for (int[] m : modes) {
			phone.click(bg.findViewById(m[0]));
			Notificador n = (Notificador) phone.top();
			assertEquals(m[1], shadowOf(((ImageView) n.findViewById(R.id.modeImage)).getDrawable()).getCreatedFromResId());
			AlertDialog prompt = showing(R.string.locationDisabled);
			assertEquals(m[3] == 1, prompt != null);
			if (prompt != null) {
				prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				phone.settle();
				// Taking the settings intent off the end leaves the outside list as it was before
				// this mode.
				assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, phone.outside.remove(phone.outside.size() - 1).getAction());
			}
			showing(m[2]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			phone.settle();
			phone.click(R.id.modeImage);
			// The stop question must be the dialog on top, not just one still showing.
			assertSame(showing(R.string.stopAlertQuestion), phone.dialog());
			phone.answer(DialogInterface.BUTTON_POSITIVE);
			assertNull(phone.find(Notificador.class));
		}
		assertTrue(prefs("PrefsTutorial").getBoolean("pasoLL", false));
	}

	@Test
	public void profileReadsTheStartHourAndMinuteOfItsTime() {
		for (String[] t : new String[][] { { "7:30", "7", "30" }, { "23:5", "23", "5" }, { "0:0", "0", "0" } }) {
			// The tenth argument is the time string; hour and minute come unpadded, so 23:5 gives
			// 23 and 5.
			SafeguardProfile p = new SafeguardProfile("HRM", null, "", "", "", 0, 0, "", true, t[0], 0, "");
			assertEquals(Integer.parseInt(t[1]), p.getStartHour());
			assertEquals(Integer.parseInt(t[2]), p.getStartMinute());
		}
	}
}
