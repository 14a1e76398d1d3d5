/*
 * Sends sign-up analytics for two codes. initialisationView (0) reports "Step 1" of SIGN_UP on
 * "Signup Screen" under FILLAPP_LAUNCH. trackNewSignUp (1) reports "User Signed Up" on "SDK SignUp
 * Screen". Both go through the analytics builder with the base-class context. Other codes reach
 * the base class's sendEvent, and the values argument is never read.
 */
package com.quatalor.core.analytics.sdk;

import android.content.Context;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

public class FillrSignUpAnalytics extends FillrScreenBaseAnalytics {
    private static final String SIGN_UPSCREEN = "SDK-SignUp SignUp Screen";

    /**
     * Subclass distinct values
     */
    public static final int initialisationView = 0;
    public static final int trackNewSignUp = 1;

    public FillrSignUpAnalytics(Context context) {
        super(context);
    }

    @Override
    public void sendEvent(int eventParam, String... values) {
        switch (eventParam) {
            case initialisationView:
                initialisationView();
                break;
            case trackNewSignUp:
                trackNewSignUp();
                break;
            default:
                super.sendEvent(eventParam);
        }
    }

    /**
     * Screen and category here differ from trackNewSignUp, so the two events fall under separate
     * groupings.
     */
    private void initialisationView() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("Signup Screen");
        event.setCategory("FILLAPP_LAUNCH");
        event.setAction("SIGN_UP");
        event.setLabel("Step 1");
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);

        FillrAnalyticsService analyticsService = FillrAnalyticsServiceBuilder.build();
        analyticsService.sendEvent(mContext, event);
    }

    /**
     * Action and label carry the same text; the category has its own value, separate from
     * initialisationView's.
     */
    private void trackNewSignUp() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("SDK SignUp Screen");
        event.setCategory("Signup_ACTIVITY_DEFAULT");
        event.setAction("User Signed Up");
        event.setLabel("User Signed Up");
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);

        FillrAnalyticsService analyticsService = FillrAnalyticsServiceBuilder.build();
        analyticsService.sendEvent(mContext, event);
    }
}
