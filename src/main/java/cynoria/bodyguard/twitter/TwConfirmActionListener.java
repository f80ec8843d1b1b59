/*
 * Yes button of the confirmation TwLoginClickListener shows while a Twitter session is active; it
 * calls TwitterSession.logout with the owner's context.
 */
package cynoria.bodyguard.twitter;

import android.content.DialogInterface;

final class TwConfirmActionListener implements DialogInterface.OnClickListener {

    final TwLoginClickListener owner;

    TwConfirmActionListener(TwLoginClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        TwitterSession.logout(owner.context);
    }
}
