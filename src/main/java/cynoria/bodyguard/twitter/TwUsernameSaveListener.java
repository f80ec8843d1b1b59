/*
 * OK button of the username prompt from TwAccountClickListener, and a trimmed blank entry does
 * nothing. A name that differs from the found user's e() value, or any name when no user was
 * found, closes the list dialog and goes to TwitterSession.showAccountDialog. A matching name
 * stores the user's b() value in PrefsTwitter. Once that commits, the value becomes the contact's
 * Twitter text, and the dialog closes and the adapter refreshes.
 */
package cynoria.bodyguard.twitter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.EditText;

import c.b.ao;

import cynoria.bodyguard.util.UiUtils;

final class TwUsernameSaveListener implements DialogInterface.OnClickListener {

    final TwAccountClickListener owner;
    private final EditText input;
    private final ao user;

    TwUsernameSaveListener(TwAccountClickListener owner, EditText input, ao user) {
        this.owner = owner;
        this.input = input;
        this.user = user;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        String userName = input.getText().toString().trim();
        if (!TextUtils.isEmpty(userName)) {
            if (user == null || !userName.equals(user.e())) {
                owner.dialog.dismiss();
                TwitterSession.showAccountDialog(owner.context, userName, owner.account, owner.adapter);
            } else {
                SharedPreferences prefs;
                prefs = owner.context.getSharedPreferences("PrefsTwitter", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(owner.account.getLookupKey(), user.b().toString());
                if (editor.commit()) {
                    owner.account.setTwitterText(user.b().toString());
                    owner.dialog.dismiss();
                    UiUtils.notifyAdapter(owner.adapter, owner.account);
                }
            }
        }
    }
}
