/*
 * Robolectric tests drive each alert mode end to end on the simulated phone from OnPhone. open
 * seeds the tutorial, settings and contact preferences, launches BGTabsActivity and taps a mode
 * button; sensor events, key presses, alarms and clock advances then trigger the alert. Calls are
 * read back from the intents the phone sent out, and texts from its sent SMS, with each text's
 * header checked per recipient. The ringtone is replaced by one that counts plays in rings, and
 * some tests set or call private members through ReflectionHelpers.
 */
package cynoria.bodyguard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import cynoria.bodyguard.servicio.SensorShakeListener;
import cynoria.bodyguard.util.AlarmRingtone;
import cynoria.bodyguard.util.UiUtils;
import phone.Phone;

public class AlertsTest extends OnPhone {
	/**
	 * Three protector numbers spread over two contacts in open, two under lk-ana and one under
	 * lk-carlos; bodies expects each to get the same texts.
	 */
	private static final String[] PHONES = { "+34600100001", "+34910200001", "+34600100003" };
	/**
	 * Counts play calls on the ringtone installed by open.
	 */
	private int rings;

	/**
	 * Returns the Notificador on top after tapping the view whose id is button inside
	 * BGTabsActivity.
	 */
	private Notificador open(int button) {
		// The phone plays no media: the ringtone is one that counts its plays.
		ReflectionHelpers.setStaticField(AlarmRingtone.class, "ringtone", new Ringtone(app, false) {
			@Override
			public void play() {
				rings++;
			}
		});
		SharedPreferences.Editor steps = prefs("PrefsTutorial").edit();
		for (String s : "pasoIntroBG pasoConfiguracion pasoProtectores pasoCR pasoHR pasoSS pasoHS pasoLL".split(" "))
			steps.putBoolean(s, true);
		steps.commit();
		// Values the assertions rely on: +34699000000 is the number called, 112 is named in CR, LL
		// texts, 091 in HS texts, and Calle Mayor 1 is the home address.
		prefs("PrefsBodyGuard").edit().putString("telefono", "112").putString("telefono_pol", "091").putString("telefono_custom", "+34699000000")
				.putInt("sens_acel_road", 15).putInt("sens_acel_home", 20).putString("direccion", "Calle Mayor 1").commit();
		// A contact's phones are stored newline separated under its lookup key.
		prefs("PrefsContactos").edit().putString("lk-ana", PHONES[0] + "\n" + PHONES[1]).putString("lk-carlos", PHONES[2]).commit();
		phone.click(phone.launch(new Intent(app, BGTabsActivity.class)).findViewById(button));
		return (Notificador) phone.top();
	}

