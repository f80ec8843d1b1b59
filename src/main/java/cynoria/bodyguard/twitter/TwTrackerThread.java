/*
 * Watches messages passed to track until their b() values drop out of
 * TwitterSession.getSentMessages. Each one that drops out is reported to
 * ServicioNotificador.finishOne and removed. The check runs every 15 seconds, and the thread stops
 * once nothing is pending. After the third cycle with entries still left (about 45 seconds), each
 * remaining d() value is requeued via enqueueAll with the contact's note lines, and finishBatch
 * gets the count.
 */
package cynoria.bodyguard.twitter;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import c.b.c_2;

import cynoria.bodyguard.contacts.Contact;
import cynoria.bodyguard.servicio.ServicioNotificador;

public final class TwTrackerThread extends Thread {

    private volatile boolean running;
    /**
     * Maps each tracked message to its contact, which is read only when requeuing after the third
     * cycle.
     */
    private Hashtable pending;
    private ServicioNotificador service;

    public TwTrackerThread(ServicioNotificador service) {
        this.service = service;
        this.running = false;
        this.pending = new Hashtable();
    }

    public final void track(Contact account, c_2 msg) {
        pending.put(msg, account);
    }

    public final boolean isRunning() {
        return running;
    }

    @Override
    public final void run() {
        this.running = true;
        int cnt = 0;
        while (running) {
            try {
                sleep(15000);
                Iterator iter = pending.entrySet().iterator();
                // If getSentMessages throws, this cycle removes nothing but still counts toward
                // the three-cycle limit.
                try {
                    List l = TwitterSession.getSentMessages();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        c_2 msg = (c_2) entry.getKey();
                        // delivered queda en true si el mensaje ya no aparece en la lista
                        boolean delivered = true;
                        for (int i = 0; i < l.size(); i++) {
                            if (((c_2) l.get(i)).b().equals(msg.b())) {
                                delivered = false;
                                // Setting i to the list size ends the scan at the first match.
                                i = l.size();
                            }
                        }
                        if (delivered) {
                            service.finishOne();
                            iter.remove();
                        }
                    }
                    if (pending.isEmpty()) {
                        running = false;
                    }
                } catch (Exception e) {
                }
                if (running) {
                    cnt++;
                    if (cnt >= 3) {
                        running = false;
                        iter = pending.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            c_2 msg = (c_2) entry.getKey();
                            Contact account = (Contact) pending.get(msg);
                            ServicioNotificador.enqueueAll(account.getNoteLines(), msg.d());
                        }
                        this.service.finishBatch(pending.size());
                    }
                }
            } catch (InterruptedException iE) {
            }
        }
    }
}
