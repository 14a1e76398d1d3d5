/* Stand-in for react-native-webview's view manager (part of the React Native host, not runnable on the JVM): only the members the app calls or overrides. */
package com.reactnativecommunity.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.HashMap;
import java.util.Map;

/** Manages web views for JS: loads the "source" prop's uri and handles its own navigation commands. */
public class RNCWebViewManager extends SimpleViewManager<WebView> {
    // Start at 1: subclasses add their own commands from 0.
    public static final int COMMAND_GO_BACK = 1;
    public static final int COMMAND_GO_FORWARD = 2;
    public static final int COMMAND_RELOAD = 3;

    @Override
    public String getName() {
        return "RNCWebView";
    }

    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        return createRNCWebViewInstance(reactContext);
    }

    protected RNCWebView createRNCWebViewInstance(ThemedReactContext reactContext) {
        return new RNCWebView(reactContext);
    }

    @ReactProp(name = "source")
    public void setSource(WebView view, ReadableMap source) {
        if (source != null && source.hasKey("uri")) {
            view.loadUrl(source.getString("uri"));
        }
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, WebView view) {
        view.setWebViewClient(new RNCWebViewClient());
    }

    @Override
    public void onDropViewInstance(WebView view) {
        view.destroy();
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        Map<String, Integer> map = new HashMap<>();
        map.put("goBack", COMMAND_GO_BACK);
        map.put("goForward", COMMAND_GO_FORWARD);
        map.put("reload", COMMAND_RELOAD);
        return map;
    }

    @Override
    public void receiveCommand(WebView view, int commandId, ReadableArray args) {
        switch (commandId) {
            case COMMAND_GO_BACK:
                view.goBack();
                break;
            case COMMAND_GO_FORWARD:
                view.goForward();
                break;
            case COMMAND_RELOAD:
                view.reload();
                break;
        }
    }

    /** The web view, told by the host when its activity pauses and resumes. */
    public static class RNCWebView extends WebView {
        public RNCWebView(ThemedReactContext reactContext) {
            super(reactContext);
        }

        public void onHostPause() {
        }

        public void onHostResume() {
        }
    }

    /** The client installed on every view; the platform defaults apply. */
    public static class RNCWebViewClient extends WebViewClient {
    }
}
