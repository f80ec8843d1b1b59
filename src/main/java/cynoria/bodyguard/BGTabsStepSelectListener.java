package cynoria.bodyguard;

import android.view.View;
import android.widget.AdapterView;

/**
 * Maps list positions 0 to 14 to guide step keys; positions out of range are ignored.
 */
final class BGTabsStepSelectListener implements AdapterView.OnItemClickListener {
	final BGTabsActivity activity;
	
    BGTabsStepSelectListener(BGTabsActivity activityRef){
    	activity = activityRef;
    }
    
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		switch (position) {
		case 0:
			BGTabsActivity.markStep(activity, "pasoIntroBG", true);
			break;
		case 1:
			BGTabsActivity.markStep(activity, "pasoModos", true);
			break;
		case 2:
			BGTabsActivity.markStep(activity, "pasoCR", true);
			break;
		case 3:
			BGTabsActivity.markStep(activity, "pasoHR", true);
			break;
		case 4:
			BGTabsActivity.markStep(activity, "pasoSS", true);
			break;
		case 5:
			BGTabsActivity.markStep(activity, "pasoHS", true);
			break;
		case 6:
			BGTabsActivity.markStep(activity, "pasoLL", true);
			break;
		case 7:
			BGTabsActivity.markStep(activity, "pasoIntroRC", true);
			break;
		case 8:
			BGTabsActivity.markStep(activity, "pasoConfiguracion", true);
			break;
		case 9:
			BGTabsActivity.markStep(activity, "pasoProtectores", true);
			break;
		case 10:
			BGTabsActivity.markStep(activity, "pasoProtegidos", true);
			break;
		case 11:
			BGTabsActivity.markStep(activity, "pasoVersiones", true);
			break;
		case 12:
			BGTabsActivity.markStep(activity, "pasoTricks", true);
			break;
		// The last two steps pass false, unlike every other step; keep that flag when adding or
		// moving entries.
		case 13:
			BGTabsActivity.markStep(activity, "pasoLocalizacion", false);
			break;
		case 14:
			BGTabsActivity.markStep(activity, "pasoDisclaimer", false);
			break;
		}
	}

}
