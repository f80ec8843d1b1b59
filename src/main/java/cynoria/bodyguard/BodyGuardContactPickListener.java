package cynoria.bodyguard;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Clears the pending names and checks, then opens the contact manager for result code 0.
 */
final class BodyGuardContactPickListener implements DialogInterface.OnClickListener {
	final BodyGuardActivity activity;
	
	BodyGuardContactPickListener(BodyGuardActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		activity.names = null;
		activity.checked = null;
		final Intent i = new Intent(activity.getApplicationContext(), GestorContactos.class);
		activity.startActivityForResult(i, 0);
	}

}
