/*
 * Cancel button of the Twitter username prompt built by TwAccountClickListener; it only cancels
 * that dialog.
 */
package cynoria.bodyguard.twitter;

import android.content.DialogInterface;

final class TwAccountCancelListener implements DialogInterface.OnClickListener {

    final TwAccountClickListener owner;

    TwAccountCancelListener(TwAccountClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
