/*
 * Checks the settings screen reached from the tabs menu: the values it shows, when Save stores
 * them in PrefsBodyGuard, that Finish stores nothing, and how each sensitivity slider maps to a
 * number from 10 to 30. Progress p shows as 30 minus p/5, so a stored sensitivity s appears as
 * progress (30 − s) × 5.
 */
package cynoria.bodyguard;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends OnPhone {

	/**
	 * The menu is built on a RoboMenu and its configuration item selected directly; settle lets
	 * the new activity come up before it is taken from the top.
	 */
	private Configuracion openSettings() {
		prefs("PrefsTutorial").edit().putBoolean("pasoIntroBG", true).putBoolean("pasoConfiguracion", true)
				.putBoolean("pasoProtectores", true).commit();
		phone.launch(new Intent(app, BGTabsActivity.class));
		BGTabsActivity tabs = phone.find(BGTabsActivity.class);
		RoboMenu menu = new RoboMenu(tabs);
		tabs.onCreateOptionsMenu(menu);
		tabs.onOptionsItemSelected(menu.findItem(R.id.menu_configuration));
		phone.settle();
		return (Configuracion) phone.top();
	}

	/**
	 * Reads the text of a view on whatever activity is on top, not only the settings screen.
	 */
	private String field(int id) {
		return ((TextView) phone.top().findViewById(id)).getText().toString();
	}

	@Test
	public void menuOpensSettingsWithDefaultsAndSavesOnlyWithTheThreePhones() {
		Configuracion conf = openSettings();
		assertEquals("112", field(R.id.phoneInput));
		assertEquals("091", field(R.id.phonePolInput));
		assertEquals("", field(R.id.customPhoneInput));
		// With only the two default numbers and no custom one, Save is refused with a toast and
		// the screen stays open.
		phone.click(R.id.SaveSettings);
		assertEquals(text(R.string.invalidSettings), ShadowToast.getTextOfLatestToast());
		assertSame(conf, phone.top());
		((EditText) conf.findViewById(R.id.customPhoneInput)).setText("600111222");
		((EditText) conf.findViewById(R.id.addressInput)).setText("Calle Mayor 1");
		// Each toggle shows its slider's buttons; road goes from 75 to 85, giving 30 − 17 = 13,
		// and home from 50 to 40, giving 22.
		phone.click(R.id.roadButton);
		phone.click(R.id.roadIncrement);
		phone.click(R.id.homeButton);
		phone.click(R.id.homeDecrement);
		phone.click(R.id.SaveSettings);
		assertTrue(conf.isFinishing() || conf.isDestroyed());
		assertEquals("600111222", prefs("PrefsBodyGuard").getString("telefono_custom", null));
		assertEquals("112", prefs("PrefsBodyGuard").getString("telefono", null));
		assertEquals("091", prefs("PrefsBodyGuard").getString("telefono_pol", null));
		assertEquals(13, prefs("PrefsBodyGuard").getInt("sens_acel_road", 0));
		assertEquals(22, prefs("PrefsBodyGuard").getInt("sens_acel_home", 0));
		assertEquals("Calle Mayor 1", prefs("PrefsBodyGuard").getString("direccion", null));
		// Left untouched, the alarm is saved as on at 0:0.
		assertTrue(prefs("PrefsBodyGuard").getBoolean("alarmaHRActivada", false));
		assertEquals("0:0", prefs("PrefsBodyGuard").getString("horaHR", null));
	}

	@Test
	public void storedValuesAreShownAndFinishLeavesThemUnsaved() {
		prefs("PrefsBodyGuard").edit().putString("telefono", "111").putString("telefono_pol", "222")
				.putString("telefono_custom", "333").putInt("sens_acel_road", 10).putInt("sens_acel_home", 30)
				.putString("direccion", "Sol 3").putBoolean("alarmaHRActivada", false).putString("horaHR", "7:5").commit();
		Configuracion conf = openSettings();
		assertEquals("333", field(R.id.customPhoneInput));
		assertEquals("Sol 3", field(R.id.addressInput));
		// Stored road sensitivity 10 shows as progress (30 − 10) × 5 = 100, and home 30 as 0.
		assertEquals(100, ((SeekBar) conf.findViewById(R.id.roadSeekbar)).getProgress());
		assertEquals(0, ((SeekBar) conf.findViewById(R.id.homeSeekBar)).getProgress());
		assertFalse(((CheckBox) conf.findViewById(R.id.alarmCheck)).isChecked());
		TimePicker time = conf.findViewById(R.id.timePicker1);
		assertEquals(7, (int) time.getCurrentHour());
		assertEquals(5, (int) time.getCurrentMinute());
		// The time picker stays disabled while the alarm box is unchecked.
		assertFalse(time.isEnabled());
		((EditText) conf.findViewById(R.id.phoneInput)).setText("999");
		// Finish closes the screen without saving, so the typed 999 never reaches the preferences.
		phone.click(R.id.finishButton);
		assertTrue(conf.isFinishing() || conf.isDestroyed());
		assertEquals("111", prefs("PrefsBodyGuard").getString("telefono", null));
	}

	@Test
	public void sensitivityIsThirtyMinusAFifthOfProgressAndTheToggleShowsTheSlider() {
		assertEquals("30", Configuracion.formatSensitivity(0));
		assertEquals("20", Configuracion.formatSensitivity(50));
		assertEquals("10", Configuracion.formatSensitivity(100));
		// Progress 4 gives 29, so the fifth is subtracted before rounding down; integer division
		// of 4 by 5 would leave 30.
		assertEquals("29", Configuracion.formatSensitivity(4));
		Configuracion conf = openSettings();
		SeekBar road = conf.findViewById(R.id.roadSeekbar);
		// The road slider starts at 75, sensitivity 15, and stays hidden with its buttons until
		// its toggle is pressed.
		assertEquals(75, road.getProgress());
		assertEquals(View.GONE, road.getVisibility());
		assertEquals(View.GONE, conf.findViewById(R.id.roadControls).getVisibility());
		phone.click(R.id.roadButton);
		assertEquals(View.VISIBLE, road.getVisibility());
		assertEquals(View.VISIBLE, conf.findViewById(R.id.roadControls).getVisibility());
		phone.click(R.id.roadDecrement);
		assertEquals(65, road.getProgress());
		assertEquals(17, conf.roadSensitivity);
		// Four steps of 10 from 65 would pass 100; progress stops at 100, sensitivity 10.
		for (int i = 0; i < 4; i++)
			phone.click(R.id.roadIncrement);
		assertEquals(100, road.getProgress());
		assertEquals(10, conf.roadSensitivity);
		phone.click(R.id.roadButton);
		assertEquals(View.GONE, road.getVisibility());
		assertEquals(View.GONE, conf.findViewById(R.id.roadControls).getVisibility());
		SeekBar home = conf.findViewById(R.id.homeSeekBar);
		phone.click(R.id.homeButton);
		assertEquals(View.VISIBLE, home.getVisibility());
		assertEquals(View.VISIBLE, conf.findViewById(R.id.homeControls).getVisibility());
		// Home starts at 50; one step up gives 60 and 30 − 12 = 18.
		phone.click(R.id.homeIncrement);
		assertEquals(60, home.getProgress());
		assertEquals(18, conf.homeSensitivity);
	}
}
