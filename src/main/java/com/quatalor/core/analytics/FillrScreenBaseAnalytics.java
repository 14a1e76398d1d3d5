package com.quatalor.core.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Base of the per-screen analytics classes. Each screen maps its own event codes to events; codes
 * a screen passes on end here.
 */
public class FillrScreenBaseAnalytics {
    protected Context mContext;

    public FillrScreenBaseAnalytics(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * No screen-independent events exist, so a code that reaches the base is logged and no event
     * is sent.
     */
    public void sendEvent(int eventParam, String... values) {
        Log.w(getClass().getSimpleName(), "No analytics event for code " + eventParam);
    }
}
