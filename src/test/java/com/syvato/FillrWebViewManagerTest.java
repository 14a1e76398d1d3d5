/*
 * Runs the autofill web view from FillrWebViewManager against the autofill SDK, whose API host is
 * a loopback server that answers every request with 404. The test plays the page by calling the
 * view's JavaScript interfaces directly, with view events captured through a fake RCTEventEmitter.
 * It checks that an empty field list reaches neither JS nor the page, and that a detected form
 * emits onFormDetected and fills from the profile. It also checks that the fill command refills
 * only on the manager that saw the form, that cart and captured values reach JS, and that dropping
 * the view detaches everything.
 */
package com.syvato;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.model.FillrCartInformationExtraction;
import com.quatalor.browsersdk.model.FillrWidget;
import com.quatalor.browsersdk.model.JSNativeInterface;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Job 11: the autofill web view as the host runs it; the page's widgets are called as they would call. */
@RunWith(RobolectricTestRunner.class)
public class FillrWebViewManagerTest {
    /**
     * The two lists run in step: entry i of each is the name and payload of the same event.
     */
    private final List<String> names = new ArrayList<>();
    private final List<WritableMap> events = new ArrayList<>();

    @Test
    public void autofillWebView() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        // The SDK reads this system property as its API host, so its requests go to the loopback
        // server.
        System.setProperty(Fillr.API_HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext reactContext = new ReactApplicationContext(activity);
        reactContext.onHostResume(activity);
        // Events the view sends to JS land in the lists instead of a JS runtime.
        reactContext.registerJSModule(RCTEventEmitter.class, (tag, name, event) -> {
            names.add(name);
            events.add(event);
        });
        FillrWebViewManager manager = new FillrWebViewManager();
        WebView view = manager.createView(new ThemedReactContext(reactContext, activity));
        // The profile holds only an email, so later fills can supply no other field.
        manager.setAutoFillProfile(view, Arguments.makeNativeMap(Map.of("email", "a@b.example")));
        manager.setSource(view, Arguments.makeNativeMap(Map.of("uri", "https://shop.example/checkout")));

        // the bundled widget (the loopback host has none) goes in when the page finishes
        Fillr fillr = Fillr.getInstance();
        // Bounded wait: up to 500 rounds of draining the main looper and sleeping 10 ms, until the
        // mobile widget is available.
        for (int i = 0; i < 500 && !fillr.getWidgetManager().isWidgetAvailable(FillrWidget.WidgetType.MOBILE); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The shadow web view loads no page, so the test calls onPageFinished itself and then
        // invokes the widget-injection interface as the page script would.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://shop.example/checkout");
        ((FillrWidget.WidgetInjectionInterface) shadowOf(view).getJavascriptInterface("FillrAndroidWidget")).injectFillrAndroidWidget(false);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        String init = shadowOf(view).getLastEvaluatedJavascript();
        // The view id is the text between the first and last single quote of the last evaluated
        // script; for example, "init('v1')" gives "v1".
        String viewId = init.substring(init.indexOf('\'') + 1, init.lastIndexOf('\''));

        JSNativeInterface js = (JSNativeInterface) shadowOf(view).getJavascriptInterface(JSNativeInterface.NAME);
        js.setFields("{\"view_id\":\"" + viewId + "\",\"fields\":[]}");
        shadowOf(getMainLooper()).idle();
        // An empty field list must emit no event at all.
        assertEquals("a page with no form reaches neither JS nor the page", List.of(), names);
        // The last evaluated script is still the init script, so no fill ran either.
        assertEquals(init, shadowOf(view).getLastEvaluatedJavascript());
        // Two fields are reported, but the profile has only email, so the fill maps just the field
        // id "mail".
        js.setFields("{\"view_id\":\"" + viewId + "\",\"fields\":[{\"id\":\"mail\",\"field\":\"email\"},{\"id\":\"zip\",\"field\":\"postcode\"}]}");
        shadowOf(getMainLooper()).idle();
        assertEquals("onFormDetected", names.get(0));
        // The event lists field types, not the page's field ids.
        assertEquals(List.of("email", "postcode"), events.get(0).getArray("fields").toArrayList());
        assertEquals("PopWidgetInterface.fill({\"mail\":\"a@b.example\"});", shadowOf(view).getLastEvaluatedJavascript());

        WritableArray args = Arguments.createArray();
        args.pushMap(Arguments.makeNativeMap(Map.of("email", "c@d.example")));
        manager.receiveCommand(view, FillrWebViewManager.COMMAND_TRIGGER_FORM_FILL, args);
        assertEquals("PopWidgetInterface.fill({\"mail\":\"c@d.example\"});", shadowOf(view).getLastEvaluatedJavascript());
        args = Arguments.createArray();
        args.pushMap(Arguments.makeNativeMap(Map.of("email", "e@f.example")));
        // A new manager instance has seen no form, so its fill command evaluates no script and the
        // earlier fill stays last.
        new FillrWebViewManager().receiveCommand(view, FillrWebViewManager.COMMAND_TRIGGER_FORM_FILL, args);
        assertEquals("no form yet", "PopWidgetInterface.fill({\"mail\":\"c@d.example\"});", shadowOf(view).getLastEvaluatedJavascript());

        ((FillrCartInformationExtraction.FillrCartInformationExtractionJNI) shadowOf(view).getJavascriptInterface(FillrCartInformationExtraction.jniName))
                .cartDetected("{\"view_id\":\"" + viewId + "\",\"cart_total\":19.99,\"currency\":\"AUD\",\"product_list\":[{\"name\":\"Mug\",\"item_price\":9.99,\"quantity\":2,\"line_total\":19.98}]}");
        // This is read without idling the looper, so the cart event is emitted during the
        // cartDetected call itself.
        assertEquals("onCartDetected", names.get(1));
        // getInt truncates the double values: 19.99 gives 19 and 9.99 gives 9.
        assertEquals(19, events.get(1).getInt("total"));
        assertEquals(9, events.get(1).getArray("products").getMap(0).getInt("itemPrice"));

        js.captureValues("{\"view_id\":\"" + viewId + "\",\"values\":{\"email\":\"c@d.example\"}}");
        shadowOf(getMainLooper()).idle();
        assertEquals("onValuesCaptured", names.get(2));
        // Captured values arrive keyed by field type, here "email".
        assertEquals("c@d.example", events.get(2).getString("email"));

        // Dropping the view removes its JavaScript interface and clears the SDK's current web
        // view.
        manager.onDropViewInstance(view);
        assertNull(shadowOf(view).getJavascriptInterface(JSNativeInterface.NAME));
        assertNull(fillr.getFillrWebView());
        server.stop(0);
    }
}
