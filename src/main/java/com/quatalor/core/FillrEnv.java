/*
 * Environment constants that each carry a tracking flag, two tracking IDs and an internal-request
 * flag. `env` fixes the active one at PROD. Every constant holds the same three hosts from
 * BuildConfig. getBaseUrl chooses among them at call time from the Fillr singleton and a feature
 * toggle.
 */
package com.quatalor.core;

import com.quatalor.browsersdk.FeatureToggleManagerImp;
import com.quatalor.browsersdk.Fillr;

public enum FillrEnv {
    PROD(true, "UA-00000000-1", "UA-00000000-2", false),
    QA(true, "UA-00000001-1", "UA-00000001-2", true),
    DEV(true, "UA-00000001-1", "UA-00000001-2", true);

    /**
     * QA and DEV differ from PROD only in their IDs and in isInternalRequest being true.
     */
    public static final FillrEnv env = PROD;
    public static final String GOOGLE_MAPS_API = "https://maps.googleapis.com/maps/api";
    private boolean isTracking = false;
    private String mUAFillrApp = null;
    private String mUABrowserSDK = null;
    private boolean isInternalRequest = true;

    /**
     * Set from BuildConfig for every constant alike, not per environment.
     */
    private String mBaseUrl = BuildConfig.FILLR_API_HOST;
    private String mCacheUrl = BuildConfig.FILLR_CACHE_HOST;
    private final String mSandboxUrl = BuildConfig.FILLR_SANDBOX_HOST;

    FillrEnv(boolean isTrackingMode, String trackIdFillrApp, String trackIdInternalBrowserSDK, boolean internalRequest) {
        isTracking = isTrackingMode;
        mUAFillrApp = trackIdFillrApp;
        mUABrowserSDK = trackIdInternalBrowserSDK;
        isInternalRequest = internalRequest;
    }

    public static boolean isRakuten() {
        return false;
    }
    /**
     * Passes false, so this overload returns only the sandbox or the API host, never the cache
     * host.
     */
    public String getBaseUrl() {
        return getBaseUrl(false);
    }

    public boolean getTrackingStatus() {
        return isTracking;
    }

    public String getUABrowserSDK() {
        return mUABrowserSDK;
    }

    public String getUAFillrApp() {
        return mUAFillrApp;
    }

    public boolean isInternalRequest() {
        return isInternalRequest;
    }
    /**
     * Sandbox wins whenever the Fillr singleton exists and asks for it. Otherwise the cache host
     * is used only if hasValueChanged and the mapping-cache toggle are both true, and the API host
     * in all other cases. For example, with sandbox off, passing true with the toggle on gives the
     * cache host, and with the toggle off gives the API host.
     */
    public String getBaseUrl(boolean hasValueChanged) {
        boolean useSandboxApi = Fillr.getInstance() != null && Fillr.getInstance().isUseSandboxApi();
        return useSandboxApi ?
                mSandboxUrl :
                hasValueChanged && FeatureToggleManagerImp.getInstance().isMappingCacheEnabled() ?
                        mCacheUrl :
                        mBaseUrl;
    }
}
