/* Stand-in for the help-desk SDK (not served; its server can't be had): only the members the app calls. */
package zendesk.core;

/** A user the app's server vouches for by a token. */
public class JwtIdentity implements Identity {
    private final String token;

    public JwtIdentity(String token) {
        this.token = token;
    }
}
