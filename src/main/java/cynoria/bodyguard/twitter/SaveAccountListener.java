/*
 * Handles the accept button of the profile dialog that ShowResultRunnable builds. It reads the
 * static state that TwitterSession left behind and stores the loaded user id under the contact's
 * lookup key in the PrefsTwitter preferences. When that write commits, it copies the id into the
 * contact and refreshes the adapter. Any exception shows an error dialog instead.
 */
package cynoria.bodyguard.twitter;

import cynoria.bodyguard.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import cynoria.bodyguard.util.UiUtils;

/**
* SaveAccountListener is in charge of saving selected account
* as the default account for a contact in the application.
* */
final class SaveAccountListener implements DialogInterface.OnClickListener {
    /** Parent ShowResultRunnable. */
    final ShowResultRunnable parent;
    /**
     * Constructor.
     * @param r Calling ShowResultRunnable
     */
    SaveAccountListener(final ShowResultRunnable r) {
        parent = r;
    }
    /**
     * @param which Which button.
     * @param dialog Which dialog.
     */
    @Override
    public final void onClick(
            final DialogInterface dialog, final int which) {
        try {
            if (!TwitterSession.twitter.e().d(TwitterSession.accountName)) {
                TwitterSession.twitter.e().a(TwitterSession.accountName);
            }
            SharedPreferences uss = TwitterSession.context.getSharedPreferences(
            "PrefsTwitter", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = uss.edit();
            // userId is set by loadUserProfile before the dialog is posted, and getPreference
            // reads this same key back for the contact.
            editor.putString(TwitterSession.account.getLookupKey(), TwitterSession.userId.toString());
            // The contact and the list change only when commit() reports success, so the screen
            // never shows an id that was not saved.
            if (editor.commit()) {
                TwitterSession.account.setTwitterText(TwitterSession.userId.toString());
                UiUtils.notifyAdapter(TwitterSession.adapter, TwitterSession.account);
            }
        } 
        catch (Exception e) {
            // Failures from any step above end here, including the calls at the top. The accept
            // button has no listener, so pressing it just closes the dialog.
            AlertDialog.Builder b = new AlertDialog.Builder(TwitterSession.context);
            b.setMessage(R.string.saveAccountError);
            b.setPositiveButton(R.string.accept, null);
            b.create().show();
        }
    }
}
