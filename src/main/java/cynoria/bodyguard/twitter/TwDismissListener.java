/*
 * No button of the link confirmation in TwAccountClickListener; it cancels that alert, saving
 * nothing and leaving the list dialog open.
 */
package cynoria.bodyguard.twitter;

import android.content.DialogInterface;

final class TwDismissListener implements DialogInterface.OnClickListener {

    final TwAccountClickListener owner;

    TwDismissListener(TwAccountClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
