/*
 * Posted to the UI thread by loadUserProfile once a profile load ends, including after a failed
 * lookup. It closes the progress dialog and then shows either the profile for confirmation or a
 * notice that it could not be loaded. Its input is the static avatar, displayName, message and
 * isFollower fields of TwitterSession.
 */
package cynoria.bodyguard.twitter;

import cynoria.bodyguard.R;
import android.app.AlertDialog;


final class ShowResultRunnable implements Runnable {
    /**
     * Constructor.
     */
    ShowResultRunnable() {
    	
    }
    /**
    * Run is used to show the loaded profile in a dialog window
    * */
    @Override
    public final void run() {
        TwitterSession.progressDialog.dismiss();
        // avatar is cleared at the start of each load and set only when the image downloads and
        // scales. So a failed lookup and a failed image both end in the else branch.
        if (TwitterSession.avatar != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                                                    TwitterSession.context);
            builder.setIcon(TwitterSession.avatar);
            builder.setTitle(TwitterSession.displayName);
            if (!TwitterSession.isFollower) {
                TwitterSession.message += "\n\n" + TwitterSession.context.getText(R.string.profileNotice);
            }
            builder.setMessage(TwitterSession.message);
            // The builder already holds these values, so the shared fields are cleared and a later
            // load cannot reuse this profile's text.
            TwitterSession.avatar = null;
            TwitterSession.displayName = null;
            TwitterSession.message = null;
            // The dialog cannot be dismissed by cancelling, so it closes only through the accept
            // button, which saves the account, or the cancel button.
            builder.setCancelable(false);
            builder.setPositiveButton(TwitterSession.context.getText(
                        								R.string.accept), 
									new SaveAccountListener(this));
            builder.setNegativeButton(TwitterSession.context.getText(
                            							R.string.cancel),
                                new ResultCancelListener(this));
            builder.create().show();
        } else {
            AlertDialog.Builder nullDialog =
                                new AlertDialog.Builder(TwitterSession.context);                       
            nullDialog.setMessage(R.string.profileNotLoaded);
            nullDialog.setPositiveButton(R.string.accept, null);
            nullDialog.create().show();
            
        }
    }
}
