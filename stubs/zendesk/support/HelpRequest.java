/* Stand-in for the help-desk SDK (not served; its server can't be had): only the members the app calls. */
package zendesk.support;

/** Asks for the whole help center. */
public class HelpRequest {
    public static class Builder {
        public HelpRequest build() {
            return new HelpRequest();
        }
    }
}