	/**
	 * Builds an accelerometer reading with force only on the x axis; the timestamp is in
	 * nanoseconds, as in SensorEvent.
	 */
	private SensorEvent event(float x, long timestamp) {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		return SensorEventBuilder.newBuilder().setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, 0, 0 })
				.setTimestamp(timestamp).build();
	}

	private void shake() {
		// One reading of 40 at a timestamp of 2 s, then settle runs the work it posted.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(event(40, 2000000000L));
		phone.settle();
	}

	/**
	 * Gives null while the detail text is hidden, so a stopped countdown is told apart from one
	 * showing "0:00".
	 */
	private String countdown(Notificador n) {
		TextView t = n.findViewById(R.id.alertDetailText);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
	}

	/**
	 * Collects the tel: URIs of ACTION_CALL intents the phone sent out, in order.
	 */
	private List<String> calls() {
		List<String> calls = new ArrayList<>();
		for (Intent i : phone.outside)
			if (Intent.ACTION_CALL.equals(i.getAction()))
				calls.add(i.getData().toString());
		return calls;
	}

	/** The bodies every protector phone got, after checking each text's header. */
	private List<String> bodies() {
		List<String> first = null;
		for (String to : PHONES) {
			List<String> got = new ArrayList<>();
			for (Phone.Sms s : phone.sentSms)
				if (s.address.equals(to)) {
					// The header is BodyGuard|, today's dd/MM/yyyy| and a time with its bar: 10 +
					// 11 + 9 = 30 characters, which substring(30) cuts off.
					assertTrue(s.text, s.text.matches("BodyGuard\\|" + new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + "\\|\\d\\d:\\d\\d:\\d\\d\\|.*"));
					got.add(s.text.substring(30));
				}
			if (first == null)
				first = got;
			assertEquals(first, got);
		}
		// Every sent text must go to one of the three phones, each the same count: 3 phones times
		// n parts.
		assertEquals(PHONES.length * first.size(), phone.sentSms.size());
		return first;
	}

	/**
	 * Expected body: mode text, place, contact intro, number and outro, joined by single spaces.
	 */
	private String body(int mode, String where, String contact) {
		return text(mode) + " " + where + " " + text(R.string.contactIntro) + " " + contact + " " + text(R.string.contactOutro);
	}

	@Test
	public void hsKeyHeldVibratesThenCallsMutedAndTextsEveryProtectorPhone() {
		Notificador n = open(R.id.hsmBtn);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// A nonzero call volume lets the test see the alert mute it.
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
		long t = SystemClock.uptimeMillis();
		n.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
		// Repeat count 1 at 1.5 s means the key is still held: the long vibration plays but no
		// text goes out yet.
		n.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(t, t + 1500, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 1));
		phone.settle();
		assertArrayEquals(VibrationPatterns.longPattern, shadowOf((Vibrator) n.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		assertTrue(phone.sentSms.isEmpty());
		// Release at 1.6 s fires the alert: one call, call volume 0, and one text naming 091.
		n.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(t, t + 1600, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
		phone.settle();
		assertEquals(Arrays.asList("tel:+34699000000"), calls());
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals(Arrays.asList(body(R.string.hsAlertText, "Calle Mayor 1", "091")), bodies());
	}

	/**
	 * Holds volume up for 1.6 s, the press length that fired the HS alert above.
	 */
	private void holdVolumeKey(Notificador n) {
		long t = SystemClock.uptimeMillis();
		n.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0));
		n.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(t, t + 1600, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP, 0));
		phone.settle();
	}

	@Test
	public void llKeyHeldWithTheIntervalClearedStillCallsAndTexts() {
		Notificador n = open(R.id.llBtn);
		((TextView) n.findViewById(R.id.intervalEdit)).setText("");
		holdVolumeKey(n);
		assertEquals(Arrays.asList("tel:+34699000000"), calls());
		assertEquals(1, bodies().size());
	}

	@Test
	public void aTextThatFailsToSendDoesNotHoldBackTheNextOnes() {
		Notificador n = open(R.id.hsmBtn);
		// Every send fails, yet one attempt per phone is still recorded in sentSms.
		phone.unreachable.addAll(Arrays.asList(PHONES));
		holdVolumeKey(n);
		assertEquals(PHONES.length, phone.sentSms.size());
	}

	@Test
	public void aSecondShakeBeforeTheScreenShowsReleasesTheFirstWakeLock() {
		open(R.id.crmBtn);
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Two shakes before settle: the second replaces UiUtils.wakeLock, and after settling
		// neither lock may stay held.
		shadowOf(sm).sendSensorEventToListeners(event(40, 2000000000L));
		PowerManager.WakeLock first = UiUtils.wakeLock;
		shadowOf(sm).sendSensorEventToListeners(event(-40, 3000000000L));
		phone.settle();
		assertFalse(first.isHeld());
		assertFalse(UiUtils.wakeLock.isHeld());
	}

	@Test
	public void crShakeCountsDownRingingAndStopAsksAndStops() {
		Notificador n = open(R.id.crmBtn);
		shake();
		assertTrue(Notificador.isAlerting());
		// One second into the 30 s countdown it reads 0:29 and the ringtone has played twice.
		phone.advance(Duration.ofSeconds(1));
		assertEquals("0:29", countdown(n));
		assertEquals(2, rings);
		// Stop asks confirmQuestion; confirming ends the alert and hides the countdown, and 40 s
		// later nothing was called or texted.
		phone.click(R.id.actionButton);
		assertEquals(text(R.string.confirmQuestion), shadowOf((android.app.AlertDialog) phone.dialog()).getMessage().toString());
		phone.answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(Notificador.isAlerting());
		assertNull(countdown(n));
		phone.advance(Duration.ofSeconds(40));
		assertTrue(calls().isEmpty());
		assertTrue(phone.sentSms.isEmpty());
	}

	@Test
	public void crCountdownRunOutCallsAndTextsTheGeocodedAddress() {
		open(R.id.crmBtn);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.4168);
		fix.setLongitude(-3.7038);
		// This Madrid fix is what the text should carry as a geocoded street address.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shake();
		// 29 s is still inside the 30 s countdown; 2 s more passes its end.
		phone.advance(Duration.ofSeconds(29));
		assertTrue(calls().isEmpty());
		phone.advance(Duration.ofSeconds(2));
		assertEquals(Arrays.asList("tel:+34699000000"), calls());
		String all = body(R.string.crAlertText, "Calle del Ejemplo 12, 28013 Madrid, Spain", "112");
		// The body is too long for one text: each part has a header of 30, "n/2|" of 4 and at most
		// 106 body characters, 140 in all.
		assertEquals(Arrays.asList("1/2|" + all.substring(0, 106), "2/2|" + all.substring(106)), bodies());
	}

	@Test
	public void llStartIsEnabledWithBothFieldsThenSavesAndCountsDownTheMinutes() {
		Notificador n = open(R.id.llBtn);
		TextView where = n.findViewById(R.id.locationEdit), minutes = n.findViewById(R.id.intervalEdit);
		View start = n.findViewById(R.id.actionButton);
		// Start follows the fields: enabled once a location is typed, disabled again by an
		// interval of 0.
		assertFalse(start.isEnabled());
		where.setText("Plaza Mayor");
		assertTrue(start.isEnabled());
		minutes.setText("0");
		assertFalse(start.isEnabled());
		minutes.setText("2");
		phone.click(start);
		assertEquals(2, prefs("PrefsBodyGuard").getInt("timeLL", 0));
		assertEquals("Plaza Mayor", prefs("PrefsBodyGuard").getString("locationLL", null));
		// 2 minutes is 120 s: at 119 s the clock shows 0:00 and nothing is sent; 2 s later the LL
		// text goes out with the location-unavailable note.
		phone.advance(Duration.ofSeconds(119));
		assertEquals("0:00", countdown(n));
		assertTrue(phone.sentSms.isEmpty());
		phone.advance(Duration.ofSeconds(2));
		assertEquals(Arrays.asList(body(R.string.llAlertText, "Plaza Mayor, " + text(R.string.locationUnavailable), "112")), bodies());
	}

	@Test
	public void hrDailyAlarmStartsTheFiveMinuteCountdownThenTextsWithoutACall() {
		Calendar at = Calendar.getInstance();
		// An alarm time an hour ago, so the next trigger must fall within the coming day; it is
		// stored as unpadded hour:minute.
		at.add(Calendar.HOUR_OF_DAY, -1);
		prefs("PrefsBodyGuard").edit().putBoolean("alarmaHRActivada", true)
				.putString("horaHR", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE)).commit();
		Notificador n = open(R.id.hrmBtn);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		long now = System.currentTimeMillis();
		// The alarm repeats daily, lands after now but within a day, and at the stored hour and
		// minute.
		assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(prefs("PrefsBodyGuard").getString("horaHR", ""), at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
		// Firing it keeps the same Notificador on top with a 5:00 countdown; when that ends a text
		// goes out but no call.
		phone.fireAlarmsUntil(alarm.getTriggerAtMs());
		assertSame(n, phone.top());
		assertEquals("5:00", countdown(n));
		assertEquals(text(R.string.hrCountdownText), ((TextView) n.findViewById(R.id.alertText)).getText().toString());
		phone.advance(Duration.ofMinutes(5));
		assertTrue(calls().isEmpty());
		assertEquals(Arrays.asList(text(R.string.hrAlertActiveText) + " Calle Mayor 1"), bodies());
	}

	@Test
	public void messageHasTheHeaderAndSplitsPast140CharactersWithoutAccents() {
		Notificador n = open(R.id.hsmBtn);
		String fits = "Calle de Ávila 35, 28013 Madrid ESP"; // a body of 110 characters: 140 with the header
		String[] addresses = { fits, fits + "X", fits + String.join("", java.util.Collections.nCopies(200, "y")) };
		for (int k = 0; k < 3; k++) {
			// Each pass swaps in a profile with one address and calls the private buildMessage
			// directly, so nothing is sent.
			ReflectionHelpers.setField(n, "valores", new SafeguardProfile("HSM", null, "112", "091", "", 0, 0, addresses[k], false, "", 0, ""));
			List<String> parts = ReflectionHelpers.callInstanceMethod(n, "buildMessage");
			// The expected body has Á turned into A, as stripAccents does.
			String all = body(R.string.hsAlertText, addresses[k].replace('Á', 'A'), "091");
			assertEquals(k + 1, parts.size());
			for (int i = 0; i < parts.size(); i++) {
				String part = parts.get(i);
				assertTrue(part.length() <= 140);
				assertTrue(part.matches("BodyGuard\\|\\d\\d/\\d\\d/\\d{4}\\|\\d\\d:\\d\\d:\\d\\d\\|.*"));
				// One part holds the whole body; split parts hold "i/n|" plus 106 body characters.
				// With 200 extra characters the 310-character body needs 3 parts, with 1 extra, 2.
				assertEquals(k == 0 ? all : (i + 1) + "/" + (k + 1) + "|" + all.substring(106 * i, Math.min(all.length(), 106 * (i + 1))), part.substring(30));
			}
		}
	}

	@Test
	public void stripAccentsReplacesTheAccentedLetters() {
		// Accented lower and upper case vowels, ÿ and Ÿ map to plain letters and ç to c; plain
		// letters and spaces are kept.
		assertEquals("aaaaeeeiioouu AEIOUAEIOU Yyc n", UiUtils.stripAccents("áàâãéêëíìóôúû ÁÉÍÓÚÀÈÌÒÙ Ÿÿç n"));
	}

	@Test
	public void shakeAlertsOnlyAboveTheSensitivityAndAfterTheMinimumInterval() {
		// timestamps in nanoseconds: the interval is 100 ms
		assertFalse(shook(18.75f, 1000000000L));
		assertFalse(shook(20, 100000000L));
		assertTrue(shook(20, 1000000000L));
		assertEquals(30000, Notificador.countdownMillis);
	}

	/**
	 * Resets the shared alerting flag first, since it is static and would carry over from the
	 * previous call.
	 */
	private boolean shook(float x, long timestamp) {
		Notificador.setAlerting(false);
		new SensorShakeListener(app, 15).onSensorChanged(event(x, timestamp));
		return Notificador.isAlerting();
	}
}
