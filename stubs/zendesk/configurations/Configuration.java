/* Stand-in for the help-desk SDK (not served; its server can't be had): only the members the app calls. */
package zendesk.configurations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** What a screen builder was given; the screen's intent carries it as extras. */
public class Configuration {
    private final Bundle extras;

    public Configuration(Bundle extras) {
        this.extras = new Bundle(extras);
    }

    /** An intent for the screen with the other configurations' extras, then this one's. */
    public Intent intent(Context context, Class<? extends Activity> screen, Configuration... others) {
        Intent intent = new Intent(context, screen);
        for (Configuration other : others) {
            intent.putExtras(other.extras);
        }
        return intent.putExtras(extras);
    }
}
