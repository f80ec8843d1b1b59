/*
 * Takes the message serialized in the twitterMsg extra that TwMessagePollThread fills and passes
 * values from it to ServicioRC.triggerAlertIfMatch with 1. It then stores the message's b() value
 * through TwitterSession.setSinceId and ignores any exception from that call.
 */
package cynoria.bodyguard.twitter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import c.b.c_2;

import cynoria.bodyguard.servicio.ServicioRC;

public class TwBroadcastReceiver extends BroadcastReceiver {


    private ServicioRC service;

    public TwBroadcastReceiver(ServicioRC service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        c_2 msg = (c_2) intent.getSerializableExtra("twitterMsg");
        this.service.triggerAlertIfMatch(msg.c().b().toString(), msg.d(), 1);
        try {
            TwitterSession.setSinceId(msg.b());
        } catch (Exception e) {
        }
    }

}
