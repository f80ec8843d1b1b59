package cynoria.bodyguard.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Activity para que otra aplicación acceda a los valores guardados en las preferencias.
 * Esto se debe hacer a través de un Intent dirigido a esta Activity, indicando como Action la
 * cadena estática <i>cynoria.bodyguard.action.GET_PREFS</i>, desde una aplicación con la misma firma.
 * 
 *
 */
public class PrefsActivity extends Activity {

	/**
	 * Returns every stored preference only to a caller signed with the same key as this app. Any
	 * other caller gets no result set, so it receives RESULT_CANCELED with no data.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*
		 * Si se invoca esta Activity desde el Intent correcto, y la llama una aplicación firmada
		 * como ésta, obtener todas las preferencias y devolverlas en el Intent resultante.
		 */
		Intent intent = getIntent();
		String action = intent.getAction();
		// getCallingPackage is non-null only when this activity was started for a result, so a
		// plain startActivity never passes the check below.
		String caller = getCallingPackage();
		
		if("cynoria.bodyguard.action.GET_PREFS".equals(action) && caller != null
				&& getPackageManager().checkSignatures(caller, getPackageName()) == PackageManager.SIGNATURE_MATCH) {
			//Obtener todas las preferencias de Bodyguard
			SharedPreferences prefs = getSharedPreferences("PrefsBodyGuard", Context.MODE_PRIVATE);
			SharedPreferences contactosPrefs = getSharedPreferences("PrefsContactos", Context.MODE_PRIVATE);
			SharedPreferences twitterPrefs = getSharedPreferences("PrefsTwitter", Context.MODE_PRIVATE);
			SharedPreferences tutorialPrefs = getSharedPreferences("PrefsTutorial", Context.MODE_PRIVATE);
			// The casts assume getAll returns HashMap instances. HashMap is Serializable, which is
			// what lets each map travel as an extra.
			HashMap<String, ?> prefsMap = (HashMap<String, ?>) prefs.getAll();
			HashMap<String, ?> contactosMap = (HashMap<String, ?>) contactosPrefs.getAll();
			HashMap<String, ?> twitterMap = (HashMap<String, ?>) twitterPrefs.getAll();
			HashMap<String, ?> tutorialMap = (HashMap<String, ?>) tutorialPrefs.getAll();
				
			Intent prefsIntent = new Intent();				
			// Each map is stored under the same key as the name of the preference file it came
			// from.
			prefsIntent.putExtra("PrefsBodyGuard", prefsMap);
			prefsIntent.putExtra("PrefsContactos", contactosMap);
			prefsIntent.putExtra("PrefsTwitter", twitterMap);
			prefsIntent.putExtra("PrefsTutorial", tutorialMap);
			this.setResult(RESULT_OK, prefsIntent);
		}
		// Finishes in both branches, so the activity never shows any UI.
		finish();
	}

}
