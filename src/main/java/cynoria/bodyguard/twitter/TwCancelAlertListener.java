/*
 * No button of the logout confirmation in TwLoginClickListener; it cancels the dialog and leaves
 * the session as it is.
 */
package cynoria.bodyguard.twitter;

import android.content.DialogInterface;

final class TwCancelAlertListener implements DialogInterface.OnClickListener {

    final TwLoginClickListener owner;

    TwCancelAlertListener(TwLoginClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
