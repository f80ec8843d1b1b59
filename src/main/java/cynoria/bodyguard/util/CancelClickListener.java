/*
 * Cancels the dialog whose button was clicked; UiUtils attaches it to the help dialog's close
 * button.
 */
package cynoria.bodyguard.util;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
