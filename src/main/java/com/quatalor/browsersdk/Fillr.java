package com.quatalor.browsersdk;

import android.app.Activity;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.browsersdk.analytics.FillrAnalyticsEvents;
import com.quatalor.browsersdk.analytics.FillrAnalyticsManager;
import com.quatalor.browsersdk.controllers.AutofillPromptInterface;
import com.quatalor.browsersdk.datadog.DatadogManager;
import com.quatalor.browsersdk.model.FillrBrowserProperties;
import com.quatalor.browsersdk.model.FillrCartInformationExtraction;
import com.quatalor.browsersdk.model.FillrIntentBuilder;
import com.quatalor.browsersdk.model.FillrMapping;
import com.quatalor.browsersdk.model.FillrWebView;
import com.quatalor.browsersdk.model.FillrWebViewMapper;
import com.quatalor.browsersdk.model.FillrWidget;
import com.quatalor.browsersdk.model.FillrWidgetManager;
import com.quatalor.browsersdk.model.ToolbarAutofillPrompt;
import com.quatalor.core.FillrEnv;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK: initialise it with the developer's account and the parent activity, then track the web
 * views whose pages it should work in.
 */
public class Fillr {

    /**
     * Names a server for the SDK's clients (widgets, feature toggles, analytics) in place of
     * FillrEnv's host, e.g. one on this machine: -Dfillr.api.host=http://127.0.0.1:8080
     */
    public static final String API_HOST_PROPERTY = "fillr.api.host";

    private static final Fillr instance = new Fillr();

    public enum BROWSER_TYPE {
        WEB_KIT
    }

    public enum FillMode {
        HEADFULL,
        HEADLESS
    }

    public enum FillrAutofillPromptMode {
        TOOLBAR
    }

    public enum ToolbarViewVisibility {
        VISIBLE,
        INVISIBLE
    }

    /**
     * In HEADLESS mode, told of each new form with its mapping, to fill it through
     * performAutofillOnWebView.
     */
    public interface FillrProfileDataListener {
        void onFormDetected(FillrWebView webView, FillrMapping fillrMapping);
    }

    public interface FillrFieldFocusedListener {
        void onFieldFocused();
    }

    public interface FillrCaptureValueListener {
        void onValuesCaptured(FillrWebView webView, HashMap<String, String> captureData);
    }

    private Activity mParentActivity;
    private String mDevKey;
    private FillrBrowserProperties mBrowserProperties;
    private FillrIntentBuilder mIntentBuilder;
    private FillrAnalyticsManager mAnalyticsManager;
    private FillrWebViewMapper mWebViewMapper;
    private FillrWidgetManager mWidgetManager;
    private FillrCartInformationExtraction mCartInformationExtraction;
    private AutofillPromptInterface mAutofillPrompt;
    private FillrProfileDataListener mProfileDataListener;
    private FillrFieldFocusedListener mFieldFocusedListener;
    private String mWidgetVersion;
    private DatadogManager mDatadogManager;
    private FillrWebView mFillrWebView;
    private FillrCaptureValueListener mCaptureValueListener;
    private FillMode mFillMode = FillMode.HEADFULL;
    // Settings: widgets from the host, else the last download, else the bundled copy; refill prompt on.
    private FillrAuthenticationStore.WidgetSource mWidgetSource = FillrAuthenticationStore.WidgetSource.REMOTE;
    private boolean mBundledWidgetEnabled = false;
    private boolean mRefillPromptEnabled = true;
    private boolean mLogsEnabled = false;
    private boolean mUseSandboxApi = false;

    private Fillr() {
    }

    public static Fillr getInstance() {
        return instance;
    }

    public static String apiHost() {
        return System.getProperty(API_HOST_PROPERTY, FillrEnv.env.getBaseUrl());
    }

