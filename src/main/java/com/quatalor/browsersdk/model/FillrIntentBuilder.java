/*
 * Builds an explicit Intent for a fixed activity class in the package that getFillrCorePackageName
 * returns, which is the host app's own package, and fills it with the values stored in this
 * builder. buildIntent adds the fields JSON and then calls setIntentExtras, which adds the keys,
 * SDK package, version, whitelist flag and an additional-info JSON string. The analytics manager
 * and whitelist flag are read each time an intent is built, so set them first.
 */
package com.quatalor.browsersdk.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.quatalor.browsersdk.EmbeddedBrowser;
import com.quatalor.browsersdk.analytics.FillrAnalyticsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FillrIntentBuilder {
    public static final String EXTRA_KEY_AUTOFILL_WIDGET_SOURCE = "com.quatalor.autofillwidgetsource";
    public static final String EXTRA_KEY_ABANDONMENT_WIDGET_SOURCE = "com.quatalor.abandonmentwidgetsource";
    public static final String EXTRA_KEY_CARTSCRAPER_WIDGET_SOURCE = "com.quatalor.cartscraperwidgetsource";
    private static final String EXTRA_KEY_SDK_PACKAGE = "com.quatalor.sdkpackage";
    private static final String EXTRA_KEY_VERSION = "com.quatalor.sdkversion";
    private static final String EXTRA_KEY_DEV_KEY = "com.quatalor.devkey";
    private static final String EXTRA_KEY_SECRET_KEY = "com.quatalor.secretkey";
    private static final String EXTRA_KEY_FIELDS = "com.quatalor.jsonfields";
    private static final String EXTRA_KEY_ADDITIONAL_INFO = "com.quatalor.additionalinfo";
    private static final String EXTRA_KEY_WHITELIST_DISABLED = "com.quatalor.whitelistdisabled";
    private static final String EXTRA_VALUE_VERSION = "8.8.11";
    private final String mDevKey;
    private final String mSecret;
    private final EmbeddedBrowser mEmbeddedBrowser;
    private final Context mContext;
    private FillrAnalyticsManager mAnalyticsManager;
    private boolean whitelistDisabled;
    private String mPackageName;

    /**
     * Only the application context is kept, so the builder does not hold on to a passed Activity;
     * a null context leaves the package name null.
     */
    public FillrIntentBuilder(Context context, String devKey, String secret) {

        this.mContext = context == null ? null : context.getApplicationContext();
        if (this.mContext != null ) {
            this.mPackageName = this.mContext.getPackageName();
        }

        this.mDevKey = devKey;
        this.mSecret = secret;
        this.mEmbeddedBrowser = EmbeddedBrowser.getEmbeddedBrowser(mDevKey);
    }

    public void setAnalyticsManager(FillrAnalyticsManager analyticsManager) {
        this.mAnalyticsManager = analyticsManager;
    }

    public void setWhitelistDisabled(boolean disabled) {
        this.whitelistDisabled = disabled;
    }

    public Intent buildIntent(String fieldsJson) {
        Intent filterIntent = new Intent();
        // The target is the host app's own package, so the activity resolves inside the embedding
        // app.
        String fillrCorePackageName = getFillrCorePackageName();
        filterIntent.setComponent(new ComponentName(fillrCorePackageName, "com.quatalor.embedded.browsersdk.activity.FESDKMainActivity"));
        filterIntent.putExtra(EXTRA_KEY_FIELDS, fieldsJson);
        setIntentExtras(filterIntent);
        return filterIntent;
    }

    /**
     * Can also be used to add the standard extras to an Intent that was built elsewhere.
     */
    public void setIntentExtras(Intent intent) {
        intent.putExtra(EXTRA_KEY_DEV_KEY, mDevKey);
        intent.putExtra(EXTRA_KEY_SECRET_KEY, mSecret);
        intent.putExtra(EXTRA_KEY_SDK_PACKAGE, mPackageName);
        intent.putExtra(EXTRA_KEY_VERSION, EXTRA_VALUE_VERSION);
        intent.putExtra(EXTRA_KEY_WHITELIST_DISABLED, whitelistDisabled);

        String additionalInfo = getAdditionalInfo();
        // The extra is left out entirely when building the JSON failed.
        if (additionalInfo != null) {
            intent.putExtra(EXTRA_KEY_ADDITIONAL_INFO, additionalInfo);
        }
    }

    /**
     * Returns null on JSONException. Without an analytics manager the user id is an empty string.
     * A null package name removes the "app_package" key, because org.json's put with a null value
     * removes the mapping.
     */
    public String getAdditionalInfo() {
        String additionalInfo = null;
        try {
            JSONObject additionalInfoJson = new JSONObject();
            additionalInfoJson.put("app_package", mPackageName);
            additionalInfoJson.put("developer_key", mDevKey);
            additionalInfoJson.put("version", EXTRA_VALUE_VERSION);
            additionalInfoJson.put("sdk_analytics_user_id", mAnalyticsManager != null ? mAnalyticsManager.getClientID() : "");
            additionalInfo = additionalInfoJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return additionalInfo;
    }

    public String getFillrCorePackageName() {
        return mPackageName;
    }
}
