/*
 * Holds the action string sent for a filled web form.
 */
package com.quatalor.analytics.eventparams;

public final class FillrAnalyticsAction {
    public static final String WEB_FORM_FILLED = "Web Form Filled";

    private FillrAnalyticsAction() {
    }
}
