/*
 * Simulates the free edition installed beside this app and checks the settings import on first
 * run. BGTabsActivity sends a GET_PREFS request and waits to build its tabs. PrefsActivity answers
 * that request with the four preference files, but only for a caller whose signing key matches.
 * Feeding that answer back into the tabs activity restores every file, builds the two tabs once,
 * and offers to uninstall the free package.
 */
package cynoria.bodyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cynoria.bodyguard.free.PrefsActivity;
import cynoria.bodyguard.twitter.TwitterSession;

public class FreeImportTest extends OnPhone {
	/**
	 * Action of the request, sent to the free package, that asks for its stored settings.
	 */
	private static final String GET_PREFS = "cynoria.bodyguard.action.GET_PREFS";
	/**
	 * The four preference files that the answer must carry and the import must restore, each
	 * compared key by key.
	 */
	private static final List<String> FILES = Arrays.asList("PrefsBodyGuard", "PrefsContactos", "PrefsTwitter", "PrefsTutorial");

	/** The free edition, installed beside this app, answers GET_PREFS. */
	private void installFreeEdition() {
		// Registers an activity in the free package that resolves GET_PREFS, so the app finds it
		// and sends its request there.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "cynoria.bodyguard.free";
		info.activityInfo.name = "cynoria.bodyguard.free.PrefsActivity";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(GET_PREFS).setPackage("cynoria.bodyguard.free"), info);
	}

	/**
	 * The three phone numbers in PrefsBodyGuard; the second test shows that once they are stored,
	 * no request is sent.
	 */
	private void storePhones() {
		prefs("PrefsBodyGuard").edit().putString("telefono", "+34600100001").putString("telefono_pol", "112")
				.putString("telefono_custom", "+34600100002").commit();
	}

	/**
	 * Fills all four files with sample values and gets PrefsActivity to answer with them. The
	 * caller check comes first, so the answer used is one that passed it.
	 */
	private Intent freeEditionAnswer() {
		storePhones();
		prefs("PrefsBodyGuard").edit().putInt("sens_acel_home", 12).putInt("sens_acel_road", 14).putString("nombre", "Marta")
				.putString("direccion", "Calle del Ejemplo 12").putBoolean("alarmaHRActivada", true).putString("horaHR", "21:30")
				.putInt("timeLL", 45).putString("locationLL", "Retiro park").commit();
		prefs("PrefsContactos").edit().putString("lk-beatriz", "+34600100002").commit();
		prefs("PrefsTwitter").edit().putString("pref_tw_token", "token-1001").putString("pref_tw_tokensecret", "secret-1001")
				.putBoolean("PrefTwActivo", true).putString("lk-beatriz", "1002").commit();
		prefs("PrefsTutorial").edit().putBoolean("pasoIntroBG", true).putBoolean("pasoConfiguracion", true)
				.putBoolean("pasoProtectores", true).putBoolean("pasoIntroRC", true).commit();
		// This app's package and a second package are installed with different keys. The second
		// one's request gets no result intent, while the app's own package gets RESULT_OK.
		sign(app.getPackageName(), "b0d1");
		sign("com.example.reader", "0bad");
		assertNull(askPrefs("com.example.reader").getResultIntent());
		ShadowActivity free = askPrefs(app.getPackageName());
		assertEquals(Activity.RESULT_OK, free.getResultCode());
		return free.getResultIntent();
	}

	/** Installs the package, or re-signs it, with that signing key. */
	private void sign(String pkg, String key) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.signatures = new Signature[] { new Signature(key) };
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** The app's PrefsActivity asked for the settings by that package. */
	private ShadowActivity askPrefs(String caller) {
		// The calling package is set on the shadow before create(), because the activity decides
		// in onCreate what to answer.
		ActivityController<PrefsActivity> controller = Robolectric.buildActivity(PrefsActivity.class, new Intent(GET_PREFS));
		shadowOf(controller.get()).setCallingPackage(caller);
		return shadowOf(controller.create().get());
	}

	@Test
	public void firstRunImportsTheFreeEditionsSettingsAndOffersToUninstallIt() {
		installFreeEdition();
		// built here, not by phone.launch: Phone.showTabs fails on a tab activity that has no tab yet
		BGTabsActivity tabs = Robolectric.buildActivity(BGTabsActivity.class).setup().get();
		phone.settle();
		// On first start the only intent sent out of the app is the GET_PREFS request, and the
		// BodyGuard tab is not built yet.
		assertEquals(1, phone.outside.size());
		Intent request = phone.outside.get(0);
		assertEquals(GET_PREFS, request.getAction());
		assertNull(shadowOf(tabs.getTabHost()).getSpecByTag(text(R.string.tab_bodyguard)));

		Intent answer = freeEditionAnswer();
		// Copies each file's contents and then empties it, so whatever is in the files after the
		// result can only have come from the answer intent.
		java.util.Map<String, java.util.Map<String, ?>> expected = new java.util.HashMap<>();
		for (String file : FILES) {
			expected.put(file, prefs(file).getAll());
			prefs(file).edit().clear().commit();
		}
		// Delivers the answer as the result of the very request the activity sent.
		shadowOf(tabs).receiveResult(request, Activity.RESULT_OK, answer);
		phone.settle();
		// an answer that comes again adds no second pair of tabs
		ReflectionHelpers.callInstanceMethod(tabs, "onActivityResult", ClassParameter.from(int.class, 2),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, answer));
		// Reads the TabHost shadow's private tabSpecs list; a count of 2 means the repeated answer
		// built no extra tabs.
		assertEquals(2, ((List<?>) ReflectionHelpers.getField(Shadow.extract(tabs.getTabHost()), "tabSpecs")).size());
		for (String file : FILES)
			assertEquals(file, expected.get(file), prefs(file).getAll());
		// The imported Twitter settings leave the session active and the rescue center tab
		// present.
		assertTrue(TwitterSession.active);
		assertNotNull(shadowOf(tabs.getTabHost()).getSpecByTag(text(R.string.tab_rescue_center)));
		assertEquals(text(R.string.prefs_restored_message), shadowOf((AlertDialog) phone.dialog()).getMessage().toString());
		// Accepting the restored-settings dialog sends an ACTION_DELETE intent for the free
		// package, as the second outside intent.
		phone.answer(AlertDialog.BUTTON_POSITIVE);
		Intent uninstall = phone.outside.get(1);
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:cynoria.bodyguard.free", uninstall.getDataString());
	}

	@Test
	public void tabsShowAtOnceWithoutTheFreeEditionOrWithPhonesStored() {
		phone.launch(new Intent(app, BGTabsActivity.class));
		assertEquals(2, phone.tabTitles().size());
		phone.shutdown();
		installFreeEdition();
		// The free edition is installed, but the phones are already stored, so the tabs still
		// appear at once and no request leaves the app.
		storePhones();
		phone.launch(new Intent(app, BGTabsActivity.class));
		assertEquals(2, phone.tabTitles().size());
		assertTrue(phone.outside.isEmpty());
	}
}
