/* Stand-in for Datadog's Android SDK v1 API (not served; its log server can't be had): only the members the app calls. */
package com.datadog.android.core.configuration;

/** Which features the SDK runs; the stand-in has only logs, written to logcat by its Logger. */
public class Configuration {

    private Configuration() {
    }

    public static class Builder {
        public Builder(boolean logsEnabled, boolean tracesEnabled, boolean crashReportsEnabled, boolean rumEnabled) {
        }

        public Configuration build() {
            return new Configuration();
        }
    }
}
