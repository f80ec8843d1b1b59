/*
 * Walks the help menu's three entries, which are FAQ, Info and About, and checks the tutorial
 * dialogs in TutorialHelper. The FAQ entry lists fifteen numbered steps. The first thirteen offer
 * a negative button that opens a help page in the browser, and the last two close with the
 * positive button only. The last two tests drive the static stepDialog and the cache of shown
 * steps, which OnPhone clears before each test.
 */
package cynoria.bodyguard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

import cynoria.bodyguard.dialog.TutorialHelper;

public class HelpTest extends OnPhone {
	/**
	 * Titles of the fifteen FAQ steps, in list order; step i shows as "(i+1).- title".
	 */
	private static final int[] TITLES = { R.string.introBgTitle, R.string.modesTitle, R.string.crTitle, R.string.hrTitle,
			R.string.ssTitle, R.string.hsTitle, R.string.llTitle, R.string.introRcTitle, R.string.configurationTitle,
			R.string.protectorsTitle, R.string.protectedTitle, R.string.versionsTitle, R.string.tricksTitle,
			R.string.locationTitle, R.string.disclaimerTitle };
	/**
	 * Page opened by the negative button of each of the first thirteen steps; several steps share
	 * a page, for example steps 2 to 7 all open "modes".
	 */
	private static final String[] FAQ_PAGES = { "intro", "modes", "modes", "modes", "modes", "modes", "modes", "replies",
			"configuration", "configuration", "configuration", "versions", "tricks" };
	/**
	 * Page opened by each of the seven Info entries, in list order.
	 */
	private static final String[] INFO_PAGES = { "intro", "modes", "replies", "versions", "configuration", "tricks", "extras" };

	private BGTabsActivity tabs;

	/**
	 * Opens the options menu, picks help, checks that the chooser holds three entries and taps the
	 * one at position. It returns the list of whatever dialog is showing afterwards, or null when
	 * none is.
	 */
	private ListView helpList(int position) {
		RoboMenu menu = new RoboMenu(tabs);
		tabs.onCreateOptionsMenu(menu);
		tabs.onOptionsItemSelected(menu.findItem(R.id.menu_help));
		phone.settle();
		ListView list = phone.dialog().findViewById(R.id.dialog_list);
		assertEquals(3, list.getCount());
		list.performItemClick(null, position, position);
		phone.settle();
		return phone.dialog() == null ? null : phone.dialog().findViewById(R.id.dialog_list);
	}

	/**
	 * For example, "modes" gives the helpBaseUrl string followed by "/modes.html".
	 */
	private String page(String name) {
		return text(R.string.helpBaseUrl) + "/" + name + ".html";
	}

