package cynoria.bodyguard;

import android.content.DialogInterface;

/**
 * Applies the multi-choice result: checked names are added and unchecked ones unselected; with
 * none checked a warning is shown instead.
 */
final class BodyGuardSelectionConfirmListener implements DialogInterface.OnClickListener {
	final BodyGuardActivity activity;
	
	BodyGuardSelectionConfirmListener(BodyGuardActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// cont stays true only when nothing is checked
		boolean cont = true;
		for (int i = 0; i < activity.checked.length; i++) {
			if (activity.checked[i]) {
				cont = false;
				break;
			}
		}
		if (!cont) {
			for (int i = 0; i < activity.checked.length; i++) {
				if (activity.checked[i]) {
					activity.addSelected(activity.type, activity.selected, activity.names[i]);
				} else {
					BodyGuardActivity.adapter.unselect(activity.type, activity.names[i]);
				}
			}
			BodyGuardActivity.adapter.notifyDataSetChanged();
		} else {
			activity.showWarning(activity.pending);
		}
		// Dialog 0 is removed on both paths so that it is built again fresh next time.
		activity.removeDialog(0);
	}

}
