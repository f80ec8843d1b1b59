/*
 * On confirm, sends ACTION_DELETE through the activity so the system offers to uninstall the
 * package cynoria.bodyguard.free.
 */
package cynoria.bodyguard;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class BGTabsUninstallFreeListener implements DialogInterface.OnClickListener {
	final BGTabsActivity activity;
	
	BGTabsUninstallFreeListener(BGTabsActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// ACTION_DELETE picks its target application from a URI of the form package:<name>.
		Uri packageURI = Uri.parse("package:" + "cynoria.bodyguard.free");
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		activity.startActivity(uninstallIntent);
	}

}
