/*
 * Holds one JSON object of toggles, swapped whole on the main thread after a background download;
 * each getter reads that object with a default, so a missing key reads as off or zero. Domain
 * lists match a URL's host exactly or as a subdomain. fetch may be called repeatedly: loads run
 * one at a time on a shared thread, and the last one submitted wins.
 */
package com.quatalor.browsersdk;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.quatalor.browsersdk.utilities.FillrUtils;
import com.quatalor.featuretoggle.repository.FeatureToggleListener;

import java.net.HttpURLConnection;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Feature toggles for the developer key, loaded from the API host. Until a load succeeds (and
 * whenever one fails) the toggles in hand stay: at first the defaults, every toggle absent, which
 * leave everything enabled and Datadog off.
 */
public class FeatureToggleManagerImp implements FeatureToggleManager {

    /**
     * Eager singleton, so the loaded toggles outlive re-initialisation of the SDK.
     */
    private static final FeatureToggleManagerImp instance = new FeatureToggleManagerImp();
    private static final Executor loader = Executors.newSingleThreadExecutor();

    /**
     * volatile because the main thread replaces it while other threads may read it; it is replaced
     * rather than changed in place, so readers see either the old set or the new set whole.
     */
    private volatile JSONObject toggles = new JSONObject();
    /**
     * Set and read without synchronisation; the callback fires only on the main thread.
     */
    private FeatureToggleListener listener;

    public static FeatureToggleManagerImp getInstance() {
        return instance;
    }

    /**
     * Loads the toggles in the background; the new toggles are applied and the listener told on
     * the main thread.
     */
    public void fetch(String developerKey) {
        // Uri.encode escapes the key so characters such as & or spaces cannot break the query
        // string.
        final String url = Fillr.apiHost() + "/v1/feature_toggles?dev_key=" + Uri.encode(developerKey);
        loader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsing happens on the loader thread; a body that is not a JSON object
                    // throws and the current toggles stay.
                    final JSONObject loaded = new JSONObject(download(url));
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            toggles = loaded;
                            if (listener != null) {
                                listener.onFeatureToggleUpdated();
                            }
                        }
                    });
                } catch (Exception e) {
                    BrowserSDKLogger.Companion.w(e, "Feature toggles not loaded, keeping the current ones");
                }
            }
        });
    }

    private static String download(String url) throws Exception {
        HttpURLConnection connection = FillrUtils.openConnection(url);
        try {
            // Anything but 200, including other 2xx codes, counts as a failed load.
            if (connection.getResponseCode() != 200) {
                throw new IllegalStateException("Feature toggles answered " + connection.getResponseCode());
            }
            return FillrUtils.streamToString(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void setFeatureToggleListener(FeatureToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public int getDatadogLogLevel() {
        return toggles.optInt("datadog_log_level", 0);
    }

    public boolean isMappingCacheEnabled() {
        return toggles.optBoolean("mapping_cache_enabled", false);
    }

    @Override
    public boolean isCartProductExtractionDisabled() {
        return toggles.optBoolean("cart_product_extraction_disabled", false);
    }

    @Override
    public boolean isUrlEnabled(String url) {
        return !isListed("disabled_domains", url);
    }

    @Override
    public boolean isCartInformationExtractionDisabled(String url) {
        return isListed("cart_extraction_disabled_domains", url);
    }

    @Override
    public boolean isCartInformationExtractionDisabledForDevKeyUrl(String url) {
        return isListed("dev_key_cart_extraction_disabled_domains", url);
    }

    /**
     * True when the URL's host is one of the toggle's domains or a subdomain of one.
     */
    private boolean isListed(String toggle, String url) {
        JSONArray domains = toggles.optJSONArray(toggle);
        // A null URL, or one without a host such as about:blank, is never listed, so isUrlEnabled
        // returns true for it.
        String host = url == null ? null : Uri.parse(url).getHost();
        if (domains == null || host == null) {
            return false;
        }
        for (int i = 0; i < domains.length(); i++) {
            String domain = domains.optString(i);
            if (host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
