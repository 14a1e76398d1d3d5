/*
 * Bridges the page's widget and its prompt. Every call is posted to one main-looper handler and
 * returns at once, so the page gets no result, and calls reach the prompt in the order they
 * arrived. The cookie and page-event calls pass this interface along so the prompt can answer the
 * page through it.
 */
package com.quatalor.browsersdk.model;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * What the autofill widget calls in the page, registered as "fillrJNI". Calls arrive on the
 * WebView's bridge thread; each goes to the prompt on the main thread, where it may use the
 * WebView.
 */
public class JSNativeInterface {

    /**
     * FillrWebView.setJSInterface registers this object under this name, and the widget script
     * reaches it as window.fillrJNI, so the two must match.
     */
    public static final String NAME = "fillrJNI";

    private final FillrBasePrompt prompt;
    /**
     * Bound to the main looper, so it can be built on any thread and every posted call runs on the
     * UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JSNativeInterface(FillrBasePrompt prompt) {
        this.prompt = prompt;
    }

    @JavascriptInterface
    public void setFields(String fields) {
        mainHandler.post(() -> prompt.fillrJNISetFields(fields));
    }

    @JavascriptInterface
    public void setFillResult(String fillResult) {
        mainHandler.post(() -> prompt.fillrJNISetFillResult(fillResult));
    }

    @JavascriptInterface
    public void fieldFocused(String viewId) {
        mainHandler.post(() -> prompt.fillrJNIFieldFocused(viewId));
    }

    @JavascriptInterface
    public void fieldFocused(String viewId, String lastFieldClicked) {
        mainHandler.post(() -> prompt.fillrJNIFieldFocused(viewId, lastFieldClicked));
    }

    @JavascriptInterface
    public void activeElement(String activeElement) {
        mainHandler.post(() -> prompt.fillrJNIActiveElement(activeElement));
    }

    @JavascriptInterface
    public void formMutation(String viewId) {
        mainHandler.post(() -> prompt.fillrJNIFormMutation(viewId));
    }

    @JavascriptInterface
    public void fieldBlurred(String json) {
        mainHandler.post(() -> prompt.fillrJNIFieldBlurred(json));
    }

    @JavascriptInterface
    public void checkFields(String json) {
        mainHandler.post(() -> prompt.fillrJNICheckFields(json));
    }

    @JavascriptInterface
    public void setWidgetVersion(String version) {
        mainHandler.post(() -> prompt.fillrJNISetWidgetVersion(version));
    }

    @JavascriptInterface
    public void storeCookie(String name, String cookie, String url) {
        mainHandler.post(() -> prompt.fillrJNIStoreCookie(name, cookie, url, this));
    }

    @JavascriptInterface
    public void getCookie(String name, String url) {
        mainHandler.post(() -> prompt.fillrJNIGetCookie(name, url, this));
    }

    @JavascriptInterface
    public void pageEvent(String viewId, String event, String loadingUrl, String extra) {
        mainHandler.post(() -> prompt.fillrJNIPageEvent(viewId, event, loadingUrl, extra, this));
    }

    @JavascriptInterface
    public void captureValues(String json) {
        // Unlike the other calls, this goes to the base prompt's own parser, which hands the
        // captured values to Fillr with the view found by its id.
        mainHandler.post(() -> prompt.fillrJNICaptureValues(json));
    }
}