	@Test
	public void faqOpensNumberedStepsInfoOpensHelpPagesAndAboutShowsTheVersion() {
		prefs("PrefsTutorial").edit().putBoolean("pasoIntroBG", true).putBoolean("pasoConfiguracion", true)
				.putBoolean("pasoProtectores", true).commit();
		phone.launch(new Intent(app, BGTabsActivity.class));
		tabs = phone.find(BGTabsActivity.class);
		ListView faq = helpList(0);
		assertEquals(15, faq.getCount());
		for (int i = 0; i < 15; i++) {
			// The first pass gives i=0, so the title must be "1.- " followed by introBgTitle, and
			// the negative button must be visible.
			faq.performItemClick(null, i, i);
			phone.settle();
			AlertDialog step = (AlertDialog) phone.dialog();
			assertEquals((i + 1) + ".- " + text(TITLES[i]), shadowOf(step).getTitle().toString());
			assertEquals(i < 13, step.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
			// Steps 14 and 15 have no visible negative button, so they close with the positive
			// button and open nothing.
			phone.answer(i < 13 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE);
			assertNull(phone.dialog());
			if (i < 13) {
				// Each page intent is removed as soon as it is checked, which keeps the outside
				// list empty for the check after the loop.
				Intent browser = phone.outside.remove(0);
				assertEquals(Intent.ACTION_VIEW, browser.getAction());
				assertEquals(page(FAQ_PAGES[i]), browser.getDataString());
			}
		}
		assertTrue(phone.outside.isEmpty());
		ListView info = helpList(1);
		assertEquals(7, info.getCount());
		for (int i = 0; i < 7; i++) {
			info.performItemClick(null, i, i);
			phone.settle();
			// The Info entries open pages without a dialog in between, so their intents pile up
			// and entry i is read at index i.
			assertEquals(Intent.ACTION_VIEW, phone.outside.get(i).getAction());
			assertEquals(page(INFO_PAGES[i]), phone.outside.get(i).getDataString());
		}
		helpList(2);
		String about = shadowOf((AlertDialog) phone.dialog()).getMessage().toString();
		// The About message must begin with the about_version label, then " 1.0" and a newline; on
		// failure the message itself is reported.
		assertTrue(about, about.startsWith(text(R.string.about_version) + " 1.0\n"));
	}

	/** The tutorial dialog shown after the previous one, once its texts are loaded. */
	private Dialog tutorialAfter(Dialog previous) {
		// Polls the static stepDialog for up to 5000 until it holds a showing dialog other than
		// the previous one; the texts load off the main thread.
		phone.await(() -> {
			Dialog d = ReflectionHelpers.getStaticField(TutorialHelper.class, "stepDialog");
			return d != null && d != previous && d.isShowing();
		}, 5000);
		return ReflectionHelpers.getStaticField(TutorialHelper.class, "stepDialog");
	}

	@Test
	public void aTutorialsActionOpensTheNextAndTheLastHasNoAction() {
		prefs("PrefsTutorial").edit().putBoolean("pasoConfiguracion", true).commit();
		Activity screen = phone.launch(new Intent(app, Configuracion.class));
		// Progress 1 opens the modes step; its action button opens the next step.
		TutorialHelper.showProgress(1, screen);
		Dialog modes = tutorialAfter(null);
		phone.click(modes.findViewById(R.id.tutorialActionButton));
		Dialog replies = tutorialAfter(modes);
		assertEquals(text(R.string.tutorial2Title), shadowOf(replies).getTitle().toString());
		// The last step, titled tutorial2Title, has its action button GONE.
		assertEquals(View.GONE, replies.findViewById(R.id.tutorialActionButton).getVisibility());
	}

	@Test
	public void shownStepsAreCachedUntilResetAndOneStepDialogShowsAtATime() {
		prefs("PrefsTutorial").edit().putBoolean("pasoCR", true).putBoolean("pasoHR", false).commit();
		// Loads the shown steps from PrefsTutorial once: pasoCR is shown and pasoHR is not.
		TutorialHelper.loadShownSteps(app);
		assertTrue(TutorialHelper.isStepShown("pasoCR"));
		assertFalse(TutorialHelper.isStepShown("pasoHR"));
		// Marking a step updates the cache and also writes true to the preferences.
		TutorialHelper.markStepShown("pasoLL");
		assertTrue(TutorialHelper.isStepShown("pasoLL"));
		assertTrue(prefs("PrefsTutorial").getBoolean("pasoLL", false));
		prefs("PrefsTutorial").edit().putBoolean("pasoHR", true).commit();
		// A second load keeps the cached values, so pasoHR, now true in the preferences, still
		// reads as not shown.
		TutorialHelper.loadShownSteps(app);
		assertFalse(TutorialHelper.isStepShown("pasoHR"));
		// After the reset the cache is read from the preferences again, so both pasoHR and pasoLL
		// show as shown.
		TutorialHelper.resetShownSteps(app);
		assertTrue(TutorialHelper.isStepShown("pasoHR") && TutorialHelper.isStepShown("pasoLL"));
		Activity screen = phone.launch(new Intent(app, Configuracion.class));
		TutorialHelper.showStepDialog("pasoSS", screen, false, true);
		// A second step requested while one is showing is dropped, so the title stays ssTitle.
		TutorialHelper.showStepDialog("pasoHS", screen, false, true);
		assertEquals(text(R.string.ssTitle), shadowOf(phone.dialog()).getTitle().toString());
		phone.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(TutorialHelper.isStepShown("pasoSS"));
		TutorialHelper.showStepDialog("pasoHS", screen, false, true);
		assertEquals(text(R.string.hsTitle), shadowOf(phone.dialog()).getTitle().toString());
		// The negative button also marks the step shown, and it opens the modes help page.
		phone.answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(TutorialHelper.isStepShown("pasoHS"));
		assertEquals(page("modes"), phone.outside.get(0).getDataString());
	}
}
