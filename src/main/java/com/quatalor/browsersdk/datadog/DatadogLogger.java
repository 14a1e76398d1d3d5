/*
 * Timber tree that passes the priority, message and throwable of each accepted log call to a
 * Datadog Logger, accepting only priorities at or above the level given at construction.
 */
package com.quatalor.browsersdk.datadog;

import com.datadog.android.log.Logger;

import timber.log.Timber;

/* Forwards Timber logs to Datadog. */
public class DatadogLogger extends Timber.Tree {
    protected Logger logger;
    private int logLevel;

    public DatadogLogger(Logger logger, int logLevel) {
        this.logger = logger;
        this.logLevel = logLevel;
        this.logger.addTag("android:timber:fillr:");
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        this.logger.log(priority, message, t);
    }

    @Override
    protected boolean isLoggable(String tag, int priority) {
        // With Timber's Android Log priorities and a level of 4, INFO and above pass while VERBOSE
        // 2 and DEBUG 3 are dropped.
        return priority >= logLevel;
    }
}
