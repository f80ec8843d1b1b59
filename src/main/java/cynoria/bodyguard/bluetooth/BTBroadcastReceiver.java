/*
 * Shows a short toast when a media button is pressed down. Each media-button intent that carries a
 * key event is then aborted, so it goes no further down an ordered broadcast.
 */
package cynoria.bodyguard.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

public class BTBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
	
			KeyEvent eventKey = (KeyEvent) intent.getParcelableExtra(
					Intent.EXTRA_KEY_EVENT);
		    if (eventKey == null)
		        return;
	
		    // Handle key press.     
		    if (eventKey.getAction() == KeyEvent.ACTION_DOWN) {
		    	Toast.makeText(context, "BUTTON PRESSED!", Toast.LENGTH_SHORT).show();
		    }
			
		    // The abort covers both key-down and key-up events, so lower-priority receivers never
		    // see either one.
		    this.abortBroadcast();
		}
	}
}
