package com.quatalor.browsersdk.model;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * A WebView tracked by the SDK: scripts go into its page, and the JavaScript interfaces the SDK
 * registers on it are removed together when it is untracked.
 */
public class FillrWebView {

    private final WebView webView;
    private final List<String> interfaceNames = new ArrayList<>();
    private String viewId;
    private boolean widgetInjected;

    public FillrWebView(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }

    public String getUrl() {
        return webView.getUrl();
    }

    /**
     * The page URL, "" before a page is loaded.
     */
    public String getUrlString() {
        String url = webView.getUrl();
        return url != null ? url : "";
    }

    /**
     * The id the page's widgets report back with, the mapper's reference of this view.
     */
    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    /**
     * Marks that the widget payload is in the current page.
     */
    public void setWidgetInjected() {
        widgetInjected = true;
    }

    public void loadJavascript(String javaScript) {
        webView.evaluateJavascript(javaScript, null);
    }

    public void addJavascriptInterface(Object jsInterface, String name) {
        webView.addJavascriptInterface(jsInterface, name);
        interfaceNames.add(name);
    }

    /**
     * Registers the prompt's interface under the name the autofill widget calls.
     */
    public void setJSInterface(JSNativeInterface jsInterface) {
        addJavascriptInterface(jsInterface, JSNativeInterface.NAME);
    }

    /**
     * The widgets are scripts: the page runs them with JavaScript on.
     */
    public void setFillrJSClient() {
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public void removeJavascriptInterfaces() {
        for (String name : interfaceNames) {
            webView.removeJavascriptInterface(name);
        }
        interfaceNames.clear();
    }
}
