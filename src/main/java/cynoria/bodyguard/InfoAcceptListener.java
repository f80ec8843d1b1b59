/*
 * Accepting clears the activity's phones and checkedPhones, then starts GestorContactos for a
 * result with request code 0, which comes back to the activity's result handling.
 */
package cynoria.bodyguard;

import android.content.DialogInterface;
import android.content.Intent;

final class InfoAcceptListener implements DialogInterface.OnClickListener {
	final BodyGuardActivity activity;
	
	InfoAcceptListener(BodyGuardActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		activity.phones = null;
		activity.checkedPhones = null;
		final Intent i = new Intent(activity.getApplicationContext(), GestorContactos.class);
		activity.startActivityForResult(i, 0);
	}

}
