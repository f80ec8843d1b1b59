/*
 * Stores each tick in the activity's checkedPhones at the clicked index, which
 * PhoneDialogAcceptListener later reads; the array must cover every choice shown.
 */
package cynoria.bodyguard;

import android.content.DialogInterface;

final class PhoneMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final BodyGuardActivity activity;
	
	PhoneMultiChoiceListener(BodyGuardActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
		if (isChecked) {
			activity.checkedPhones[which] = true;
		} else {
			activity.checkedPhones[which] = false;
		}
	}

}
