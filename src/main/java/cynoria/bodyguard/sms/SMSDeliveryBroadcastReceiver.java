/*
 * Receives the delivery report broadcast for a sent text and asks the ServicioNotificadorSMS it
 * was built with to send the next queued message.
 */
package cynoria.bodyguard.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SMSDeliveryBroadcastReceiver extends BroadcastReceiver {

    private ServicioNotificadorSMS service;

    public SMSDeliveryBroadcastReceiver(ServicioNotificadorSMS service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.sendNextSms();
    }
}
