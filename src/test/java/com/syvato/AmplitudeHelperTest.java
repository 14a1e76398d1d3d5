/*
 * Runs the analytics helper against the real analytics SDK, with the SDK's upload URL pointed at a
 * loopback HTTP server that queues each request body. The test initialises the helper, sets a
 * user, logs an event with nested properties and sets a once-only user property, then forces an
 * upload. It decodes the uploaded event array and checks the event type, user, nested value and
 * set-once property. It also checks that the device id the helper resolves to JS is the one
 * stamped on the events.
 */
package com.syvato;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.amplitude.api.Amplitude;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AmplitudeHelperTest {

    @Test
    public void sdkStoresAndUploadsWhatJsLogs() throws Exception {
        BlockingQueue<String> uploads = new LinkedBlockingQueue<>();
        // Port 0 lets the system choose a free port, which is read back when the URL is built;
        // backlog 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            uploads.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            // The declared length, 7, matches the bytes of "success" written next.
            exchange.sendResponseHeaders(200, 7);
            exchange.getResponseBody().write("success".getBytes());
            exchange.close();
        });
        server.start();
        try {
            // Resuming the context with this activity makes it the host's current activity before
            // the helper is built.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ReactApplicationContext context = new ReactApplicationContext(activity);
            context.onHostResume(activity);
            AmplitudeHelper helper = new AmplitudeHelper(context, activity.getApplication());
            // The SDK uploads its stored events here instead of to its servers.
            Amplitude.getInstance().setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");

            // Init comes first and the user id is set before logging, so the logged event carries
            // "customer-1".
            helper.init("test-key");
            helper.setUserId("customer-1");
            WritableMap cart = Arguments.createMap();
            cart.putDouble("total", 12.5);
            WritableMap props = Arguments.createMap();
            props.putMap("cart", cart);
            helper.logEventWithProps("Checkout", props);
            helper.setUserPropertyOnce("plan", "gold");
            // Sends the stored events now, so the server receives them within the poll below.
            Amplitude.getInstance().uploadEvents();

            // Waits up to 30 seconds; if nothing arrives, body is null and the next line fails.
            String body = uploads.poll(30, TimeUnit.SECONDS);
            // The regex keeps only the value of the form field e, which is a URL-encoded JSON
            // array of events. For example, "v=2&e=%5B%5D&x=1" yields "%5B%5D", which decodes to
            // "[]".
            JSONArray events = new JSONArray(URLDecoder.decode(body.replaceAll("^.*\\be=([^&]*).*$", "$1"), "UTF-8"));
            JSONObject checkout = events.getJSONObject(0);
            assertEquals("Checkout", checkout.getString("event_type"));
            assertEquals("customer-1", checkout.getString("user_id"));
            assertEquals(12.5, checkout.getJSONObject("event_properties").getJSONObject("cart").getDouble("total"), 0);
            // The set-once property arrives as its own second event, at index 1, under
            // user_properties.$setOnce.
            assertEquals("gold", events.getJSONObject(1).getJSONObject("user_properties")
                    .getJSONObject("$setOnce").getString("plan"));

            // This promise records what the method resolves with in its value field.
            AfterpayCardHelperTest.JsPromise deviceId = new AfterpayCardHelperTest.JsPromise();
            helper.getDeviceId(deviceId);
            assertEquals(checkout.getString("device_id"), deviceId.value);
        } finally {
            // Runs even when an assertion fails, so the server is always stopped.
            server.stop(0);
        }
    }
}
