/* Stand-in for the help-desk SDK (not served; its server can't be had): only the members the app calls. */
package zendesk.support.request;

import android.app.Activity;

/** The request (ticket) screen: a plain activity; its intent carries what its builder was given. */
public class RequestActivity extends Activity {
    public static RequestConfiguration.Builder builder() {
        return new RequestConfiguration.Builder();
    }
}
