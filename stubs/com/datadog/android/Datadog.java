/* Stand-in for Datadog's Android SDK v1 API (not served; its log server can't be had): only the members the app calls. */
package com.datadog.android;

import android.content.Context;

import com.datadog.android.core.configuration.Configuration;
import com.datadog.android.core.configuration.Credentials;
import com.datadog.android.privacy.TrackingConsent;

/** The process-wide SDK state: set up once with credentials and a configuration. */
public class Datadog {
    private static boolean initialized;
    private static int verbosity = Integer.MAX_VALUE;

    public static void initialize(Context context, Credentials credentials, Configuration configuration, TrackingConsent consent) {
        initialized = context != null && configuration != null && consent != null
                && credentials != null && !credentials.clientToken.isEmpty();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** The lowest android.util.Log priority the SDK's loggers write. */
    public static void setVerbosity(int level) {
        verbosity = level;
    }

    public static int getVerbosity() {
        return verbosity;
    }
}
