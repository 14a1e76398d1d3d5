/*
 * Gets a FillrAnalyticsService instance from a developer key and a core package name. The
 * overloads fall back in a chain. The two-string form with either value null or empty falls to
 * build(Fillr) on the singleton. That form falls to build() when the Fillr is null or has no
 * parent activity. build() logs a warning and requests an instance with null key and package when
 * the singleton is also unusable.
 */
package com.quatalor.core.analytics;

import android.util.Log;

import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.model.FillrIntentBuilder;

public class FillrAnalyticsServiceBuilder {

    private static final String LOGTAG = "FillrAnalytics";

    @Deprecated
    public static FillrAnalyticsService build() {
        FillrAnalyticsService analyticsService;
        Fillr fillr = Fillr.getInstance();

        if (fillr != null && fillr.getParentActivity() != null) {
            FillrIntentBuilder intentBuilder = fillr.getIntentBuilder();
            analyticsService = FillrAnalyticsService.getInstance(fillr.getDeveloperKey(), intentBuilder.getFillrCorePackageName());

        } else {
            Log.w(LOGTAG, "Unable to find a devKey or packageName when building the Analytics service!");
            analyticsService = FillrAnalyticsService.getInstance(null, null);
        }

        return analyticsService;
    }

    private static boolean empty(String s) {
        // True for null or "", so whitespace-only strings still count as present.
        return null == s || "".equals(s);
    }

    public static FillrAnalyticsService build(Fillr fillr) {
        if (fillr == null || fillr.getParentActivity() == null) {
            return build();
        }

        FillrIntentBuilder intentBuilder = fillr.getIntentBuilder();
        return FillrAnalyticsService.getInstance(fillr.getDeveloperKey(), intentBuilder.getFillrCorePackageName());
    }

    /**
     * For example, build("", "pkg") ignores "pkg" and resolves both values from the Fillr
     * singleton instead.
     */
    public static FillrAnalyticsService build(String developerKey, String appPackageName) {
        if (empty(appPackageName) || empty(developerKey)) {
            return build(Fillr.getInstance());
        }
        return FillrAnalyticsService.getInstance(developerKey, appPackageName);
    }
}
