package cynoria.bodyguard.twitter;

import android.content.DialogInterface;

/**
* ResultCancelListener is in charge of canceling
* the result dialog for Twitter.
* */

final class ResultCancelListener implements DialogInterface.OnClickListener {

    /** Parent ShowResultRunnable. */
    final ShowResultRunnable parent;
    
    /**
     * Constructor.
     * @param p Parent ShowResultRunnable
     */
    ResultCancelListener(final ShowResultRunnable p) {
        parent = p;
    }

    /**
     * @param which Which button
     * @param dialog Which dialog
     */
    
    @Override
    public final void onClick(final DialogInterface dialog, 
    									final int which) {
            // Dismisses without saving; parent is kept but unused.
            dialog.cancel();
    }
}
