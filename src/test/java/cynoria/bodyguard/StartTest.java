/*
 * Starts the app from its splash screen and checks that it gives way to the two tabs, then that
 * accepting the intro dialog records that step and opens the configuration dialog.
 */
package cynoria.bodyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

public class StartTest extends OnPhone {

	@Test
	public void splashOpensBothTabsAndTheIntroStepLeadsToSettings() {
		assertTrue(phone.launchApp() instanceof Splash);
		// Waits up to 10 s for the splash to hand over.
		phone.await(() -> phone.find(BGTabsActivity.class) != null, 10000);
		assertEquals(Arrays.asList(text(R.string.tab_bodyguard), text(R.string.tab_rescue_center)), phone.tabTitles());
		assertTrue(phone.find(Splash.class) == null);
		assertEquals(text(R.string.introBgTitle), shadowOf(phone.dialog()).getTitle().toString());
		phone.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(text(R.string.configurationTitle), shadowOf(phone.dialog()).getTitle().toString());
		assertTrue(prefs("PrefsTutorial").getBoolean("pasoIntroBG", false));
	}
}
