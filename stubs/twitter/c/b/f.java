/*
 * Stand-in, written for this project, for the Twitter client library (package c.b) and the
 * Twitter service it talks to, kept in memory. Not the real library.
 *
 * f: the users resource of a client, got through j.e(). Acts as the client's account. Screen
 * names are matched ignoring case; an unknown id or screen name throws p.
 */
package c.b;

public final class f {

    private final j client;

    f(j client) {
        this.client = client;
    }

    /** The user with this id. */
    public ao a(long id) throws p {
        client.account();
        return Service.userById(id);
    }

    /** The user with this screen name. */
    public ao b(String screenName) throws p {
        client.account();
        return Service.userByScreenName(screenName);
    }

    /** Whether that account follows the signed-in one. */
    public boolean c(String screenName) throws p {
        long me = client.account();
        return Service.follows(Service.userByScreenName(screenName).b().longValue(), me);
    }

    /** Whether the signed-in account follows that one. */
    public boolean d(String screenName) throws p {
        long me = client.account();
        return Service.follows(me, Service.userByScreenName(screenName).b().longValue());
    }

    /** The signed-in account follows that one (nothing changes if it already does). */
    public void a(String screenName) throws p {
        long me = client.account();
        Service.follow(me, Service.userByScreenName(screenName).b().longValue());
    }
}
