/*
 * Handles a tap on a Rescue Center list row, found by position in the activity's items. A row
 * flagged new starts adding a contact. Otherwise a locked row is unlocked and the list redrawn. If
 * no active item is left, the alert is stopped through ServicioRC and also through the bound
 * service.
 */
package cynoria.bodyguard;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cynoria.bodyguard.contacts.Contact;
import cynoria.bodyguard.servicio.ServicioRC;

final class RescueCenterItemClickListener implements AdapterView.OnItemClickListener {
	final RescueCenterActivity activity;
	
	RescueCenterItemClickListener(RescueCenterActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		if (((Contact) activity.items.get(position)).isNew()) {
			RescueCenterActivity.addItem(activity);
		} else {
			if (((Contact) activity.items.get(position)).isLocked()) {
				((Contact) activity.items.get(position)).setLocked(false);
				RescueCenterActivity.adapter.notifyDataSetChanged();
				if (!activity.hasActiveItem()) {
					ServicioRC.stopAlert();
					activity.serviceConnection.getService().stopAlert();
				}
			}
			// Reached whether or not the row was locked, so one tap can both unlock a row and show
			// its contact info.
			if (!TextUtils.isEmpty(((Contact) activity.items.get(position)).getSmsDetail())) {
				activity.showContactInfo((Contact) activity.items.get(position));
			}
		}
	}

}
