package com.quatalor.browsersdk.analytics;

import android.content.Context;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.core.BuildConfig;

/**
 * The SDK's own analytics: events carry the SDK version and go through the analytics service built
 * for the developer key and app package.
 */
public class FillrAnalyticsManager {

    private final Context mContext;
    private final FillrAnalyticsService mAnalyticsService;

    public FillrAnalyticsManager(Context context, FillrAnalyticsService analyticsService) {
        this.mContext = context.getApplicationContext();
        this.mAnalyticsService = analyticsService;
    }

    public AnalyticsEvent createEvent() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        return event;
    }

    public void sendEvent(AnalyticsEvent event) {
        mAnalyticsService.sendEvent(mContext, event);
    }

    public String getClientID() {
        return FillrAnalyticsService.getClientId(mContext);
    }
}
