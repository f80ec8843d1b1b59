package cynoria.bodyguard;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes the tapped position straight to the activity, which opens that help page.
 */
final class BGTabsPositionListener implements AdapterView.OnItemClickListener {
	final BGTabsActivity activity;
	
	BGTabsPositionListener(BGTabsActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		BGTabsActivity.openHelpPage(activity, position);
	}

}
