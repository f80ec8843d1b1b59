/*
 * Checks Twitter sign-in and contact linking from both tabs. Signing in from the BodyGuard tab
 * stores account 1001's token and turns both share buttons on. The Rescue Center's button signs
 * out after a confirm, or only shows a notice while that service runs. Linking a protector takes a
 * screen name, shows the profile and stores the account id under the contact's lookup key.
 */
package cynoria.bodyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cynoria.bodyguard.twitter.TwitterSession;

public class TwitterTest extends OnPhone {
	private static final int YES = AlertDialog.BUTTON_POSITIVE;
	private BodyGuardActivity bg;

	private void start() {
		SharedPreferences.Editor e = prefs("PrefsTutorial").edit();
		// Marks the tutorial steps, pasoIntroRC included, as done so no tutorial dialog opens on
		// either tab.
		for (String s : "pasoIntroBG pasoConfiguracion pasoProtectores pasoIntroRC".split(" "))
			e.putBoolean(s, true);
		e.commit();
		// One protector and one protected contact, so both tabs' lists have an entry.
		prefs("PrefsContactos").edit().putString("lk-beatriz", "+34600100002").commit();
		prefs("PrefsProtegidos").edit().putString("lk-ana", "Ana Martín").commit();
		phone.launch(new Intent(app, BGTabsActivity.class));
		bg = phone.find(BodyGuardActivity.class);
	}

	/** Whether the view shows the Twitter "on" picture (its names are aliases of one file). */
	private boolean on(View v) {
		// Compares the file path rather than the resource id, since each alias has its own id.
		TypedValue file = new TypedValue();
		app.getResources().getValue(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId(), file, true);
		return file.string.toString().contains("twitter_on");
	}

	private String message() {
		// Message of the alert dialog on top; the cast throws if the top dialog is of another
		// kind.
		return shadowOf((AlertDialog) phone.dialog()).getMessage().toString();
	}

	private void signIn() {
		phone.click(bg.findViewById(R.id.twitterBtn));
		assertEquals(text(R.string.twitterLoginQuestion), message());
		phone.answer(YES);
	}

	/** Opens the contact dialog of the first protector and presses its Twitter button. */
	private void pressContactTwitterButton() {
		phone.click(R.id.openBtn);
		((ListView) phone.dialog().findViewById(R.id.lista_contactos)).performItemClick(null, 0, 0);
		phone.settle();
		phone.click(phone.dialog().findViewById(R.id.imageButton3));
	}

	private void enterName(String name) {
		((EditText) shadowOf((AlertDialog) phone.dialog()).getView()).setText(name);
		phone.answer(YES);
	}

	private boolean rowOn() {
		// Builds row 0 anew from the shared adapter, so its icon reflects the current link.
		return on(BodyGuardActivity.contactAdapter.getView(0, null, null).findViewById(R.id.twitterIcon));
	}

	@Test
	public void shareButtonsSignInAndOutAndShowANoticeWhileTheRescueCenterRuns() {
		start();
		// Tab 1 is opened first so the Rescue Center screen exists and its button can be kept.
		phone.selectTab(1);
		View rcButton = phone.find(RescueCenterActivity.class).findViewById(R.id.twitterButton);
		phone.selectTab(0);
		View bgButton = bg.findViewById(R.id.twitterBtn);
		assertFalse(on(bgButton));
		signIn();
		// the sign-in page returns bodyguard://twitter?oauth_verifier=..., which TwAuthActivity answers
		assertTrue(phone.outside.isEmpty());
		SharedPreferences tw = prefs("PrefsTwitter");
		assertEquals("token-1001", tw.getString("pref_tw_token", null));
		assertEquals("secret-1001", tw.getString("pref_tw_tokensecret", null));
		assertTrue(tw.getBoolean("PrefTwActivo", false));
		assertTrue(TwitterSession.active);
		assertTrue(on(bgButton));
		assertTrue(on(rcButton));

		phone.selectTab(1);
		// Pressed while signed in, the Rescue Center button asks to confirm, and Yes signs out.
		phone.click(rcButton);
		assertEquals(text(R.string.confirmQuestion), message());
		phone.answer(YES);
		assertFalse(TwitterSession.active);
		assertFalse(tw.getBoolean("PrefTwActivo", true));
		assertFalse(on(bgButton));
		assertFalse(on(rcButton));

		// Starts the Rescue Center service; while it runs, its Twitter button only shows a notice
		// and the session stays off.
		phone.click(R.id.activateButton);
		phone.answer(YES);
		phone.click(rcButton);
		assertEquals(text(R.string.serviceRunningNotice), message());
		phone.answer(YES);
		assertFalse(TwitterSession.active);
		assertTrue(phone.outside.isEmpty());
	}

