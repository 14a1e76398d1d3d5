/*
 * Robolectric tests that drive the autofill SDK through the JavaScript interface it registers on a
 * tracked WebView, calling its methods as the widget would. Setup starts a local HTTP server and
 * points the SDK's API host at it; the server keeps the bodies posted to /v1/page_events and
 * answers every request with 404. Fillr is then initialised in headless mode, with listeners that
 * collect each mapping and count field-focus notifications. Setup tracks a WebView, waits for the
 * mobile widget, injects it and reads the view id from the script sent back. The tests check
 * mapping counts, focus timing, the scripts returned and the page events forwarded.
 */
package com.quatalor.browsersdk.model;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.FillrConfig;
import com.quatalor.browsersdk.FillrContentType;
import com.quatalor.browsersdk.FillrToolbarManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Job 16: the toolbar prompt takes the widget's calls through the interface it registers. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarAutofillPromptTest {
    /**
     * Filled on the server's own thread, so the test reads it with a blocking poll that has a
     * timeout.
     */
    private final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /**
     * Every mapping passed to the profile-data listener, in arrival order; the tests assert on its
     * size.
     */
    private final List<FillrMapping> forms = new ArrayList<>();
    private final Fillr fillr = Fillr.getInstance();
    private HttpServer server;
    private WebView webView;
    private JSNativeInterface js;
    private String viewId;
    /**
     * Incremented by the field-focused listener; the tests read it after advancing the main-looper
     * clock.
     */
    private int focusNotes;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks the system for a free port, which is read back when the API host is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only page-event bodies are queued; any other path gets the same empty 404.
            if (exchange.getRequestURI().getPath().equals("/v1/page_events")) {
                requests.add(new String(exchange.getRequestBody().readAllBytes()));
            }
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        // The SDK's API host is taken from this system property, so SDK requests reach the local
        // server.
        System.setProperty(Fillr.API_HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        fillr.initialise(new FillrConfig("devkey", "secretsecret", new FillrWidgetAuth("u", "p")), activity,
                Fillr.BROWSER_TYPE.WEB_KIT, new FillrBrowserProperties("Test", "T"));
        // In headless mode a form mutation asks for fields with no options; the first test later
        // switches to HEADFULL to show the difference.
        fillr.setFillMode(Fillr.FillMode.HEADLESS);
        fillr.profileDataListener((view, mapping) -> forms.add(mapping));
        fillr.fieldFocusedListener(() -> focusNotes++);
        webView = new WebView(activity);
        webView.loadUrl("https://shop.example/checkout");
        fillr.trackWebView(webView);
        // The interface the SDK registered under JSNativeInterface.NAME; the tests call it
        // directly in place of page script.
        js = (JSNativeInterface) shadowOf(webView).getJavascriptInterface(JSNativeInterface.NAME);
        // the bundled widget (the loopback host has none), injected on page finish; it is given its view id
        for (int i = 0; i < 500 && !fillr.getWidgetManager().isWidgetAvailable(FillrWidget.WidgetType.MOBILE); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        fillr.onPageFinished(webView);
        ((FillrWidget.WidgetInjectionInterface) shadowOf(webView).getJavascriptInterface("FillrAndroidWidget")).injectFillrAndroidWidget(false);
        // Gives posted work 200 ms of looper time so the widget's init script is evaluated.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        String init = lastJs();
        // The view id is the text between the first and last single quote of that script, so a
        // call like init('x1') gives x1.
        viewId = init.substring(init.indexOf('\'') + 1, init.lastIndexOf('\''));
    }

    @After
    public void tearDown() {
        fillr.untrackWebView(webView);
        server.stop(0);
    }

    /**
     * Runs pending main-looper tasks first, because script evaluations are posted there.
     */
    private String lastJs() {
        shadowOf(getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /**
     * Two fields: email with visible false and q with an empty field name; only email is expected
     * in a mapping.
     */
    private static final String HIDDEN = "{\"id\":\"email\",\"field\":\"email\",\"visible\":false},{\"id\":\"q\",\"field\":\"\"}";
    /**
     * The same two fields with email visible.
     */
    private static final String SHOWN = HIDDEN.replace("false", "true");
    private static final String ZIP = "{\"id\":\"zip\",\"field\":\"postcode\",\"visible\":false}";

    /**
     * Wraps the fields in a setFields payload for the given view id, then runs the posted
     * handling.
     */
    private void fields(String id, String fields) {
        js.setFields("{\"view_id\":\"" + id + "\",\"fields\":[" + fields + "]}");
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Advances the main-looper clock so delayed tasks due within the interval run.
     */
    private void after(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void handlesTheWidgetsCalls() throws Exception {
        // The field with an empty name is left out of the mapping's field list.
        fields(viewId, SHOWN);
        assertEquals(List.of("email"), forms.get(0).getFields());

        // Two focuses on the same field give one notification, not before 500 ms and exactly at
        // 500 ms.
        js.fieldFocused(viewId, "email");
        js.fieldFocused(viewId, "email");
        after(499);
        assertEquals(0, focusNotes);
        after(1);
        assertEquals(1, focusNotes);
        // A focus on q, which has no field name, gives no notification.
        js.fieldFocused(viewId, "q");
        after(500);
        assertEquals("not a fillable field", 1, focusNotes);

        // After a fill, a focus straight away and another 1499 ms later bring no notification in
        // the following 1000 ms; a focus 2499 ms after the fill brings one after 500 ms.
        forms.get(0).setProfileData(new java.util.HashMap<>(java.util.Map.of("email", "a@b.example")));
        fillr.performAutofillOnWebView(fillr.getFillrWebView(), forms.get(0));
        assertEquals("PopWidgetInterface.fill({\"email\":\"a@b.example\"});", lastJs());
        js.fieldFocused(viewId, "email");
        after(1499);
        js.fieldFocused(viewId, "email");
        after(1000);
        assertEquals(1, focusNotes);
        js.fieldFocused(viewId, "email");
        after(500);
        assertEquals(2, focusNotes);

        // A form mutation asks the widget to read its fields again; in HEADFULL mode the fill view
        // is suppressed through an option.
        js.formMutation("{\"view_id\":\"" + viewId + "\"}");
        assertEquals("PopWidgetInterface.getFields();", lastJs());
        fillr.setFillMode(Fillr.FillMode.HEADFULL);
        js.formMutation("{\"view_id\":\"" + viewId + "\"}");
        assertEquals("PopWidgetInterface.getFields('options=suppressFillView');", lastJs());

        // The cookie comes back with path / and max-age 14400 seconds, which is 4 hours; the JSON
        // escapes the slash as \/.
        CookieManager.getInstance().setCookie("https://shop.example/", "sid=abc");
        js.getCookie("sid", "https://shop.example/checkout");
        assertEquals("PopWidgetInterface.addCookie([\"sid=abc; path=\\/; max-age=14400\"]);", lastJs());

        // page events go to the mapping service; other responses are left alone
        ToolbarAutofillPrompt prompt = new ToolbarAutofillPrompt(fillr, new FillrToolbarManager(), new FillrWebViewMapper());
        // A text/html response is ignored; only the event-content response's body is posted, and
        // the poll waits up to 5 s for it.
        prompt.handlePageEventForView(webView, new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream("{}".getBytes())));
        prompt.handlePageEventForView(webView, new WebResourceResponse(FillrContentType.EVENT_CONTENT.getMime(), "UTF-8",
                new ByteArrayInputStream("{\"event\":\"load\"}".getBytes())));
        assertEquals("{\"event\":\"load\"}", requests.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void newFieldsRefillAndNewPage() throws Exception {
        // The same hidden form sent twice produces a single mapping.
        fields(viewId, HIDDEN);
        fields(viewId, HIDDEN);
        assertEquals("same form", 1, forms.size());
        // a click allows one refill, but more visible fields count first and leave it unused
        js.pageEvent(viewId, "click", "https://shop.example/checkout", "{\"selector\":\"#email\"}");
        // Three identical visible payloads after the click raise the count from 1 to 3.
        fields(viewId, SHOWN);
        fields(viewId, SHOWN);
        fields(viewId, SHOWN);
        assertEquals(3, forms.size());
        // a changed form counts
        fields(viewId, ZIP);
        assertEquals(4, forms.size());
        // the widget's start on a new page drops the cached mapping
        fillr.onPageFinished(webView);
        ((FillrWidget.WidgetInjectionInterface) shadowOf(webView).getJavascriptInterface("FillrAndroidWidget")).injectFillrAndroidWidget(true);
        // Lets the widget's start on the new page run before the same ZIP payload is sent again.
        after(200);
        fields(viewId, ZIP);
        assertEquals(5, forms.size());
    }

    @Test
    public void viewIdsAndMalformedPayloads() {
        // The id wrapped in angle brackets with a trailing space still matches the tracked view.
        fields("<" + viewId + "> ", SHOWN);
        assertEquals("id stripped to hex and hyphens", 1, forms.size());
        // A well-formed id that belongs to no tracked view produces no mapping.
        fields("00000000-0000-0000-0000-000000000000", HIDDEN);
        assertEquals("no such view", 1, forms.size());

        // Logging is on only around the truncated payload, whose parse error is logged at ERROR
        // level and adds no mapping.
        fillr.setLogsEnabled(true);
        js.setFields("{\"view_id\":");
        shadowOf(getMainLooper()).idle();
        fillr.setLogsEnabled(false);
        assertEquals(1, forms.size());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.ERROR && l.msg.contains("JSONException")));
    }
}
