/*
 * Stand-in, written for this project, for the Twitter client library (package c.b) and the
 * Twitter service it talks to, kept in memory. Not the real library.
 *
 * Service: the in-memory Twitter service, one per process, shared by every client. Accounts are
 * read once from <stubs.dir>/twitter/accounts.txt (system property "stubs.dir", else "stubs"
 * relative to the working directory); every account's avatar is <stubs.dir>/twitter/avatar.bin,
 * a PNG named ".bin" on purpose: the JDK maps that name to application/octet-stream, which has no
 * content handler, so URL.getContent() gives an InputStream. (With no extension at all the JDK
 * sniffs the bytes, finds image/png and returns an image producer instead.)
 * Follows start empty: an account follows another only after f.a(screenName). Direct messages
 * need no follow. All methods are synchronized: the app uses clients from several threads.
 */
package c.b;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.FileInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Service {

    private static final class Message {
        final c_2 dm;
        final long senderId;
        final long recipientId;
        boolean fetched;

        Message(c_2 dm, long senderId, long recipientId) {
            this.dm = dm;
            this.senderId = senderId;
            this.recipientId = recipientId;
        }
    }

    /** Accounts in file order; null until first use. */
    private static Map<Long, ao> accounts;
    private static Map<String, ao> byScreenName;
    /** "followerId>followedId". */
    private static final Set<String> follows = new HashSet<>();
    private static final List<Message> messages = new ArrayList<>();
    private static final Set<String> verifiers = new HashSet<>();
    private static long nextMessageId = 1;
    private static int nextVerifier = 1;

    private Service() {
    }

    static synchronized void reset() {
        accounts = null;
        byScreenName = null;
        follows.clear();
        messages.clear();
        verifiers.clear();
        nextMessageId = 1;
        nextVerifier = 1;
    }

    static String tokenOf(long id) {
        return "token-" + id;
    }

    static String secretOf(long id) {
        return "secret-" + id;
    }

    // ---- sign-in ----

    static synchronized String issueVerifier() {
        String v = "v" + nextVerifier++;
        verifiers.add(v);
        return v;
    }

    /** The id of the account the sign-in page signs in (the first one), for an issued verifier. */
    static synchronized long exchangeVerifier(String verifier) throws p {
        if (verifier == null || !verifiers.contains(verifier)) {
            throw new p("unknown oauth_verifier: " + verifier);
        }
        // The verifier stays valid after this exchange and can be exchanged again, whereas OAuth
        // 1.0a lets a request token be exchanged only once.
        return load().keySet().iterator().next().longValue();
    }

    static synchronized long accountForToken(String token, String secret) throws p {
        if (token != null && token.startsWith("token-")) {
            try {
                Long id = Long.valueOf(token.substring("token-".length()));
                if (load().containsKey(id) && secretOf(id.longValue()).equals(secret)) {
                    return id.longValue();
                }
            } catch (NumberFormatException e) {
                // falls through to the error below
            }
        }
        throw new p("invalid or expired token");
    }

    // ---- users ----

    static synchronized ao userById(long id) throws p {
        ao u = load().get(Long.valueOf(id));
        if (u == null) {
            throw new p("no user with id " + id);
        }
        return u;
    }

    static synchronized ao userByScreenName(String screenName) throws p {
        load();
        ao u = screenName == null ? null : byScreenName.get(key(screenName));
        if (u == null) {
            throw new p("no user with screen name " + screenName);
        }
        return u;
    }

    static synchronized boolean follows(long followerId, long followedId) {
        return follows.contains(followerId + ">" + followedId);
    }

    static synchronized void follow(long followerId, long followedId) {
        follows.add(followerId + ">" + followedId);
    }

    // ---- direct messages ----

    static synchronized c_2 send(long senderId, String screenName, String text) throws p {
        ao recipient = userByScreenName(screenName);
        if (text == null || text.isEmpty()) {
            throw new p("empty direct message");
        }
        c_2 dm = new c_2(nextMessageId++, userById(senderId), text);
        messages.add(new Message(dm, senderId, recipient.b().longValue()));
        return dm;
    }

    static synchronized List<c_2> receive(long recipientId, long sinceId) {
        List<c_2> out = new ArrayList<>();
        for (Message m : messages) {
            if (m.recipientId == recipientId && m.dm.b().longValue() > sinceId) {
                m.fetched = true;
                out.add(m.dm);
            }
        }
        return out;
    }

    static synchronized List<c_2> unfetchedSentBy(long senderId) {
        List<c_2> out = new ArrayList<>();
        for (Message m : messages) {
            if (m.senderId == senderId && !m.fetched) {
                out.add(m.dm);
            }
        }
        return out;
    }

    // ---- data file ----

    private static String key(String screenName) {
        String s = screenName.trim();
        if (s.startsWith("@")) {
            s = s.substring(1);
        }
        return s.toLowerCase(Locale.ROOT);
    }

    private static Map<Long, ao> load() throws p {
        if (accounts != null) {
            return accounts;
        }
        String dir = System.getProperty("stubs.dir");
        File twitterDir = new File(dir != null ? dir : "stubs", "twitter").getAbsoluteFile();
        File file = new File(twitterDir, "accounts.txt");
        URI avatar = new File(twitterDir, "avatar.bin").toURI();
        Map<Long, ao> byId = new LinkedHashMap<>();
        Map<String, ao> byName = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", 4);
                if (f.length < 4) {
                    throw new p("bad line in " + file + ": " + line);
                }
                long id = Long.parseLong(f[0].trim());
                ao u = new ao(id, f[1].trim(), f[2].trim(), f[3].trim(), avatar);
                byId.put(Long.valueOf(id), u);
                byName.put(key(u.e()), u);
            }
        } catch (IOException | NumberFormatException e) {
            throw new p("Twitter stand-in cannot read " + file, e);
        }
        if (byId.isEmpty()) {
            throw new p("no accounts in " + file);
        }
        accounts = byId;
        byScreenName = byName;
        return accounts;
    }
}
