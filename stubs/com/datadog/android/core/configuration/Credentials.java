/* Stand-in for Datadog's Android SDK v1 API (not served; its log server can't be had): only the members the app calls. */
package com.datadog.android.core.configuration;

/** The client token and the names entries are filed under (environment, variant, RUM app, service). */
public class Credentials {
    public final String clientToken;

    public Credentials(String clientToken, String envName, String variant, String rumApplicationId, String serviceName) {
        this.clientToken = clientToken;
    }
}
