/*
 * OK button of the notice TwLoginClickListener shows while ServicioRC is running; it only cancels
 * that notice.
 */
package cynoria.bodyguard.twitter;

import android.content.DialogInterface;

final class TwNoticeDismissListener implements DialogInterface.OnClickListener {

    final TwLoginClickListener owner;

    TwNoticeDismissListener(TwLoginClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
