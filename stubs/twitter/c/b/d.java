/*
 * Stand-in, written for this project, for the Twitter client library (package c.b) and the
 * Twitter service it talks to, kept in memory. Not the real library.
 *
 * d: the OAuth configuration (consumer key and secret, plus a callback URL for sign-in or an
 * access token and secret for an account already signed in). The consumer key and secret are
 * accepted as they are.
 *
 * Token scheme: the account with id N has access token "token-N" and token secret "secret-N"
 * (ids are in stubs/twitter/accounts.txt). So any account can be acted as with
 *   new j(new d("key", "secret", "token-1002", "secret-1002")).
 *
 * Sign-in: a() gives the sign-in URI. The stand-in's sign-in page approves at once, so that URI
 * is the callback URL itself with "oauth_verifier=v<n>" added to its query, e.g.
 * bodyguard://twitter?oauth_verifier=v1. a(verifier) exchanges an issued verifier for the token
 * of the account the sign-in page signs in: the first account of accounts.txt.
 */
package c.b;

import java.net.URI;

public final class d {

    private final String consumerKey;
    private final String consumerSecret;
    private final String callbackUrl;
    private volatile String token;
    private volatile String tokenSecret;

    /** Configuration for signing in; the browser comes back to callbackUrl. */
    public d(String consumerKey, String consumerSecret, String callbackUrl) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.callbackUrl = callbackUrl;
    }

    /** Configuration of an account already signed in. */
    public d(String consumerKey, String consumerSecret, String token, String tokenSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.callbackUrl = null;
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    /** The sign-in URI: the callback URL with a fresh oauth_verifier in its query. */
    public URI a() throws p {
        if (callbackUrl == null) {
            throw new p("no callback URL to sign in with");
        }
        String verifier = Service.issueVerifier();
        String sep = callbackUrl.indexOf('?') >= 0 ? "&" : "?";
        try {
            return new URI(callbackUrl + sep + "oauth_verifier=" + verifier);
        } catch (java.net.URISyntaxException e) {
            throw new p("bad callback URL: " + callbackUrl, e);
        }
    }

    /** Exchanges a verifier from the sign-in URI for the signed-in account's token. */
    public void a(String verifier) throws p {
        long id = Service.exchangeVerifier(verifier);
        token = Service.tokenOf(id);
        tokenSecret = Service.secretOf(id);
    }

    /** {token, tokenSecret} of the account signed in (nulls before a(verifier) on a sign-in config). */
    public String[] c() {
        return new String[] {token, tokenSecret};
    }

    String token() {
        return token;
    }

    String tokenSecret() {
        return tokenSecret;
    }
}
