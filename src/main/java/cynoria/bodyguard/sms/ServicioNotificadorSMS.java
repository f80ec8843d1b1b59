package cynoria.bodyguard.sms;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.SmsManager;

import cynoria.bodyguard.servicio.ServicioNotificador;

/**
 * Un servicio para dar fiabilidad a los mensajes de texto
 * salientes a traves de la confirmacion de las respuestas
 */
public class ServicioNotificadorSMS extends Service {

    private static int emptyAddressCount;

    private SMSSendBroadcastReceiver sendReceiver;
    private SMSDeliveryBroadcastReceiver deliveryReceiver;

    /**
     * Blocks until both shared queues yield a value. Each address is paired with the body taken
     * right after it.
     */
    public final void sendNextSms() {
        String address;
        try {
            // tomar de las colas un numero y texto de contacto
            address = (String) ServicioNotificador.addressQueue.take();
            String body = (String) ServicioNotificador.bodyQueue.take();
            if (!"".equals(address)) {
                Intent sendIn = new Intent("android.telephony.SmsManager.STATUS_ON_ICC_SENT");
                Intent deliverIn = new Intent("SMS_DELIVERED");
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per action
                // rather than creating a new one per message.
                PendingIntent sent = PendingIntent.getBroadcast(this, 0, sendIn, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent deliver = PendingIntent.getBroadcast(this, 0, deliverIn, PendingIntent.FLAG_UPDATE_CURRENT);
                // enviar el mensaje
                SmsManager.getDefault().sendTextMessage(address, null, body, sent, deliver);
            } else {
                // numero vacio: al segundo se detiene el servicio
                if (++emptyAddressCount >= 2)
                    this.stopSelf();
            }
        } catch (InterruptedException e) {
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // registrar los bradcastReceivers
        sendReceiver = new SMSSendBroadcastReceiver(this);
        // These action strings must match the Intents built in sendNextSms, or the queue never
        // advances.
        this.registerReceiver(sendReceiver, new IntentFilter("android.telephony.SmsManager.STATUS_ON_ICC_SENT"));
        deliveryReceiver = new SMSDeliveryBroadcastReceiver(this);
        this.registerReceiver(deliveryReceiver, new IntentFilter("SMS_DELIVERED"));
        // The counter is static, so it is reset on each creation.
        emptyAddressCount = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // eliminar los bradcastReceivers
        this.unregisterReceiver(sendReceiver);
        this.unregisterReceiver(deliveryReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // iniciar el envio
        sendNextSms();
        // START_STICKY asks the system to restart the service after it is killed.
        return Service.START_STICKY;
    }
}
