package com.quatalor.browsersdk.model;

import android.webkit.WebView;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The tracked web views, each under a random UUID: the reference handed to the page's widgets,
 * which report back with it.
 */
public class FillrWebViewMapper {

    private final Map<UUID, FillrWebView> webViews = new ConcurrentHashMap<>();

    /**
     * The wrapper of this WebView, made and given a reference the first time it is tracked.
     */
    public FillrWebView track(WebView webView) {
        FillrWebView fillrWebView = get(webView);
        if (fillrWebView == null) {
            fillrWebView = new FillrWebView(webView);
            webViews.put(UUID.randomUUID(), fillrWebView);
        }
        return fillrWebView;
    }

    public FillrWebView get(WebView webView) {
        for (FillrWebView fillrWebView : webViews.values()) {
            if (fillrWebView.getWebView() == webView) {
                return fillrWebView;
            }
        }
        return null;
    }

    public FillrWebView remove(WebView webView) {
        for (Map.Entry<UUID, FillrWebView> entry : webViews.entrySet()) {
            if (entry.getValue().getWebView() == webView) {
                return webViews.remove(entry.getKey());
            }
        }
        return null;
    }

    public String getWebviewReference(FillrWebView fillrWebView) {
        for (Map.Entry<UUID, FillrWebView> entry : webViews.entrySet()) {
            if (entry.getValue() == fillrWebView) {
                return entry.getKey().toString();
            }
        }
        return null;
    }

    public FillrWebView getByUUID(UUID uuid) {
        return webViews.get(uuid);
    }

    /**
     * Null for an id that is no reference (e.g. "" from a report without one).
     */
    public FillrWebView getWebViewForId(String viewId) {
        try {
            return getByUUID(UUID.fromString(viewId));
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }
}
