/*
 * Yes button of the link confirmation: it stores "#" plus the contact's Twitter text under the
 * contact's lookup key in PrefsTwitter. Only after a successful commit does it call hideTwitter,
 * dismiss the list dialog and refresh the adapter.
 */
package cynoria.bodyguard.twitter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import cynoria.bodyguard.util.UiUtils;

final class TwLinkConfirmListener implements DialogInterface.OnClickListener {

    final TwAccountClickListener owner;

    TwLinkConfirmListener(TwAccountClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences prefs = owner.context.getSharedPreferences("PrefsTwitter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(owner.account.getLookupKey(), "#" + owner.account.getTwitterText());
        if (editor.commit()) {
            owner.account.hideTwitter();
            owner.dialog.dismiss();
            UiUtils.notifyAdapter(owner.adapter, owner.account);
        }
    }
}
