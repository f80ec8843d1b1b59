/*
 * No button of the login question in TwLoginClickListener; it only cancels the dialog, so login
 * never starts.
 */
package cynoria.bodyguard.twitter;

import android.content.DialogInterface;

final class TwDismissAlertListener implements DialogInterface.OnClickListener {

    final TwLoginClickListener owner;

    TwDismissAlertListener(TwLoginClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