    /**
     * Keeps the parent activity and developer key and makes the SDK's parts for this account; the
     * widgets and feature toggles start loading. Web views tracked earlier stay tracked.
     */
    public void initialise(FillrConfig config, Activity parentActivity, BROWSER_TYPE browserType, FillrBrowserProperties browserProperties) {
        mParentActivity = parentActivity;
        mDevKey = config.getDevKey();
        mBrowserProperties = browserProperties;

        mIntentBuilder = new FillrIntentBuilder(parentActivity, mDevKey, config.getSecretKey());
        mAnalyticsManager = new FillrAnalyticsManager(parentActivity, FillrAnalyticsServiceBuilder.build(this));
        mIntentBuilder.setAnalyticsManager(mAnalyticsManager);
        if (mWebViewMapper == null) {
            mWebViewMapper = new FillrWebViewMapper();
        }
        mWidgetManager = new FillrWidgetManager(config, config.getWidgetAuth());
        mCartInformationExtraction = new FillrCartInformationExtraction(mAnalyticsManager,
                mWidgetManager.getCartScraperWidget(), mWebViewMapper);
        mAutofillPrompt = new ToolbarAutofillPrompt(this, new FillrToolbarManager(), mWebViewMapper);

        FeatureToggleManagerImp featureToggleManager = FeatureToggleManagerImp.getInstance();
        // Datadog is set up once per process, so one manager follows the toggles.
        if (mDatadogManager == null) {
            mDatadogManager = new DatadogManager(parentActivity.getApplicationContext(), this, featureToggleManager);
        }
        mDatadogManager.initialize();
        featureToggleManager.fetch(mDevKey);
    }

    /**
     * Joins the WebView to the SDK: the widgets' JavaScript interfaces go onto it and it becomes
     * the current web view. Before initialise there is nothing to join it to.
     */
    public void trackWebView(WebView webView) {
        if (mWidgetManager == null) {
            BrowserSDKLogger.Companion.w("Fillr is not initialised, web view not tracked");
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        FillrWebView fillrWebView = mWebViewMapper.track(webView);
        fillrWebView.removeJavascriptInterfaces();
        for (FillrWidget widget : new FillrWidget[]{mWidgetManager.getAutofillWidget(), mWidgetManager.getCartScraperWidget()}) {
            fillrWebView.addJavascriptInterface(widget.new WidgetInjectionInterface(fillrWebView), widget.getWidgetInjectionJNI());
        }
        fillrWebView.addJavascriptInterface(mCartInformationExtraction.new FillrCartInformationExtractionJNI(),
                FillrCartInformationExtraction.jniName);
        mAutofillPrompt.onTrackWebView(fillrWebView);
        mFillrWebView = fillrWebView;
    }

    /**
     * For a site that needs the SDK's proxy. No proxy is configured (FillrEnv names none), so the
     * view is tracked as any other.
     */
    public void trackWebView(WebView webView, int proxyType) {
        trackWebView(webView);
    }

    public void untrackWebView(WebView webView) {
        FillrWebView fillrWebView = mWebViewMapper != null ? mWebViewMapper.remove(webView) : null;
        if (fillrWebView == null) {
            return;
        }
        fillrWebView.removeJavascriptInterfaces();
        mAutofillPrompt.onExpireWebView(fillrWebView);
        if (mFillrWebView == fillrWebView) {
            mFillrWebView = null;
        }
    }

    /**
     * No site is routed through a proxy: none is configured.
     */
    public boolean websiteRequiresProxy(String url) {
        return false;
    }

    /**
     * Certificate errors are left to the host: without a proxy none of them come from the SDK.
     */
    public boolean onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        return false;
    }

