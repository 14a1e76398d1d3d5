package com.quatalor.browsersdk.apiclient;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.quatalor.browsersdk.BrowserSDKLogger;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.utilities.FillrUtils;

import java.net.HttpURLConnection;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The mapping service on the API host. Each request is posted in the background; its answer
 * reaches the receiver with the HTTP status as result code and, for a 200, the body under
 * "raw_response" (no bundle when the request failed).
 */
public class FillrMappingServiceClient {

    public static final String RAW_RESPONSE = "raw_response";

    private static final Executor requests = Executors.newSingleThreadExecutor();

    private final Fillr mFillr;

    public FillrMappingServiceClient(Fillr fillr) {
        this.mFillr = fillr;
    }

    /**
     * Asks which of the page's fields the toolbar can fill.
     */
    public void getMappingsForToolBarDisplay(String parameters, ResultReceiver receiver) {
        post("/v1/mappings/toolbar", parameters, receiver);
    }

    public void sendPageEvent(JSONObject payload, ResultReceiver receiver) {
        post("/v1/page_events", payload.toString(), receiver);
    }

    private void post(String path, final String body, final ResultReceiver receiver) {
        final String url = Fillr.apiHost() + path;
        final String devKey = mFillr.getDeveloperKey();
        requests.execute(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                Bundle bundle = null;
                HttpURLConnection connection = null;
                try {
                    connection = FillrUtils.postJson(url, body, "x-dev-key", devKey != null ? devKey : "");
                    status = connection.getResponseCode();
                    if (status == 200) {
                        bundle = new Bundle();
                        bundle.putString(RAW_RESPONSE, FillrUtils.streamToString(connection.getInputStream()));
                    }
                } catch (Exception e) {
                    BrowserSDKLogger.Companion.e(e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                receiver.send(status, bundle);
            }
        });
    }
}
