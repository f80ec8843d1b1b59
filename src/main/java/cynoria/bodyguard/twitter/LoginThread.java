package cynoria.bodyguard.twitter;

import android.content.Context;

/**
* LoginThread extends Thread to load the account profile in the background.
* */

final class LoginThread extends Thread {

    /** Context to run in. */
    private final Context context; 
    
    /** 
     * Constructor.
     * @param c Context to run in.
     */
    LoginThread(final Context c) {
        super();
        context = c;
    }

    /** Run is required by Thread to load the profile. */
    @Override
    public final void run() {
        // Reads accountName, which showAccountDialog sets before starting this thread.
        TwitterSession.loadUserProfile(context, TwitterSession.accountName);
    }

}
