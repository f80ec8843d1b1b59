/*
 * Start button handler for the Rescue Center. A null list or one with at most one entry only shows
 * the notEnoughContacts toast, so one entry is refused and two pass. Otherwise the service is
 * toggled directly when rcActivo is set, and the start dialog is shown when it is not.
 */
package cynoria.bodyguard;

import android.view.View;
import android.widget.Toast;

final class RescueCenterStartClickListener implements View.OnClickListener {
	final RescueCenterActivity activity;
	
	RescueCenterStartClickListener(RescueCenterActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(View view) {
		if (activity.items == null || activity.items.size() <= 1) {
			Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.notEnoughContacts), Toast.LENGTH_SHORT).show();
		} else {
			if (RescueCenterActivity.rcActivo) {
				activity.toggleService();
			} else {
				activity.showStartDialog();
			}
		}
	}
	
}
