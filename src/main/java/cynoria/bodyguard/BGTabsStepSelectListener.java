/*
 * Maps a tapped row of the step list to the key of a help step and passes it, with the activity,
 * to showStepByKey. Positions 0 to 12 pass true as the third argument, and 13 and 14 pass false. A
 * position outside 0 to 14 matches no case, so nothing is shown. For example, position 13 calls
 * showStepByKey with "pasoLocalizacion" and false.
 */
package cynoria.bodyguard;

import android.view.View;
import android.widget.AdapterView;

final class BGTabsStepSelectListener implements AdapterView.OnItemClickListener {
	final BGTabsActivity activity;
	
    BGTabsStepSelectListener(BGTabsActivity activityRef){
    	activity = activityRef;
    }
    
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// Rows are matched by position alone, so adding or reordering rows in the list means
		// renumbering these cases, or a tap opens the wrong step.
		switch (position) {
		case 0:
			BGTabsActivity.showStepByKey(activity, "pasoIntroBG", true);
			break;
		case 1:
			BGTabsActivity.showStepByKey(activity, "pasoModos", true);
			break;
		case 2:
			BGTabsActivity.showStepByKey(activity, "pasoCR", true);
			break;
		case 3:
			BGTabsActivity.showStepByKey(activity, "pasoHR", true);
			break;
		case 4:
			BGTabsActivity.showStepByKey(activity, "pasoSS", true);
			break;
		case 5:
			BGTabsActivity.showStepByKey(activity, "pasoHS", true);
			break;
		case 6:
			BGTabsActivity.showStepByKey(activity, "pasoLL", true);
			break;
		case 7:
			BGTabsActivity.showStepByKey(activity, "pasoIntroRC", true);
			break;
		case 8:
			BGTabsActivity.showStepByKey(activity, "pasoConfiguracion", true);
			break;
		case 9:
			BGTabsActivity.showStepByKey(activity, "pasoProtectores", true);
			break;
		case 10:
			BGTabsActivity.showStepByKey(activity, "pasoProtegidos", true);
			break;
		case 11:
			BGTabsActivity.showStepByKey(activity, "pasoVersiones", true);
			break;
		case 12:
			BGTabsActivity.showStepByKey(activity, "pasoTricks", true);
			break;
		case 13:
			BGTabsActivity.showStepByKey(activity, "pasoLocalizacion", false);
			break;
		case 14:
			BGTabsActivity.showStepByKey(activity, "pasoDisclaimer", false);
			break;
		}
	}

}
