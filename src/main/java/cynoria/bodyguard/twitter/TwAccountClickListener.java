/*
 * Click handler for a contact's Twitter entry that opens one of two alert dialogs. If the contact
 * has a pending Twitter link, it asks for confirmation, with TwLinkConfirmListener and
 * TwDismissListener as the answers. Otherwise it shows a text prompt prefilled from
 * TwitterSession.findUser and hands the entry to TwUsernameSaveListener. The fields are
 * package-visible so those listeners can reach the context, contact, dialog and adapter they
 * update.
 */
package cynoria.bodyguard.twitter;

import cynoria.bodyguard.R;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import c.b.ao;

import cynoria.bodyguard.contacts.Contact;

public final class TwAccountClickListener implements View.OnClickListener {

    /**
     * Taken from the dialog so every alert opened here uses the same context.
     */
    Context context;
    Contact account;
    Dialog dialog;
    ArrayAdapter adapter;

    public TwAccountClickListener(Dialog dialog, ArrayAdapter adapter, Contact account) {
        this.dialog = dialog;
        this.context = dialog.getContext();
        this.account = account;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        if (account.hasPendingTwitter()) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            builder1.setTitle(account.getLabel());
            builder1.setIcon(R.drawable.iconTwitterLinked);
            builder1.setMessage(context.getText(R.string.confirmQuestion));
            // Not cancelable, so the dialog closes only through one of its two buttons.
            builder1.setCancelable(false);
            builder1.setPositiveButton(context.getText(R.string.yes), new TwLinkConfirmListener(this));
            builder1.setNegativeButton(context.getText(R.string.no), new TwDismissListener(this));
            AlertDialog alert1 = builder1.create();
            alert1.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(account.getLabel());
            builder.setIcon(R.drawable.iconTwitterEdit);
            builder.setMessage(context.getText(R.string.twitterUserPrompt));
            String twitterText = "";
            // findUser may give null; the prompt then starts empty, and TwUsernameSaveListener
            // gets null, which sends any typed name to showAccountDialog.
            ao user = TwitterSession.findUser(account);
            if (user != null)
                twitterText = user.e();
            EditText input = new EditText(context);
            input.setText(twitterText);
            builder.setView(input);
            builder.setCancelable(false);
            builder.setPositiveButton(context.getText(R.string.ok), new TwUsernameSaveListener(this, input, user));
            builder.setNegativeButton(context.getText(R.string.cancel), new TwAccountCancelListener(this));
            builder.create().show();
        }
    }
}
