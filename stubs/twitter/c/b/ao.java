/*
 * Stand-in, written for this project, for the Twitter client library (package c.b) and the
 * Twitter service it talks to, kept in memory. Not the real library.
 *
 * ao: a Twitter user (an account of stubs/twitter/accounts.txt). Immutable and Serializable,
 * since c_2 carries its sender through an Intent.
 */
package c.b;

import java.io.Serializable;
import java.net.URI;

public final class ao implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String screenName;
    private final String name;
    private final String description;
    private final URI avatar;

    ao(long id, String screenName, String name, String description, URI avatar) {
        this.id = Long.valueOf(id);
        this.screenName = screenName;
        this.name = name;
        this.description = description;
        this.avatar = avatar;
    }

    /** Description (profile bio). */
    public String a() {
        return description;
    }

    /** Numeric account id. */
    public Long b() {
        return id;
    }

    /** Display name. */
    public String c() {
        return name;
    }

    /** Avatar image: a file: URI of a PNG named avatar.bin (see Service). */
    public URI d() {
        return avatar;
    }

    /** Screen name (without "@"). */
    public String e() {
        return screenName;
    }
}
