/*
 * Hosts two tabs, one running BodyGuardActivity and one RescueCenterActivity, and prebuilds a help
 * menu with FAQ, info and about dialogs. On creation it reads three stored phone numbers. If all
 * three are set, or no free edition answers GET_PREFS, it adds the tabs at once; otherwise it asks
 * the free edition for its settings with request 2. onActivityResult copies the four returned maps
 * into local SharedPreferences files and shows a confirmation dialog when every commit succeeds.
 * It then adds the tabs if none exist and logs in to Twitter when the restored settings mark it
 * active.
 */
package cynoria.bodyguard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import cynoria.bodyguard.dialog.TutorialHelper;
import cynoria.bodyguard.twitter.TwitterSession;
import cynoria.bodyguard.util.AlarmRingtone;

public class BGTabsActivity extends TabActivity {
	// public attributes
	public static boolean facebookActive = false;

	// menu dialogs
	private ListView menuList;
	/**
	 * The dialogs are built once in onCreate and only shown afterwards; menuDialog opens from the
	 * help menu item.
	 */
	Dialog menuDialog;

	private ListView infoList;
	Dialog infoDialog;

	private ListView faqList;
	Dialog faqDialog;

	Dialog aboutDialog;

	// private attributes
	private TabHost tabHost;
	private SharedPreferences prefs;
	/**
	 * Loaded once in onCreate from rcActivo in PrefsServicios, false when unset.
	 */
	private boolean rcActive;

	private static final byte[] keyBytes = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Adds the bodyguard tab, then the rescue center tab, each tagged and labelled with its
	 * localized string and running its activity inside the tab. It needs tabHost to be set and
	 * does not check for existing tabs, so a second call adds both tabs again; onActivityResult
	 * guards against this with getCurrentTabTag().
	 */
	private void addTabs() {

		Resources res = getResources(); // Resource object to get Drawables

		Intent intent; // Reusable Intent for each tab
		TabHost.TabSpec spec; // Resusable TabSpec for each tab

		// Initialize a TabSpec for each tab and add it to the TabHost
		intent = new Intent(BGTabsActivity.this, BodyGuardActivity.class);

		spec = tabHost.newTabSpec(getText(R.string.tab_bodyguard).toString()).setIndicator(getText(R.string.tab_bodyguard),
				res.getDrawable(R.drawable.ic_tab_bodyguard)).setContent(intent);
		tabHost.addTab(spec);

		// Do the same for the other tabs
		intent = new Intent(this, RescueCenterActivity.class);

		spec = tabHost.newTabSpec(getText(R.string.tab_rescue_center).toString())
				.setIndicator(getText(R.string.tab_rescue_center), res.getDrawable(R.drawable.ic_tab_rescue_center)).setContent(intent);
		tabHost.addTab(spec);

	}

	static void openHelpPage(BGTabsActivity activity, int index) {
		TutorialHelper.openHelpPageByIndex(activity, index);
	}

	/**
	 * Always passes true as TutorialHelper's third argument and forwards flag as the fourth.
	 */
	static void showStepByKey(BGTabsActivity activity, String key, boolean flag) {
		TutorialHelper.showStepDialog(key, activity, true, flag);
	}

