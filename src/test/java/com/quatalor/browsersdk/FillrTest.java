/*
 * Drives the Fillr SDK singleton end to end under Robolectric, against a loopback HTTPS server
 * built once per class from a freshly generated self-signed key. The static served map picks each
 * response by path, events collects analytics posts, and checksum can override the checksum header
 * the server sends. setUp resets all three before each test. Each test configures the SDK the way
 * the app does, then waits for background work by polling with the main looper idled. The tests
 * check widget download and fallback, checksum and status handling, cart extraction, intent
 * extras, host choice and log routing.
 */
package com.quatalor.browsersdk;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.browsersdk.apiclient.FillrWidgetDownloader;
import com.quatalor.browsersdk.datadog.DatadogLogger;
import com.quatalor.browsersdk.model.FillrBrowserProperties;
import com.quatalor.browsersdk.model.FillrCartInformationExtraction;
import com.quatalor.browsersdk.model.FillrCartInformationExtraction.FillrCartInformation;
import com.quatalor.browsersdk.model.FillrWidget;
import com.quatalor.browsersdk.model.FillrWidgetAuth;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.FillrEnv;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.syvato.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;

import timber.log.Timber;

/** Fillr as FillrWebViewManager.initFillr joins it, its servers on a loopback HTTPS host. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FillrTest {
    /**
     * A body stored under this path is what the widget download receives.
     */
    private static final String AUTOFILL = "/widgets/android/fillr_autofill_widget.js";
    /**
     * setUp serves an empty JSON object here, and tests replace it to switch toggles on before
     * initialising.
     */
    private static final String TOGGLES = "/v1/feature_toggles";
    /** Path -> body; the body "401" is answered with that status. */
    private static final Map<String, String> served = new ConcurrentHashMap<>();
    /**
     * Static because the static server handler outlives each test; setUp clears it.
     */
    private static final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Volatile because the server thread reads it while the test thread sets it. Null means the
     * header carries the body's real SHA-1.
     */
    private static volatile String checksum;
    private static HttpsServer server;

    /**
     * The SDK is a singleton, so state set in one test, such as the sandbox switch, carries into
     * the next unless it is reset.
     */
    private final Fillr fillr = Fillr.getInstance();
    /**
     * Each entry holds the sender view and the cart the listener received, in call order.
     */
    private final List<Object[]> carts = new ArrayList<>();
    private Activity activity;

    /**
     * A WebView that records scripts instead of running them, so tests can read what the SDK
     * injected.
     */
    static class Page extends WebView {
        final List<String> scripts = new ArrayList<>();

        Page(Context context) {
            super(context);
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
        }

        /**
         * last(0) is the newest script and last(1) the one before it.
         */
        String last(int back) {
            return scripts.get(scripts.size() - 1 - back);
        }
    }

    @BeforeClass
    public static void startHost() throws Exception {
        // A unique name per run keeps a repeated run from loading a stale store.
        File store = new File(System.getProperty("java.io.tmpdir"), "fillr-test-" + System.nanoTime() + ".p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-alias", "host", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "1",
                "-keystore", store.getPath(), "-storepass", "password").start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "password".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "password".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trusting only this same key store means clients using this context accept just this one
        // certificate.
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        // Every connection in this JVM that uses HttpsURLConnection's default factory now trusts
        // the test host.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // One handler answers every path.
        server.createContext("/", FillrTest::serve);
        server.start();
    }

    private static void serve(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        String request = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        if (path.equals("/v1/analytics/events")) {
            events.add(request);
        }
        String body = served.getOrDefault(path, "");
        byte[] bytes = body.getBytes(UTF_8);
        // The header carries the SHA-1 of the body unless a test has set another checksum to
        // simulate a mismatch.
        exchange.getResponseHeaders().add("x-amz-meta-checksum_source", checksum != null ? checksum : hex("SHA-1", body));
        // The body "401" gives status 401, an unknown path (empty body) gives 404, and anything
        // else gives 200. For example, a widget path that was never put in served returns 404.
        int status = body.equals("401") ? 401 : body.isEmpty() ? 404 : 200;
        // Length -1 declares that the error statuses have no body.
        exchange.sendResponseHeaders(status, status == 200 ? bytes.length : -1);
        exchange.getResponseBody().write(status == 200 ? bytes : new byte[0]);
        exchange.close();
    }

    /**
     * Returns the digest as lowercase hex, two digits per byte.
     */
    private static String hex(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Before
    public void setUp() {
        // Points the SDK's API host at the loopback server before anything initialises.
        System.setProperty(Fillr.API_HOST_PROPERTY, host());
        served.clear();
        served.put(TOGGLES, "{}");
        events.clear();
        checksum = null;
        // A started activity gives the SDK a real context and the app's string resources.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String host() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What FillrWebViewManager.initFillr does, from the app's R.string values. */
    private void initFillr() {
        // The cart listener stores each sender and cart in carts so later assertions can check
        // them.
        fillr.initialise(new FillrConfig(activity.getString(R.string.fillrDevKey), activity.getString(R.string.fillrSecretKey),
                        new FillrWidgetAuth(activity.getString(R.string.fillrUsername), activity.getString(R.string.fillrPassword))),
                activity, Fillr.BROWSER_TYPE.WEB_KIT, new FillrBrowserProperties("Afterpay", "Afterpay"));
        fillr.setFillMode(Fillr.FillMode.HEADLESS);
        fillr.setCartInformationExtractionEnabled(true);
        fillr.setCartInformationExtractionListener((sender, cart) -> carts.add(new Object[]{sender, cart}));
        fillr.captureValueListener((webView, values) -> { });
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds in all. Each pass idles the main
        // looper so work the SDK posts there can run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // Checks once more so that a timeout fails while the condition is still false.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void widgetsDownloadedSavedReadBackAndInjectedWrapped() throws Exception {
        // The SDK replaces the $$ placeholders when it injects the widget, as the final assertion
        // shows.
        String widget = "PopWidgetInterface.getFields(); var home = '$$fillrHome', refillOff = $$refillPromptDisabled;";
        served.put(AUTOFILL, widget);
        initFillr();
        File saved = new File(activity.getFilesDir(), "widgets/fillr_autofill_widget.js");
        // The length check works because the widget is ASCII, so its character count equals its
        // byte count.
        await(() -> saved.length() == widget.length());
        assertEquals(FillrWidget.WidgetSource.REMOTE, fillr.getAutofillWidget().getWidgetSource());
        assertEquals(widget, FileUtils.readFileToString(saved, UTF_8));

        // An unauthorized response on the next initialise makes the SDK fall back to its bundled
        // widget.
        served.put(AUTOFILL, "401");
        initFillr();
        await(() -> fillr.getWidgetManager().isWidgetAvailable(FillrWidget.WidgetType.MOBILE));
        assertEquals(FillrWidget.WidgetSource.LOCAL, fillr.getAutofillWidget().getWidgetSource());

        // Tracking the recording page makes it the SDK's current web view, which is the target of
        // inject.
        Page page = new Page(activity);
        fillr.trackWebView(page);
        fillr.getAutofillWidget().inject(fillr.getFillrWebView());
        assertTrue(page.last(0).contains("FillrAndroidWidget.injectFillrAndroidWidget(i)"));
        ((FillrWidget.WidgetInjectionInterface) shadowOf(page).getJavascriptInterface("FillrAndroidWidget"))
                .injectFillrAndroidWidget(false);
        // Lets callbacks posted to the main thread by the interface call run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        // The expected token is the MD5 of the dev key, a slice of the secret and the epoch day.
        // For example, with day % 30 equal to 4 and a 20-character secret, salt is 5 and offset is
        // 7, so characters 7 to 11 are used. The wrapper then sets window['F' + day] to that
        // token.
        long day = System.currentTimeMillis() / 86400000L;
        String secret = activity.getString(R.string.fillrSecretKey);
        int salt = Math.min(1 + (int) (day % 30), secret.length() / 2);
        int offset = (secret.length() - salt) / 2;
        String token = hex("MD5", activity.getString(R.string.fillrDevKey) + secret.substring(offset, offset + salt) + day);
        // The prompt's init may follow the widget in the page.
        assertTrue(page.scripts.contains("(function(arg1, arg2){\nwindow[arg1] = arg2;\nPopWidgetInterface.getFields(); var home = "
                + "'https://api.autofill.example', refillOff = false;\n}('F" + day + "', '" + token + "'));"));
    }

    @Test
    public void wrongChecksumUnauthorizedAndPlainHttpGiveNullAndTheBundledWidget() throws Exception {
        String widget = "PopWidgetInterface.getFields();";
        served.put(AUTOFILL, widget);
        checksum = hex("SHA-1", "another widget");
        initFillr();
        // A checksum that doesn't match the served body counts as a failed download, so the
        // bundled widget is used.
        await(() -> fillr.getWidgetManager().isWidgetAvailable(FillrWidget.WidgetType.MOBILE));
        assertEquals(FillrWidget.WidgetSource.LOCAL, fillr.getAutofillWidget().getWidgetSource());
        assertTrue(fillr.getWidgetManager().buildPayload(FillrWidget.WidgetType.MOBILE).contains("var PopWidgetInterface = (function () {"));

        String url = host() + AUTOFILL;
        com.quatalor.browsersdk.model.FillrWidgetParams params = fillr.getAutofillWidget().getFillrWidgetParams();
        // While the checksum still mismatches, getContent returns null. With the checksum
        // restored, plain http still gives null and https returns the body, and a 401 gives null
        // again.
        assertNull(FillrWidgetDownloader.getContent(url, params));
        checksum = null;
        assertNull(FillrWidgetDownloader.getContent(url.replace("https:", "http:"), params));
        assertEquals(widget, FillrWidgetDownloader.getContent(url, params));
        served.put(AUTOFILL, "401");
        assertNull(FillrWidgetDownloader.getContent(url, params));
    }

    @Test
    public void cartReportsParsedRepeatsHeldBackListenerAndAnalyticsTold() throws Exception {
        initFillr();
        await(() -> fillr.getWidgetManager().isWidgetAvailable(FillrWidget.WidgetType.CART_SCRAPER));
        Page page = new Page(activity);
        fillr.trackWebView(page);
        page.loadUrl("https://shop.example/cart");
        fillr.onPageFinished(page);
        ((FillrWidget.WidgetInjectionInterface) shadowOf(page).getJavascriptInterface("FillrAndroidWidgetCS"))
                .injectFillrAndroidCartScraper(true);
        // Idling runs the work posted by the page's interface call, which ends with the start
        // script.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("FillrCartInformationExtractionInterface.start()", page.last(0));
        // The greedy pattern keeps the last single-quoted value of the script before start(), and
        // the reports use it as their view_id.
        String viewId = page.last(1).replaceAll(".*'(.*)'.*", "$1");

        FillrCartInformationExtraction.FillrCartInformationExtractionJNI jni = (FillrCartInformationExtraction.FillrCartInformationExtractionJNI)
                shadowOf(page).getJavascriptInterface(FillrCartInformationExtraction.jniName);
        String report = "{'view_id':'" + viewId + "','page_url':'https://shop.example/cart','currency':'AUD','cart_total':45,"
                + "'cart_total_qty':3,'timestamp':%d,'product_list':[{'name':'Socks','item_price':15,'quantity':3,'line_total':45}]}";
        // The three reports differ only in timestamp, and the listener gets two. So the report
        // 1500 after the first is held back, while the one 2001 after it is passed on.
        jni.cartDetected(String.format(report, 10000));
        jni.cartDetected(String.format(report, 11500));
        jni.cartDetected(String.format(report, 12001));
        assertEquals(2, carts.size());
        assertEquals(page, carts.get(0)[0]);
        FillrCartInformation cart = (FillrCartInformation) carts.get(0)[1];
        assertEquals(Integer.valueOf(45), cart.total);
        assertEquals("AUD", cart.currency);
        assertEquals(new FillrCartInformationExtraction.FillrCartProduct("Socks", null, null, 15, 45, 3), cart.products.get(0));

        // Waits for three analytics posts. The first in the queue is the cart event, with the cart
        // total as its value and the page URL as its href.
        await(() -> events.size() == 3);
        JSONObject sent = new JSONObject(events.peek());
        assertEquals("placeholder-dev-key", sent.getString("dev_key"));
        JSONObject event = sent.getJSONObject("event");
        assertEquals("Cart Detected", event.getString("action"));
        assertEquals("45", event.getString("value"));
        assertEquals("https://shop.example/cart", event.getString("href"));

        fillr.untrackWebView(page);
        assertNull(shadowOf(page).getJavascriptInterface(FillrCartInformationExtraction.jniName));
        assertNull(fillr.getFillrWebView());
    }

    @Test
    public void intentCarriesTheAccountExtrasAndAdditionalInfo() throws Exception {
        initFillr();
        Intent intent = fillr.getIntentBuilder().buildIntent("{\"fields\":[]}");
        assertEquals(new ComponentName("com.syvato", "com.quatalor.embedded.browsersdk.activity.FESDKMainActivity"), intent.getComponent());
        assertEquals("{\"fields\":[]}", intent.getStringExtra("com.quatalor.jsonfields"));
        assertEquals("placeholder-dev-key", intent.getStringExtra("com.quatalor.devkey"));
        assertEquals("placeholder-secret-key", intent.getStringExtra("com.quatalor.secretkey"));
        assertEquals("com.syvato", intent.getStringExtra("com.quatalor.sdkpackage"));
        assertEquals("8.8.11", intent.getStringExtra("com.quatalor.sdkversion"));
        assertFalse(intent.getBooleanExtra("com.quatalor.whitelistdisabled", true));
        // The additional info is a JSON string extra. Its analytics user ID must match the client
        // ID FillrAnalyticsService gives for this context.
        JSONObject info = new JSONObject(intent.getStringExtra("com.quatalor.additionalinfo"));
        assertEquals("com.syvato", info.getString("app_package"));
        assertEquals("placeholder-dev-key", info.getString("developer_key"));
        assertEquals("8.8.11", info.getString("version"));
        assertEquals(FillrAnalyticsService.getClientId(activity), info.getString("sdk_analytics_user_id"));
    }

    @Test
    public void hostIsSandboxFirstThenCacheForChangedValuesWithTheToggleElseBase() throws Exception {
        served.put(TOGGLES, "{\"mapping_cache_enabled\":true}");
        initFillr();
        // Awaiting the toggle makes sure the toggle response has loaded before the host choice is
        // checked.
        await(() -> FeatureToggleManagerImp.getInstance().isMappingCacheEnabled());
        // The base host is used without the flag, and the cache host when asked with true while
        // the toggle is on. Once the sandbox switch is set, the sandbox host wins even when asked
        // with true.
        assertEquals(BuildConfig.FILLR_API_HOST, FillrEnv.env.getBaseUrl());
        assertEquals(BuildConfig.FILLR_CACHE_HOST, FillrEnv.env.getBaseUrl(true));
        fillr.setUseSandboxApi(true);
        assertEquals(BuildConfig.FILLR_SANDBOX_HOST, FillrEnv.env.getBaseUrl(true));
        // Resets the singleton's sandbox switch so later tests use the normal hosts.
        fillr.setUseSandboxApi(false);
    }

    @Test
    public void logsFollowTheSwitchAndDatadogTheToggleLevel() throws Exception {
        fillr.setLogsEnabled(true);
        BrowserSDKLogger.Companion.e("shown");
        fillr.setLogsEnabled(false);
        BrowserSDKLogger.Companion.e("muted");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("shown")));
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("muted")));

        // Level 0 alone gives nothing to wait for, so the second toggle serves as the sign that
        // this response has been applied.
        served.put(TOGGLES, "{\"datadog_log_level\":0,\"cart_product_extraction_disabled\":true}");
        initFillr();
        await(() -> FeatureToggleManagerImp.getInstance().isCartProductExtractionDisabled());
        assertFalse(Timber.forest().stream().anyMatch(tree -> tree instanceof DatadogLogger));

        served.put(TOGGLES, "{\"datadog_log_level\":4}");
        initFillr();
        await(() -> FeatureToggleManagerImp.getInstance().getDatadogLogLevel() == 4);
        // After a second initialise exactly one such tree exists, so re-initialising does not
        // stack them. Under level 4, an info line reaches the Fillr-Android tag and a debug line
        // does not.
        assertEquals(1, Timber.forest().stream().filter(tree -> tree instanceof DatadogLogger).count());
        Timber.i("info");
        Timber.d("debug");
        assertTrue(ShadowLog.getLogsForTag("Fillr-Android").stream().anyMatch(log -> log.msg.endsWith("] info")));
        assertFalse(ShadowLog.getLogsForTag("Fillr-Android").stream().anyMatch(log -> log.msg.endsWith("] debug")));
    }
}
