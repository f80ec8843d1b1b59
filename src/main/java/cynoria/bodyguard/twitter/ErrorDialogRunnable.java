package cynoria.bodyguard.twitter;

/**
* Runnable to display error message in a dialog related
* to Twitter login.
*/
final class ErrorDialogRunnable implements Runnable {

    /**
     * Constructor.
     * 
     */
    ErrorDialogRunnable() {
    	
    }

    @Override
    public final void run() {
        // The progress dialog must exist, since this is posted only after showAccountDialog.
        TwitterSession.progressDialog.dismiss();
        TwitterSession.showErrorDialog(TwitterSession.context);
    }
}
