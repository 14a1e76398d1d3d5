/*
 * Declares the operations an autofill prompt controller must provide: tracking, expiring and
 * injecting into FillrWebView instances, keeping per-WebView current and last URLs and last
 * clicks, storing or refreshing a FillrMapping per URL, and reacting to page, focus and fill
 * events. No behaviour is given here; each implementation decides it.
 */
package com.quatalor.browsersdk.controllers;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.model.FillrMapping;
import com.quatalor.browsersdk.model.FillrWebView;

public interface AutofillPromptInterface {

    void onTrackWebView(final FillrWebView fillrWebView);

    String getLastUrlForWebview(final WebView webview);

    void setFieldMappings(String url, FillrMapping fillrMapping);

    void refreshFieldMappings(String url, FillrMapping fillrMapping);

    boolean isNewFields(final String urlString, final FillrMapping fillrMapping, final boolean shouldInjectJSInterface);

    void setVisibility(Fillr.ToolbarViewVisibility visibility);

    /**
     * The enabled state and whether the change was made programmatically are passed as separate
     * flags.
     */
    void setEnabled(boolean isEnabled, boolean isProgrammatic);

    void fillStarted();

    void onFieldFocused();

    void setCurrentWebViewUrl(final WebView webview, final String urlString);

    void onExpireWebView(FillrWebView fillrWebView);

    void onInjectJSInterface(final FillrWebView fillrWebView);

    void onPageFinished(final FillrWebView fillrWebView);

    void onUrlChanged(final String url);

    void clearCache(final String url);

    String getCurrentUrl(final WebView webview);

    Fillr.FillrAutofillPromptMode getMode();

    String getLastClickForWebview(WebView webView);

    void handlePageEventForView(final WebView webView, final WebResourceResponse response);
}
