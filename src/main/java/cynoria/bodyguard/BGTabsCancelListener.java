/*
 * Dialog button handler that cancels the dialog whose button was pressed, whatever the button id.
 */
package cynoria.bodyguard;

import android.content.DialogInterface;

final class BGTabsCancelListener implements DialogInterface.OnClickListener {
	final BGTabsActivity activity;
	
	BGTabsCancelListener(BGTabsActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}

}
