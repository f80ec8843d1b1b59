/*
 * Stand-in, written for this project, for the Twitter client library (package c.b) and the
 * Twitter service it talks to, kept in memory. Not the real library.
 *
 * p: the library's exception. It is unchecked (extends RuntimeException) on purpose: the callers
 * catch it around calls whose enclosing methods declare no "throws" (ServicioNotificador catches
 * it around TwitterSession.sendDirectMessage, which declares nothing), and javac rejects catching a
 * checked exception that the try block cannot throw. Being unchecked, it can still be thrown
 * from there and caught by those catch clauses.
 */
package c.b;

public class p extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public p(String message) {
        super(message);
    }

    public p(String message, Throwable cause) {
        super(message, cause);
    }
}
