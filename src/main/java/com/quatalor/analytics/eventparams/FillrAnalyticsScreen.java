/*
 * Holds screen names for analytics events; the private constructor blocks instances.
 */
package com.quatalor.analytics.eventparams;

public final class FillrAnalyticsScreen {
    public static final String FILL_SCREEN = "Fill Screen";
    public static final String SDK_SIGNUP = "SDK SignUp Screen";

    private FillrAnalyticsScreen() {
    }
}
