/*
 * A JUnit rule that starts a loopback HTTP server before each test and points the SDK's API host
 * property at it. It queues every request body posted to the events path. next and nextFields take
 * events one at a time in arrival order. after stops the server and clears the property.
 */
package com.quatalor.analytics;

import static org.junit.Assert.assertNotNull;

import com.quatalor.browsersdk.Fillr;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A loopback analytics endpoint the SDK is pointed at; keeps each posted event in order. */
public class AnalyticsEndpoint extends ExternalResource {
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private HttpServer server;

    @Override
    protected void before() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the host URL is built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/analytics/events", exchange -> {
            events.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Status 204 with length -1 sends no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        System.setProperty(Fillr.API_HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Override
    protected void after() {
        System.clearProperty(Fillr.API_HOST_PROPERTY);
        server.stop(0);
    }

    public JSONObject next() throws Exception {
        // Waits up to ten seconds, and a null body fails the test instead of hanging it.
        String body = events.poll(10, TimeUnit.SECONDS);
        assertNotNull(body);
        return new JSONObject(body).getJSONObject("event");
    }

    /** screen|category|action|label|value|sdk_version */
    public String nextFields() throws Exception {
        return fields(next());
    }

    /**
     * optString turns a missing field into an empty string, so an absent field shows as an empty
     * slot between the bars.
     */
    public static String fields(JSONObject e) {
        return String.join("|", e.optString("screen"), e.optString("category"), e.optString("action"),
                e.optString("label"), e.optString("value"), e.optString("sdk_version"));
    }
}