	/**
	 * Only a RESULT_OK answer to request code 2, the free-edition settings request from onCreate,
	 * is handled; anything else is ignored. The result carries four Serializable maps,
	 * PrefsBodyGuard, PrefsContactos, PrefsTwitter and PrefsTutorial, one for each local
	 * preferences file written below.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:

				HashMap<String, Object> map = (HashMap<String, Object>) data
						.getSerializableExtra("PrefsBodyGuard");
				// preferencias generales
				SharedPreferences.Editor editor = prefs.edit();
				// Unboxing a missing Integer or Boolean throws NullPointerException, which ends
				// this block at that key. For example, if sens_acel_home is absent, the three
				// phone numbers are already staged but nombre, direccion, alarmaHRActivada and
				// horaHR are skipped. A null map ends the block at its first get.
				try {
					editor.putString("telefono_custom", (String) map.get("telefono_custom"));
					editor.putString("telefono_pol", (String) map.get("telefono_pol"));
					editor.putString("telefono", (String) map.get("telefono"));
					editor.putInt("sens_acel_home", (Integer) map.get("sens_acel_home"));
					editor.putInt("sens_acel_road", (Integer) map.get("sens_acel_road"));
					editor.putString("nombre", (String) map.get("nombre"));
					editor.putString("direccion", (String) map.get("direccion"));
					editor.putBoolean("alarmaHRActivada", (Boolean) map.get("alarmaHRActivada"));
					editor.putString("horaHR", (String) map.get("horaHR"));
				} catch (NullPointerException npe) {
					// NADA
				}

				// A separate try keeps timeLL and locationLL independent of the block above: a
				// failure there still lets these two be copied, and a failure here leaves that
				// block's values staged.
				try {
					editor.putInt("timeLL", (Integer) map.get("timeLL"));
					editor.putString("locationLL", (String) map.get("locationLL"));
				} catch (NullPointerException npe) {
					// NADA
				}
				// preferencias de contactos
				HashMap<String, String> mapContactos = (HashMap<String, String>) data
						.getSerializableExtra("PrefsContactos");
				SharedPreferences prefsContactos = getSharedPreferences("PrefsContactos", MODE_PRIVATE);
				SharedPreferences.Editor editorContactos = prefsContactos.edit();

				// iteramos el mapa
				if (!mapContactos.isEmpty()) {
					// Each entry is copied as a string under the same key. The loop runs keySet
					// size times and takes one key from the iterator per pass.
					Set<String> key = mapContactos.keySet();
					Iterator<String> iter = key.iterator();
					for (int i = 0; i < key.size(); i++) {
						String contacto = iter.next();
						editorContactos.putString(contacto, mapContactos.get(contacto));
					}
				}

				// preferencias de Twitter
				HashMap<String, Object> mapTwitter = (HashMap<String, Object>) data
						.getSerializableExtra("PrefsTwitter");
				SharedPreferences prefsTwitter = getSharedPreferences("PrefsTwitter", MODE_PRIVATE);
				SharedPreferences.Editor editorTwitter = prefsTwitter.edit();

				boolean twActive = false;

				// iteramos el mapa
				if (!mapTwitter.isEmpty()) {
					// Every key is written as a string except PrefTwActivo. That key is stored as
					// a boolean and also kept in twActive; the token and token-secret keys are
					// written as strings too.
					Set<String> key = mapTwitter.keySet();
					Iterator<String> iter = key.iterator();
					for (int i = 0; i < key.size(); i++) {
						String value = iter.next();
						if (!value.equals("pref_tw_token") && !value.equals("pref_tw_tokensecret")) {
							if (value.equals("PrefTwActivo")) {
								twActive = (Boolean) mapTwitter.get(value);
								editorTwitter.putBoolean(value, twActive);
							} else {
								editorTwitter.putString(value, (String) mapTwitter.get(value));
							}

						} else {
							editorTwitter.putString(value, (String) mapTwitter.get(value));
						}
					}
				}

				// preferencias de tutorial
				HashMap<String, Boolean> mapTutorial = (HashMap<String, Boolean>) data
						.getSerializableExtra("PrefsTutorial");
				SharedPreferences prefsTutorial = getSharedPreferences("PrefsTutorial", MODE_PRIVATE);
				SharedPreferences.Editor editorTutorial = prefsTutorial.edit();

				// iteramos el mapa
				if (!mapTutorial.isEmpty()) {
					// Each tutorial key is stored as a boolean under the same key.
					Set<String> key = mapTutorial.keySet();
					Iterator<String> iter = key.iterator();
					for (int i = 0; i < key.size(); i++) {
						String contacto = iter.next();
						editorTutorial.putBoolean(contacto, mapTutorial.get(contacto));
					}
				}

				// Commits run left to right, and && stops at the first false. If one commit fails,
				// the editors after it are not committed, shown steps are not reset, and no dialog
				// appears.
				if (editor.commit() && editorContactos.commit() && editorTwitter.commit() && editorTutorial.commit()) {
					// se guardaron correctamente los cambios en los
					// prefs, mostramos info

					TutorialHelper.resetShownSteps(this);

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getText(R.string.prefs_restored_message));
					// Back cannot dismiss this dialog, so it ends only through the accept button,
					// whose listener receives this activity.
					builder.setCancelable(false);
					builder.setPositiveButton(getText(R.string.button_accept), new BGTabsUninstallFreeListener(
							BGTabsActivity.this));
					AlertDialog alert = builder.create();
					alert.show();

				}

				// Tabs are added whether or not the commits succeeded, unless they are already there.
				if (tabHost.getCurrentTabTag() == null)
					addTabs();

				// twActive is true only when the returned Twitter map held PrefTwActivo as true.
				// Login runs after the commit attempt whether or not it succeeded.
				if (twActive)
					TwitterSession.login(this);

				break;
			}
		}
	}
	
	/**
	 * Order matters here. tabHost is assigned before addTabs can run, and prefs is assigned before
	 * startActivityForResult, because onActivityResult writes through prefs.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.activity_tabs);
		
		TutorialHelper.loadShownSteps(this);

		// MENU CON SUBMENU
		String[] menusInfo = new String[] { getText(R.string.menu_faq).toString(),
				getText(R.string.menu_info).toString(),
				getText(R.string.menu_about).toString() };
		// All three list dialogs reuse the dialog_list layout, and each ListView is looked up
		// inside its own dialog. Clicks report the adapter position, so here 0 is FAQ, 1 is info
		// and 2 is about; reordering menusInfo changes what each position means.
		menuDialog = new Dialog(this);
		menuDialog.setContentView(R.layout.dialog_list);
		menuDialog.setTitle(R.string.menu_title);
		menuList = (ListView) menuDialog.findViewById(R.id.dialog_list);
		menuList.setOnItemClickListener(new BGTabsMenuItemListener(BGTabsActivity.this));

		ArrayAdapter<String> menuA = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				android.R.id.text1, menusInfo);
		menuList.setAdapter(menuA);

		// LISTAS DE CADA SUBMENU
		// FAQ
		String[] faqMenu = new String[] {
				(getText(R.string.faq_index_1).toString()) + ".- " + (getText(R.string.faq_question_1).toString()),
				(getText(R.string.faq_index_2).toString()) + ".- " + (getText(R.string.faq_question_2).toString()),
				(getText(R.string.faq_index_3).toString()) + ".- " + (getText(R.string.faq_question_3).toString()),
				(getText(R.string.faq_index_4).toString()) + ".- " + (getText(R.string.faq_question_4).toString()),
				(getText(R.string.faq_index_5).toString()) + ".- " + (getText(R.string.faq_question_5).toString()),
				(getText(R.string.faq_index_6).toString()) + ".- " + (getText(R.string.faq_question_6).toString()),
				(getText(R.string.faq_index_7).toString()) + ".- " + (getText(R.string.faq_question_7).toString()),
				(getText(R.string.faq_index_8).toString()) + ".- " + (getText(R.string.faq_question_8).toString()),
				(getText(R.string.faq_index_9).toString()) + ".- " + (getText(R.string.faq_question_9).toString()),
				(getText(R.string.faq_index_10).toString()) + ".- " + (getText(R.string.faq_question_10).toString()),
				(getText(R.string.faq_index_11).toString()) + ".- " + (getText(R.string.faq_question_11).toString()),
				(getText(R.string.faq_index_12).toString()) + ".- " + (getText(R.string.faq_question_12).toString()),
				(getText(R.string.faq_index_13).toString()) + ".- " + (getText(R.string.faq_question_13).toString()),
				(getText(R.string.faq_index_14).toString()) + ".- " + (getText(R.string.faq_question_14).toString()),
				(getText(R.string.faq_index_15).toString()) + ".- " + (getText(R.string.faq_question_15).toString()) };

		// Fifteen FAQ entries, each labelled with its index string, ".- " and its question. A
		// click hands the position to BGTabsStepSelectListener.
		faqDialog = new Dialog(this);
		faqDialog.setContentView(R.layout.dialog_list);
		faqDialog.setTitle(getText(R.string.menu_faq).toString().toUpperCase());
		faqList = (ListView) faqDialog.findViewById(R.id.dialog_list);
		faqList.setOnItemClickListener(new BGTabsStepSelectListener(BGTabsActivity.this));

		ArrayAdapter<String> faqA = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				android.R.id.text1, faqMenu);
		faqList.setAdapter(faqA);

		// INFO
		String infoMenu[] = new String[] { getText(R.string.info_item_1).toString(),
				getText(R.string.info_item_2).toString(), getText(R.string.info_item_3).toString(),
				getText(R.string.info_item_4).toString(), getText(R.string.info_item_5).toString(),
				getText(R.string.info_item_6).toString(), getText(R.string.info_item_7).toString() };
		// Seven info entries; BGTabsPositionListener receives the clicked position.
		infoDialog = new Dialog(this);
		infoDialog.setContentView(R.layout.dialog_list);
		infoDialog.setTitle(getText(R.string.menu_info).toString().toUpperCase());
		infoList = (ListView) infoDialog.findViewById(R.id.dialog_list);
		infoList.setOnItemClickListener(new BGTabsPositionListener(BGTabsActivity.this));

		ArrayAdapter<String> infoA = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				android.R.id.text1, infoMenu);
		infoList.setAdapter(infoA);

		// ABOUT DIALOG
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getText(R.string.menu_about).toString().toUpperCase());
		builder.setIcon(R.drawable.ic_about);
		String version = getText(R.string.about_version).toString();

		// If the package lookup fails, the about text shows the version label with no version
		// name.
		try {
			version += " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// no encontrada, nada se añade
		}

		// Html.fromHtml turns the <br> into a line break, and about_text is read as HTML as well.
		builder.setMessage(Html.fromHtml(version + "<br>" + getText(R.string.about_text).toString()));
		builder.setPositiveButton(R.string.button_accept, new BGTabsCancelListener(this));
		aboutDialog = builder.create();
		// Must be set before addTabs, which runs later in this method or from onActivityResult.
		tabHost = getTabHost();

		// estado RC preferences
		SharedPreferences prefsServicios = this.getSharedPreferences("PrefsServicios", MODE_PRIVATE);
		rcActive = prefsServicios.getBoolean("rcActivo", false);

		// preferencias BG
		prefs = getSharedPreferences("PrefsBodyGuard", MODE_PRIVATE);

		// comprobamos cuenta FB activa
		SharedPreferences prefsFB = this.getSharedPreferences("PrefsFacebook", MODE_PRIVATE);
		// facebookActive is public static, so other code reads it without an instance. It stays
		// false until an instance has run this line.
		facebookActive = prefsFB.getBoolean("PrefFbActivo", false);

		AlarmRingtone.initRingtone(this);

		String tel = prefs.getString("telefono", null);
		String policia = prefs.getString("telefono_pol", null);
		String telefonoCustom = prefs.getString("telefono_custom", null);
		// With the three phone numbers set the tabs are added at once. On a first run the settings
		// of an installed free edition are asked for, and its result (request 2) adds the tabs.
		Intent freePrefs = new Intent("cynoria.bodyguard.action.GET_PREFS").setPackage("cynoria.bodyguard.free");
		// For example, with telefono and telefono_pol stored but telefono_custom null, this test
		// fails and the free edition is queried.
		if (tel != null && policia != null && telefonoCustom != null) {
			addTabs();
		} else if (getPackageManager().resolveActivity(freePrefs, 0) != null) {
			startActivityForResult(freePrefs, 2);
		} else {
			addTabs();
		}
	
	}

	// OPCIONES DE MENU
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the inflated menu be displayed.
		getMenuInflater().inflate(ResIdConstant.resId, menu);
		return true;
	}

	/**
	 * This and the pause, resume and start overrides only forward to the superclass.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs when an intent reaches the already running instance instead of creating a new one; the
	 * Twitter session is restored on each such intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Twitter
		TwitterSession.restoreSession(this);
	}

	/**
	 * The two handled items return true so the event counts as consumed. Any other item goes to
	 * the superclass, and its answer is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// PANTALLA DE CONFIGURACION
		if (item.getItemId() == R.id.menu_configuration) {
			Intent i = new Intent(BGTabsActivity.this, Configuracion.class);
			startActivity(i);

		}
		else if (item.getItemId() == R.id.menu_help) {
			// The help menu dialog was built in onCreate, so it is shown without being rebuilt.
			menuDialog.show();

		}

		else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
