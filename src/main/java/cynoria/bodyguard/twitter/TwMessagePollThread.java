/*
 * Thread that fetches TwitterSession.getReceivedMessages every 30 seconds. It broadcasts each
 * message whose d() value starts with "BodyGuard|" as an ACTION_RECEIVE intent carrying the
 * twitterMsg extra. It loops until stopPolling clears the volatile flag, which is checked once per
 * cycle.
 */
package cynoria.bodyguard.twitter;

import android.content.Context;
import android.content.Intent;

import c.b.c_2;

import java.io.Serializable;
import java.util.Iterator;

public final class TwMessagePollThread extends Thread {
    private volatile boolean running;
    private Context context;

    public TwMessagePollThread(Context context) {
        this.context = context;
    }

    public final void stopPolling() {
        this.running = false;
    }

    @Override
    public final void run() {
        this.running = true;
        while (running) {
            try {
                Iterator iter = TwitterSession.getReceivedMessages().iterator();
                while (iter.hasNext()) {
                    c_2 msg = (c_2) iter.next();
                    // verificar el prefijo
                    if (msg.d().startsWith("BodyGuard|")) {
                        // enviar como broadcast
                        Intent i = new Intent("cynoria.bodyguard.twitter.ACTION_RECEIVE");
                        i.putExtra("twitterMsg", (Serializable) msg);
                        context.sendBroadcast(i);
                    }
                }
            } catch (Exception e) {

            }
            // An interrupt only ends the current wait early; the loop continues until running is
            // false.
            try {
                sleep(30000);
            } catch (InterruptedException iE) {
            }
        }
    }
}
