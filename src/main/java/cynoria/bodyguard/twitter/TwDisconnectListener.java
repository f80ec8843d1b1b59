/*
 * Yes button of the question TwLoginClickListener shows when no Twitter session is active; it
 * calls TwitterSession.login with the owner's context.
 */
package cynoria.bodyguard.twitter;

import android.content.DialogInterface;

final class TwDisconnectListener implements DialogInterface.OnClickListener {

    final TwLoginClickListener owner;

    TwDisconnectListener(TwLoginClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        TwitterSession.login(owner.context);
    }
}
