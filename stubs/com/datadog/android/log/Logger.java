/* Stand-in for Datadog's Android SDK v1 API (not served; its log server can't be had): only the members the app calls. */
package com.datadog.android.log;

import android.util.Log;

import com.datadog.android.Datadog;

import java.util.ArrayList;
import java.util.List;

/**
 * A named logger whose entries, with its tags, are written through android.util.Log (logcat) when
 * that is enabled. Network info, trace bundling and upload to the log server are not available.
 */
public class Logger {
    private final String name;
    private final boolean logcatLogsEnabled;
    private final List<String> tags = new ArrayList<>();

    private Logger(String name, boolean logcatLogsEnabled) {
        this.name = name;
        this.logcatLogsEnabled = logcatLogsEnabled;
    }

    public void addTag(String tag) {
        tags.add(tag);
    }

    public void addTag(String key, String value) {
        tags.add(key + ":" + value);
    }

    public void log(int priority, String message, Throwable throwable) {
        if (!logcatLogsEnabled || priority < Datadog.getVerbosity()) {
            return;
        }
        String entry = tags + " " + message;
        Log.println(priority, name, throwable == null ? entry : entry + "\n" + Log.getStackTraceString(throwable));
    }

    public static class Builder {
        private String name = "";
        private boolean logcatLogsEnabled;

        public Builder setNetworkInfoEnabled(boolean enabled) {
            return this;
        }

        public Builder setLogcatLogsEnabled(boolean enabled) {
            logcatLogsEnabled = enabled;
            return this;
        }

        public Builder setDatadogLogsEnabled(boolean enabled) {
            return this;
        }

        public Builder setBundleWithTraceEnabled(boolean enabled) {
            return this;
        }

        public Builder setLoggerName(String name) {
            this.name = name;
            return this;
        }

        public Logger build() {
            return new Logger(name, logcatLogsEnabled);
        }
    }
}
