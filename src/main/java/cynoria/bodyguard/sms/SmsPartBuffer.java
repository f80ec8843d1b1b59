/*
 * Rebuilds one message from parts that share a 20-character key, storing each part's text in the
 * table under its ordinal. addPart sorts each incoming part and updates the key, expected count
 * and completion flag, and assemble joins the stored parts. load, save and reset keep each
 * contact's notes in the PrefsAlertas preferences, joined by "|||", and load replays them through
 * addPart.
 */
package cynoria.bodyguard.sms;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Hashtable;

import cynoria.bodyguard.contacts.Contact;
import cynoria.bodyguard.util.Geocoder;

/**
 * Estructura de datos para almacenar los mensajes parciales y
 * acumular el mensaje completo
 */
public final class SmsPartBuffer extends Hashtable {

    // separador para rellenar los huecos entre ordinales de las partes
    private final String separator = " [...] ";
    // longitud del identificador del mensaje
    private int headerLength = 20;
    // separador para distintas notas
    private static final String noteSep = "|||";
    // cantidad de partes totales para el texto
    private int partCount = 0;
    // id del mensaje para determinar a que texto pertenecen las partes entrantes
    private String lastKey = "";
    // bandera para controlar la recepcion del texto completo
    private boolean complete = false;
    // cadena de caracteres con las partes ya ensambladas
    private String buffer = "";

    // devuelve 0 si la parte inicia un mensaje nuevo, 2 si ya se habia recibido y 1 en otro caso
    public final int addPart(String text) {
        // Text shorter than 30 characters (10 skipped plus the 20-character key) returns 2, the
        // same code as a duplicate, so load ignores such pieces.
        if (text == null || text.length() < 10 + headerLength)
            return 2;
        // Characters 10 to 29 form the message key; the first 10 are never examined.
        String key = text.substring(10, 10 + headerLength);
        String body = text.substring(10 + headerLength);
        int ord = 0;
        int total = 0;
        // A body such as "2/3 hello" gives ord 2, total 3 and body "hello", and the characters at
        // positions 1 and 3 are not checked. Without this header ord stays 0 and the text counts
        // as a single-part message.
        if (body.length() >= 4 && Character.isDigit(body.charAt(0)) && Character.isDigit(body.charAt(2))) {
            ord = Integer.parseInt(String.valueOf(body.charAt(0)));
            total = Integer.parseInt(String.valueOf(body.charAt(2)));
            body = body.substring(4);
        }
        boolean duplicate;
        boolean newMessage;
        // A single-part message replaces whatever was buffered and is complete at once; the same
        // key again returns 2 and changes nothing.
        if (ord == 0) {
            if (!lastKey.equals(key)) {
                clear();
                partCount = 1;
                lastKey = key;
                complete = true;
                put(0, body);
                duplicate = false;
                newMessage = true;
            } else {
                duplicate = true;
                newMessage = false;
            }
        } else {
            // An empty lastKey means the buffer was just cleared or never used, so nothing needs
            // discarding before the key is adopted.
            if ("".equals(lastKey)) {
                lastKey = key;
                duplicate = false;
                newMessage = true;
            } else if (!lastKey.equals(key)) {
                clear();
                lastKey = key;
                duplicate = false;
                newMessage = true;
            } else if (get(ord) != null) {
                duplicate = true;
                newMessage = false;
            } else {
                duplicate = false;
                newMessage = false;
            }
            // Only the first numbered part after a clear sets the total; later parts cannot change
            // it.
            if (partCount == 0)
                partCount = total;
            if (!duplicate)
                put(ord, body);
            // Completion is judged by count: with total 3, parts 1 and 3 give size 2 and keep the
            // message open until part 2 arrives.
            if (partCount == size())
                complete = true;
        }
        // For "1/2" then "2/2" under one key, the first call returns 0 and the second returns 1
        // and sets complete.
        return newMessage ? 0 : duplicate ? 2 : 1;
    }

    public final String getLastKey() {
        return lastKey;
    }

    /**
     * Splits the stored value at each "|||" and feeds the pieces to addPart in stored order; if
     * nothing is stored, the buffer is left as it is.
     */
    public final void load(Context context, Contact contact) {
        SharedPreferences prefs = context.getSharedPreferences("PrefsAlertas", Context.MODE_PRIVATE);
        String preference = prefs.getString(contact.getLookupKey(), null);
        if (preference != null) {
            int offset = 0;
            for (; ; ) {
                String sub = preference.substring(offset);
                int pos = sub.indexOf(noteSep);
                if (pos == -1) {
                    addPart(preference.substring(offset));
                    break;
                }
                addPart(preference.substring(offset, offset + pos));
                offset += pos + noteSep.length();
            }
        }
    }

    /**
     * Appends the note after a "|||" separator. When reset is true or nothing is stored yet, the
     * note replaces the stored value.
     */
    public final synchronized void save(Context context, Contact contact, String note, boolean reset) {
        SharedPreferences prefs = context.getSharedPreferences("PrefsAlertas", Context.MODE_PRIVATE);
        String previous = "";
        if (!reset) {
            previous = prefs.getString(contact.getLookupKey(), "");
        }
        String preference = previous +
                ("".equals(previous) ? "" : noteSep) +
                note;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(contact.getLookupKey(), preference);
        editor.commit();
    }

    /**
     * The in-memory parts are cleared only if removing the stored notes commits.
     */
    public final void reset(Context context, Contact contact) {
        SharedPreferences prefs = context.getSharedPreferences("PrefsAlertas", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(contact.getLookupKey());
        if (editor.commit())
            clear();
    }


    public final boolean isComplete() {
        return complete;
    }

    /**
     * A non-empty buffer is returned unchanged, so a complete message is built once and reused
     * until clear runs.
     */
    public final String assemble() {
        String whole = buffer;
        if (TextUtils.isEmpty(buffer)) {
            String part;
            if (partCount > 0) {
                if (partCount == 1) {
                    whole += (String) get(0);
                } else {
                    // Parts sit under ordinals 1 to partCount, and a missing part becomes " [...]
                    // ": with 3 parts and part 2 absent, the result is "A [...] C".
                    for (int i = 0; i < partCount; i++) {
                        part = (String) get(i + 1);
                        if (part == null)
                            whole += separator;
                        else
                            whole += part;
                    }
                }
            }
            // Only a complete text is cached. Its first {{x,y}} span, split at the first comma, is
            // replaced by what Geocoder.fetchAddress returns; a span with no comma stays as
            // written.
            if (complete) {
                // sustituir las coordenadas entre {{ y }} por la direccion
                int fstHeadPos = whole.indexOf("{{");
                String substring1 = "";
                int fstTailPos = fstHeadPos == -1 ? -1 : whole.indexOf("}}", fstHeadPos + 2);
                if (fstHeadPos != -1 && fstTailPos != -1) {
                    substring1 = whole.substring(0, fstHeadPos);
                    String substring2 = whole.substring(fstHeadPos + 2, fstTailPos);
                    String substring3 = whole.substring(fstTailPos + 2);
                    int coordinateSepPos = substring2.indexOf(",");
                    if (coordinateSepPos != -1) {
                        String coordinateX = substring2.substring(0, coordinateSepPos);
                        String coordinateY = substring2.substring(coordinateSepPos + 1);
                        String address = Geocoder.fetchAddress(coordinateX, coordinateY);
                        whole = substring1 + address + substring3;
                    }
                }
                buffer = whole;
            }
        }
        return whole;
    }

    @Override
    public final synchronized void clear() {
        super.clear();
        partCount = 0;
        lastKey = "";
        buffer = "";
        complete = false;
    }
}