    /**
     * Requests load as usual: without a proxy the SDK serves none of them.
     */
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        return null;
    }

    /**
     * Hands the finished page of a tracked web view to the prompt and to cart extraction.
     */
    public void onPageFinished(WebView webView) {
        FillrWebView fillrWebView = mWebViewMapper != null ? mWebViewMapper.get(webView) : null;
        if (fillrWebView == null) {
            return;
        }
        mAutofillPrompt.onPageFinished(fillrWebView);
        mCartInformationExtraction.onPageFinished(mParentActivity, fillrWebView);
    }

    /**
     * The widget's fields in the current web view.
     */
    public void startProcess(String fields) throws JSONException {
        startProcess(fields, mFillrWebView);
    }

    /**
     * The widget's fields become the mapping of this web view. When the prompt counts them new
     * and one of them is fillable, in HEADLESS mode the profile-data listener gets the mapping.
     */
    public void startProcess(String fields, FillrWebView webView) throws JSONException {
        if (webView == null) {
            return;
        }
        FillrMapping mapping = new FillrMapping(new JSONObject(fields));
        String viewId = mWebViewMapper.getWebviewReference(webView);
        boolean newFields = mAutofillPrompt.isNewFields(viewId, mapping, false);
        mAutofillPrompt.setFieldMappings(viewId, mapping);
        mAutofillPrompt.refreshFieldMappings(viewId, mapping);
        if (newFields && mapping.hasFillableFields() && mFillMode == FillMode.HEADLESS && mProfileDataListener != null) {
            mProfileDataListener.onFormDetected(webView, mapping);
        }
    }

    /**
     * Sends the mapping's profile values into the page, where the widget fills the fields.
     */
    public void performAutofillOnWebView(FillrWebView webView, FillrMapping mapping) {
        if (webView == null) {
            return;
        }
        try {
            webView.loadJavascript("PopWidgetInterface.fill(" + mapping.getFillValues() + ");");
            mAutofillPrompt.fillStarted();
        } catch (JSONException e) {
            BrowserSDKLogger.Companion.e(e);
        }
    }

    public void profileDataListener(FillrProfileDataListener listener) {
        mProfileDataListener = listener;
    }

    public void fieldFocusedListener(FillrFieldFocusedListener listener) {
        mFieldFocusedListener = listener;
    }

    public void notifyFieldFocusedListener() {
        if (mFieldFocusedListener != null) {
            mFieldFocusedListener.onFieldFocused();
        }
    }

    public void onValuesCaptured(FillrWebView webView, HashMap<String, String> captureData) {
        if (mCaptureValueListener != null) {
            mCaptureValueListener.onValuesCaptured(webView, captureData);
        }
    }

    public void setToolbarVisibility(ToolbarViewVisibility visibility) {
        mAutofillPrompt.setVisibility(visibility);
    }

    public void setWidgetVersion(String widgetVersion) {
        mWidgetVersion = widgetVersion;
    }

    public void trackEvent(FillrAnalyticsEvents event) {
        trackEvent(event, null);
    }

    /**
     * An SDK event, labelled with the widget's version, with the widget's report as extra info.
     */
    public void trackEvent(FillrAnalyticsEvents event, String extraInfo) {
        AnalyticsEvent analyticsEvent = mAnalyticsManager.createEvent();
        analyticsEvent.setType("browser_sdk");
        analyticsEvent.setAction(event.name());
        analyticsEvent.setLabel(mWidgetVersion);
        analyticsEvent.setExtraInfo(extraInfo);
        mAnalyticsManager.sendEvent(analyticsEvent);
    }

    /**
     * Whether the SDK works in this web view: initialised and the view tracked.
     */
    public boolean isEnabled(FillrWebView webView) {
        return mWidgetManager != null && mWebViewMapper.getWebviewReference(webView) != null;
    }

    public boolean isAutofillDisabledByFeatureToggle(FillrWebView webView) {
        return !FeatureToggleManagerImp.getInstance().isUrlEnabled(webView.getUrlString());
    }

    public void setCartInformationExtractionEnabled(boolean enabled) {
        mCartInformationExtraction.setEnabled(enabled);
    }

    public void setCartInformationExtractionListener(FillrCartInformationExtraction.FillrCartInformationExtractionListener listener) {
        mCartInformationExtraction.setListener(listener);
    }

    /**
     * With a listener set, the widget captures the values a user submits.
     */
    public void captureValueListener(FillrCaptureValueListener listener) {
        mCaptureValueListener = listener;
    }

    public boolean isCaptureValueEnabled() {
        return mCaptureValueListener != null;
    }

    /**
     * The current web view: the one tracked last.
     */
    public FillrWebView getFillrWebView() {
        return mFillrWebView;
    }

    public Activity getParentActivity() {
        return mParentActivity;
    }

    public String getDeveloperKey() {
        return mDevKey;
    }

    public FillrIntentBuilder getIntentBuilder() {
        return mIntentBuilder;
    }

    public FillrWidgetManager getWidgetManager() {
        return mWidgetManager;
    }

    public FillrWidget getAutofillWidget() {
        return mWidgetManager != null ? mWidgetManager.getAutofillWidget() : null;
    }

    public EmbeddedBrowser getEmbeddedBrowser() {
        return EmbeddedBrowser.getEmbeddedBrowser(mDevKey);
    }

    public FillMode getFillMode() {
        return mFillMode;
    }

    public void setFillMode(FillMode fillMode) {
        mFillMode = fillMode;
    }

    public FillrAuthenticationStore.WidgetSource getWidgetSource() {
        return mWidgetSource;
    }

    /**
     * Whether widgets read from the app come from its assets rather than the last download.
     */
    public boolean isBundledWidgetEnabled() {
        return mBundledWidgetEnabled;
    }

    public boolean isRefillPromptEnabled() {
        return mRefillPromptEnabled;
    }

    public boolean isLogsEnabled() {
        return mLogsEnabled;
    }

    public void setLogsEnabled(boolean enabled) {
        mLogsEnabled = enabled;
        if (enabled) {
            BrowserSDKLogger.enableLogs();
        }
    }

    public boolean isUseSandboxApi() {
        return mUseSandboxApi;
    }

    public void setUseSandboxApi(boolean useSandboxApi) {
        mUseSandboxApi = useSandboxApi;
    }
}