	@Test
	public void aKnownNameShowsItsProfileAndAcceptLinksIt() {
		start();
		signIn();
		pressContactTwitterButton();
		assertEquals(text(R.string.twitterUserPrompt), message());
		enterName("javi_ortega");
		// The progress dialog is found by its title, the name followed by the loading text, before
		// the lookup ends.
		Dialog progress = ShadowDialog.getShownDialogs().stream()
				.filter(d -> ("javi_ortega: " + text(R.string.loading)).equals(String.valueOf(shadowOf(d).getTitle())))
				.findFirst().get();
		phone.await(() -> phone.dialog() instanceof AlertDialog, 5000);
		assertFalse(progress.isShowing());
		AlertDialog profile = (AlertDialog) phone.dialog();
		assertEquals("Javier Ortega (javi_ortega)", shadowOf(profile).getTitle().toString());
		assertEquals("Cyclist, coffee drinker, early riser.\n\n" + text(R.string.profileNotice), message());
		BitmapDrawable avatar = (BitmapDrawable) ((ImageView) profile.findViewById(android.R.id.icon)).getDrawable();
		// The avatar arrives as a bitmap 150 pixels wide.
		assertEquals(150, avatar.getBitmap().getWidth());
		phone.answer(YES);
		// Yes stores account id 1002 under the contact's lookup key.
		assertEquals("1002", prefs("PrefsTwitter").getString("lk-beatriz", null));
		assertTrue(new c.b.j(new c.b.d("k", "s", "token-1001", "secret-1001")).e().d("javi_ortega"));
		assertTrue(rowOn());
	}

	@Test
	public void anUnknownNameShowsTheTwitterErrorAndTheButtonWaitsForSignIn() {
		start();
		pressContactTwitterButton();
		// Before sign-in the button opens a dialog that is not an alert, and it is closed here by
		// hand.
		assertFalse(phone.dialog() instanceof AlertDialog);
		phone.dialog().dismiss();
		signIn();
		pressContactTwitterButton();
		enterName("nobody_at_all");
		phone.await(() -> phone.dialog() instanceof AlertDialog, 5000);
		assertEquals(text(R.string.twitterError), message());
		phone.answer(YES);
		// Yes on the error closes every dialog and stores no link.
		assertNull(phone.dialog());
		assertNull(prefs("PrefsTwitter").getString("lk-beatriz", null));
	}

	@Test
	public void aLinkedAccountIsUnlinkedOnConfirmAndRelinkedByItsName() {
		prefs("PrefsTwitter").edit().putString("lk-beatriz", "1002").commit();
		start();
		signIn();
		assertTrue(rowOn());
		pressContactTwitterButton();
		assertEquals(text(R.string.confirmQuestion), message());
		phone.answer(YES);
		// Unlinking keeps the id behind a leading '#' instead of removing it.
		assertEquals("#1002", prefs("PrefsTwitter").getString("lk-beatriz", null));
		assertFalse(rowOn());
		// the unlinked account is offered again; its own name links it without a lookup
		pressContactTwitterButton();
		assertEquals("javi_ortega", ((EditText) shadowOf((AlertDialog) phone.dialog()).getView()).getText().toString());
		phone.answer(YES);
		assertEquals("1002", prefs("PrefsTwitter").getString("lk-beatriz", null));
		assertTrue(rowOn());
	}
}
