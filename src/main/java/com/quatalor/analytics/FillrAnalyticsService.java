/*
 * Wraps each event in an envelope of account and install identifiers, serializes it on the
 * caller's thread, and hands the string to one shared background thread for the HTTP post. The
 * only persisted state is the client id, created on first use. Nothing is queued while tracking is
 * off.
 */
package com.quatalor.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.utilities.FillrUtils;
import com.quatalor.core.FillrEnv;

import java.net.HttpURLConnection;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends analytics events to the analytics endpoint of the API host, tagged with the SDK's tracking
 * id, the developer key, the app package and this install's client id. Events are posted in the
 * background, one at a time; a failed post is logged and dropped.
 */
public class FillrAnalyticsService {

    private static final String LOGTAG = "FillrAnalytics";
    private static final String PREFS = "fillr_analytics";
    private static final String KEY_CLIENT_ID = "client_id";
    /**
     * Static and single-threaded, so posts from every service instance run one after another in
     * the order they were submitted.
     */
    private static final Executor sender = Executors.newSingleThreadExecutor();

    private final String developerKey;
    private final String appPackageName;

    private FillrAnalyticsService(String developerKey, String appPackageName) {
        this.developerKey = developerKey;
        this.appPackageName = appPackageName;
    }

    /**
     * Not a singleton: each call builds a fresh instance holding only the two keys.
     */
    public static FillrAnalyticsService getInstance(String developerKey, String appPackageName) {
        return new FillrAnalyticsService(developerKey, appPackageName);
    }

    /**
     * The client id is made once per install and kept in the app's preferences.
     */
    public static synchronized String getClientId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String clientId = preferences.getString(KEY_CLIENT_ID, null);
        // The method is synchronized on the class, so two racing first calls cannot each store a
        // different id; apply writes to disk later, but later reads of these preferences already
        // see the value.
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_CLIENT_ID, clientId).apply();
        }
        return clientId;
    }

    public void sendEvent(Context context, AnalyticsEvent event) {
        // Checked when an event is sent, not when it is posted, so turning tracking off stops
        // later events but not ones already queued.
        if (!FillrEnv.env.getTrackingStatus()) {
            return;
        }
        final String body;
        try {
            // Built before the hand-off, so the preferences read happens on the calling thread and
            // an event that cannot be serialized is dropped without queuing.
            body = new JSONObject()
                    .put("tracking_id", FillrEnv.env.getUABrowserSDK())
                    .put("dev_key", developerKey)
                    .put("app_package", appPackageName)
                    .put("client_id", getClientId(context))
                    .put("event", event.toJson())
                    .toString();
        } catch (JSONException e) {
            Log.w(LOGTAG, "Could not build analytics event", e);
            return;
        }
        final String url = Fillr.apiHost() + "/v1/analytics/events";
        sender.execute(new Runnable() {
            @Override
            public void run() {
                post(url, body);
            }
        });
    }

    private static void post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = FillrUtils.postJson(url, body);
            // Any status of 300 or more, redirects included, is only logged; the event is not
            // retried.
            if (connection.getResponseCode() >= 300) {
                Log.w(LOGTAG, "Analytics event refused: " + connection.getResponseCode());
            }
        } catch (Exception e) {
            Log.w(LOGTAG, "Could not send analytics event", e);
        } finally {
            // connection stays null when postJson throws, hence the check.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
