/*
 * Tracks one phone call at a time. After startMonitoring, going off-hook marks the call as
 * started, and the next idle state clears both flags, which ends monitoring.
 */
package cynoria.bodyguard;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public final class CallStateListener extends PhoneStateListener {
	
	private String phoneNumber;
	private boolean monitoring; 
	private boolean callStarted;
	
	public CallStateListener(String numeroTelefono) {
		this.phoneNumber = numeroTelefono;
	}
	
	public final void startMonitoring() {
		monitoring = true;
	}
	
	@Override
	public final void onCallStateChanged(int state,String incomingNumber) {
		/*
		 * Mientras se vigila, se marca la llamada al descolgar y se reinicia el estado al colgar
		 */
        switch(state){
        
        case TelephonyManager.CALL_STATE_IDLE:
        	// An idle state with no earlier off-hook leaves monitoring on, so the flag survives
        	// until a call has actually been answered or placed.
        	if (monitoring && callStarted) {
        		monitoring = false;
        		callStarted = false;
        	}
        	break;
        
        case TelephonyManager.CALL_STATE_OFFHOOK:
        	if (monitoring) callStarted = true;
        	break;
        
        // Ringing and any other state go to the parent handler unchanged.
        default: 
        	super.onCallStateChanged(state, incomingNumber);        
         	break;
         
        } 
     }

	
}
