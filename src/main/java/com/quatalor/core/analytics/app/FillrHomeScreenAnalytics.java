/*
 * Sends a single "Dashboard View" event for the home screen through the analytics builder, using
 * the context kept by the base class. The only code handled is DASHBOARD_VIEW_EVENT (0). The
 * values argument is ignored. Any other code only logs an error and sends nothing.
 */
package com.quatalor.core.analytics.app;

import android.content.Context;
import android.util.Log;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

public class FillrHomeScreenAnalytics extends FillrScreenBaseAnalytics {

    public static final int DASHBOARD_VIEW_EVENT = 0;

    public FillrHomeScreenAnalytics(Context context) {
        super(context);
    }

    @Override
    public void sendEvent(int eventParam, String... values) {
        switch (eventParam) {
            case DASHBOARD_VIEW_EVENT:
                dashboardViewed();
                break;
            default:
                // Unlike several sibling classes, unknown codes are not passed on to the base
                // class.
                Log.e(getClass().getSimpleName(), "Error - Please check analytics method");
        }
    }

    /**
     * No category is set on this event.
     */
    private void dashboardViewed() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("Home Screen");
        event.setAction("Dashboard View");
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);

        FillrAnalyticsService analyticsService = FillrAnalyticsServiceBuilder.build();
        analyticsService.sendEvent(mContext, event);
    }

}
