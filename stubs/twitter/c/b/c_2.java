/*
 * Stand-in, written for this project, for the Twitter client library (package c.b) and the
 * Twitter service it talks to, kept in memory. Not the real library.
 *
 * c_2: a direct message. Immutable and Serializable (it travels in an Intent extra).
 */
package c.b;

import java.io.Serializable;

public final class c_2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final ao sender;
    private final String text;

    c_2(long id, ao sender, String text) {
        this.id = Long.valueOf(id);
        this.sender = sender;
        this.text = text;
    }

    /** Message id; ids grow with every message sent in the process. */
    public Long b() {
        return id;
    }

    /** Sender. */
    public ao c() {
        return sender;
    }

    /** Text. */
    public String d() {
        return text;
    }
}
