package cynoria.bodyguard.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This receiver advances the queue only on failure. A successful send waits for its delivery
 * report instead.
 */
public class SMSSendBroadcastReceiver extends BroadcastReceiver {

    private ServicioNotificadorSMS service;

    public SMSSendBroadcastReceiver(ServicioNotificadorSMS service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A message that failed to send gets no delivery report, so the next one is sent now.
        if (getResultCode() != Activity.RESULT_OK)
            service.sendNextSms();
    }
}
