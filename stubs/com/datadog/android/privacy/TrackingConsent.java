/* Stand-in for Datadog's Android SDK v1 API (not served; its log server can't be had): only the members the app calls. */
package com.datadog.android.privacy;

public enum TrackingConsent {
    GRANTED
}
