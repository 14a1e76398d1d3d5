package com.quatalor.browsersdk.model;

import android.webkit.WebView;

import com.quatalor.browsersdk.BrowserSDKLogger;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.controllers.AutofillPromptInterface;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The part every autofill prompt shares: it starts the widget in a page and takes the widget's
 * calls through its JSNativeInterface.
 */
public abstract class FillrBasePrompt implements AutofillPromptInterface {

    protected Fillr mFillr;
    protected final FillrWebViewMapper mWebViewMapper;
    /**
     * Set when a page finishes; the widget's first start on the new page then drops the view's
     * cached mapping.
     */
    protected boolean isNewPage;

    public FillrBasePrompt(FillrWebViewMapper mapper) {
        this.mWebViewMapper = mapper;
    }

    /**
     * Gives the injected widget its view's reference, which it reports back with, and starts it:
     * it reports the page's fields.
     */
    void initializeWidget(FillrWebView widgetWebView) {
        String viewId = mWebViewMapper.getWebviewReference(widgetWebView);
        widgetWebView.setViewId(viewId);
        if (isNewPage) {
            isNewPage = false;
            onWidgetInit(viewId);
        }
        widgetWebView.loadJavascript("PopWidgetInterface.init('" + viewId + "');");
    }

    abstract void onWidgetInit(String viewId);

    public abstract void showPrompt();

    /**
     * Whether a mapping-service answer (fields as the widget reports them) has fillable fields.
     */
    protected boolean hasFields(JSONObject mappingResponse) {
        return new FillrMapping(mappingResponse).hasFillableFields();
    }

    @Override
    public void setCurrentWebViewUrl(WebView webview, String urlString) {
        onUrlChanged(urlString);
    }

    @Override
    public String getCurrentUrl(WebView webview) {
        return webview.getUrl();
    }

    protected abstract void fillrJNISetFields(String fields);

    protected abstract void fillrJNISetFillResult(String fillResult);

    protected abstract void fillrJNIFieldFocused(String viewId);

    protected abstract void fillrJNIFieldFocused(String viewId, String lastFieldClicked);

    protected abstract void fillrJNIActiveElement(String activeElement);

    protected abstract void fillrJNIFormMutation(String viewId);

    protected abstract void fillrJNIFieldBlurred(String json);

    protected abstract void fillrJNICheckFields(String json);

    protected abstract void fillrJNISetWidgetVersion(String version);

    protected abstract void fillrJNIStoreCookie(String name, String cookie, String url, JSNativeInterface jsNativeInterface);

    protected abstract void fillrJNIGetCookie(String name, String url, JSNativeInterface jsNativeInterface);

    protected abstract void fillrJNIPageEvent(String viewId, String event, String loadingUrl, String extra, JSNativeInterface jsNativeInterface);

    /**
     * The values of a submitted form: {"view_id": .., "values": {name: value, ..}}.
     */
    void fillrJNICaptureValues(String json) {
        try {
            JSONObject captured = new JSONObject(json);
            JSONObject values = captured.getJSONObject("values");
            HashMap<String, String> captureData = new HashMap<>();
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                captureData.put(key, values.getString(key));
            }
            mFillr.onValuesCaptured(mWebViewMapper.getWebViewForId(captured.optString("view_id")), captureData);
        } catch (JSONException e) {
            BrowserSDKLogger.Companion.e(e);
        }
    }
}
