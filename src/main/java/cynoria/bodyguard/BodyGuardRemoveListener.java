package cynoria.bodyguard;

import android.content.DialogInterface;

/**
 * Removes the pending contact from the adapter and refreshes the list.
 */
final class BodyGuardRemoveListener implements DialogInterface.OnClickListener {
	final BodyGuardActivity activity;
	
	BodyGuardRemoveListener(BodyGuardActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		BodyGuardActivity.adapter.remove(activity.pending);
		activity.refreshList();
	}

}
