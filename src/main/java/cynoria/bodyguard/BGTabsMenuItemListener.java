/*
 * Routes taps on the tab screen's menu list to dialogs held by the activity. Positions 0 and 1
 * close the menu dialog before showing the FAQ or info dialog. Position 2 shows the about dialog
 * and leaves the menu open. Any other position does nothing.
 */
package cynoria.bodyguard;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class BGTabsMenuItemListener implements AdapterView.OnItemClickListener {
	final BGTabsActivity activity;
	
	BGTabsMenuItemListener(BGTabsActivity activityRef){
    	activity = activityRef;
    }
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		switch (position) {
		case 0:
			activity.menuDialog.dismiss();
			activity.faqDialog.show();
			break;
		case 1:
			activity.menuDialog.dismiss();
			activity.infoDialog.show();
			break;
		case 2:
			activity.aboutDialog.show();
			((TextView) activity.aboutDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
			break;
		}
	}

}
