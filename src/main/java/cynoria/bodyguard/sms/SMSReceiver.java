package cynoria.bodyguard.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import cynoria.bodyguard.servicio.ServicioRC;

/**
 * Recibe los SMS entrantes y pasa al servicio RC los que llevan la cabecera de BodyGuard.
 */
public class SMSReceiver extends BroadcastReceiver {

    private ServicioRC service;

    public SMSReceiver(ServicioRC service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each PDU is parsed on its own. Only bodies with the header are passed on, with the
        // sender's address and 0.
        Object[] pdus = (Object[]) intent.getExtras().get("pdus");
        for (int i = 0; i < pdus.length; i++) {
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdus[i]);
            String body = message.getMessageBody();
            // mismo filtro que se aplica a los mensajes de Twitter
            if (body != null && body.startsWith("BodyGuard|")) {
                service.triggerAlertIfMatch(message.getOriginatingAddress(), body, 0);
            }
        }
    }
}
