/*
 * Holds the category string for fill analytics events; not instantiable.
 */
package com.quatalor.analytics.eventparams;

public final class FillrAnalyticsCategory {
    public static final String FILL = "FILL";

    private FillrAnalyticsCategory() {
    }
}
