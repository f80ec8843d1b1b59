/*
 * Stand-in, written for this project, for the Twitter client library (package c.b) and the
 * Twitter service it talks to, kept in memory. Not the real library.
 *
 * j: a client acting as the account whose token its d holds (token scheme: see d). The token is
 * checked on every call, not in the constructor: an unknown token makes each call throw p.
 * Every client in the process talks to the same in-memory service (Service).
 */
package c.b;

import java.util.List;

public final class j {

    private final d auth;
    private final f users;
    /** Messages with an id at or below this are not returned by a(). */
    private volatile long sinceId;

    public j(d auth) {
        this.auth = auth;
        this.users = new f(this);
    }

    /** The users resource. */
    public f e() {
        return users;
    }

    /** Direct messages sent to this account with an id above the since-id, oldest first; marks them fetched. */
    public List<c_2> a() throws p {
        return Service.receive(account(), sinceId);
    }

    /** Direct messages this account sent that their recipient has not fetched yet, oldest first. */
    public List<c_2> b() throws p {
        return Service.unfetchedSentBy(account());
    }

    /** Sends a direct message to that account and returns it. */
    public c_2 a(String screenName, String text) throws p {
        return Service.send(account(), screenName, text);
    }

    /** Sets the since-id used by a(); null sets it back to 0 (every message). */
    public void a(Number sinceId) {
        this.sinceId = sinceId == null ? 0L : sinceId.longValue();
    }

    /**
     * Stand-in only, for tests: puts the shared service back as the data file describes it
     * (no messages, no follows, verifiers numbered from v1 again).
     */
    public static void resetService() {
        Service.reset();
    }

    /** Id of the account this client acts as; p when its token is unknown. */
    long account() throws p {
        return Service.accountForToken(auth == null ? null : auth.token(),
                auth == null ? null : auth.tokenSecret());
    }
}
