package cynoria.bodyguard.twitter;

import android.content.DialogInterface;

/**
* ErrorCancelListener is in charge of canceling the error dialog.
* */
	
final class ErrorCancelListener implements DialogInterface.OnClickListener {
   
/**
* @param dialog Dialog the button is in
* @param which Button
* */
    
    @Override
    public final void onClick(final DialogInterface dialog, 
    							final int which) {
    	// Only closes the dialog; no retry is started.
    	dialog.cancel();    
    }
}
