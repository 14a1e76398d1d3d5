/*
 * Drives autofill in toolbar mode: it attaches JS bridge interfaces to tracked web views, injects
 * the widget once a page finishes, and turns bridge callbacks (fields, focus, blur, form mutation,
 * page events, cookies) into toolbar updates, fill processes and mapping-service requests. Several
 * maps are shared across these callbacks: weak maps from bridge interface to web view and from
 * view to its last click or URL, plus a per-view-id cache of the last mapping used to decide
 * whether fields are new. Focus notifications are throttled by a flag that delayed main-looper
 * tasks clear again. Work that touches views or JavaScript is posted to the main looper or UI
 * thread.
 */
package com.quatalor.browsersdk.model;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.quatalor.browsersdk.BrowserSDKLogger;
import com.quatalor.browsersdk.EmbeddedBrowser;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.FillrContentType;
import com.quatalor.browsersdk.FillrToolbarManager;
import com.quatalor.browsersdk.analytics.FillrAnalyticsEvents;
import com.quatalor.browsersdk.apiclient.FillrMappingServiceClient;
import com.quatalor.browsersdk.utilities.FillrCookieManager;
import com.quatalor.browsersdk.utilities.FillrUtils;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolbarAutofillPrompt extends FillrBasePrompt {

    /**
     * The minimum time between sending callbacks to show the autofill prompt, in millis
     */
    public static final int FIELD_FOCUS_DELAY_LISTENER = 500;
    /**
     * Window in ms after fillStarted during which focus notifications are held back.
     */
    public static final int FILL_DELAY = 1500;

    private FillrToolbarManager mFillrToolbarManager;

    /**
     * Set only by the two-argument focus callback; while null, fieldInFocusIsFillable treats every
     * field as fillable.
     */
    protected String lastFieldClicked;

    /**
     * Limits how often the field focused callback is triggered.
     */
    protected boolean fieldFocusedListenerFlag = false;

    /**
     * Set on any focus notification and reset when a page finishes loading; setFieldMappings only
     * notifies while it is true.
     */
    protected boolean fieldHasFocus = false;

    /**
     * Keyed by view id string with strong keys; entries leave only through clearCache or
     * onWidgetInit.
     */
    protected Map<String, FillrCachedMapping> lastNotifiedMapping;

    private FillrMappingServiceClient mClient;
    /**
     * Keyed weakly by the JS interface, so an entry disappears once its interface is no longer
     * referenced. Synchronized like the two below, as JS bridge callbacks read it off the main
     * thread.
     */
    private final Map<JSNativeInterface, FillrWebView> viewCache;
    /**
     * Filled only for the embedded browser checked in handlePageEventForRakuten, and cleared for a
     * view once an event response for it is handled.
     */
    private final Map<View,String> clickCache;
    private final Map<View,String> urlCache;

    /**
     * Sent to the widget in getFields and looked for in the "options" of a set-fields payload to
     * skip showing the fill view.
     */
    private final static String SUPPRESS_FILL_VIEW = "suppressFillView";

    public ToolbarAutofillPrompt(Fillr mFillr, FillrToolbarManager mFillrToolbarManager, FillrWebViewMapper mapper) {
        super(mapper);
        this.mFillr = mFillr;
        this.mFillrToolbarManager = mFillrToolbarManager;
        mClient = new FillrMappingServiceClient(this.mFillr);
        viewCache = Collections.synchronizedMap(new WeakHashMap<JSNativeInterface, FillrWebView>());
        clickCache = Collections.synchronizedMap(new WeakHashMap<View, String>());
        urlCache = Collections.synchronizedMap(new WeakHashMap<View, String>());
        lastNotifiedMapping = Collections.synchronizedMap(new HashMap<String, FillrCachedMapping>());
    }

    @Override
    public void onExpireWebView(FillrWebView wrapper) {
        JSNativeInterface v = null;
        // Iterating a synchronized map needs a manual lock on the map; the entry is matched by
        // identity with the wrapper, and the scan stops at the first match.
        synchronized (viewCache) {
            Iterator<Map.Entry<JSNativeInterface, FillrWebView>> it = viewCache.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<JSNativeInterface, FillrWebView> entry = it.next();
                if (entry.getValue() == wrapper) {
                    v = entry.getKey();
                    break;
                }
            }
            viewCache.remove(v);
        }
    }

    @Override
    public void onTrackWebView(FillrWebView wrapper) {
        // Registers a listener so that injection of the widget leads to initializeWidget, then
        // starts the download.
        FillrWidget widget = mFillr.getAutofillWidget();
        if (widget != null) {
            widget.setWidgetListenerPrompt(new FillrWidget.FillrWidgetListener() {
                @Override
                public void onWidgetDownloaded(String jsText) {
                    // Not used by Prompt
                }

                @Override
                public void onWidgetDownloadFailed(FillrWidget.WidgetType widgetType) {
                    // Not used by Prompt
                }

                @Override
                public void onWidgetInjected(FillrWebView widgetWebView) {
                    ToolbarAutofillPrompt.this.initializeWidget(widgetWebView);
                }
            });
            widget.download();
        }
        JSNativeInterface jsInterface = new JSNativeInterface(this);
        wrapper.setJSInterface(jsInterface);
        // Stored so that later cookie and page-event callbacks from this interface can find their
        // web view.
        viewCache.put(jsInterface, wrapper);
    }

    @Override
    public void onInjectJSInterface(FillrWebView wrapper) {
        // This interface is not put in viewCache, so cookie and page-event callbacks that arrive
        // through it find no web view and do nothing.
        wrapper.setJSInterface(new JSNativeInterface(this));
    }

    @Override
    public void onPageFinished(FillrWebView wrapper) {
        // Injection and the focus reset happen only when autofill is enabled for this view and not
        // turned off by a feature toggle.
        if (Fillr.getInstance().isEnabled(wrapper) && !Fillr.getInstance().isAutofillDisabledByFeatureToggle(wrapper)) {
            wrapper.setFillrJSClient();
            mFillr.getAutofillWidget().inject(wrapper);
            isNewPage = true;
            fieldHasFocus = false;
        }
    }

    @Override
    public void onUrlChanged(final String url) {
        if (mFillrToolbarManager != null) {
            mFillrToolbarManager.urlChanged(url);
        }
    }

    @Override
    public void setEnabled(boolean enabled, boolean wasEnabled) {
        // Analytics fire only on a change of state: (true, false) tracks the enabled event, while
        // (true, true) just makes the toolbar visible again.
        if (enabled) {
            mFillr.setToolbarVisibility(Fillr.ToolbarViewVisibility.VISIBLE);
            if (!wasEnabled) {
                mFillr.trackEvent(FillrAnalyticsEvents.FillrToolbarEnabled);
            }
        } else {
            mFillr.setToolbarVisibility(Fillr.ToolbarViewVisibility.INVISIBLE);
            if (wasEnabled) {
                mFillr.trackEvent(FillrAnalyticsEvents.FillrToolbarDisabled);
            }
        }
    }

    @Override
    public void setVisibility(Fillr.ToolbarViewVisibility visibility) {
        // Any value other than VISIBLE hides the toolbar.
        mFillrToolbarManager.setToolbarVisible(visibility == Fillr.ToolbarViewVisibility.VISIBLE);
    }

    @Override
    public Fillr.FillrAutofillPromptMode getMode() {
        return Fillr.FillrAutofillPromptMode.TOOLBAR;
    }

    @Override
    public void showPrompt() {
    }

    @Override
    public void onFieldFocused() {
        mFillrToolbarManager.fieldFocused();
    }

    @Override
    public void fillrJNISetFields(String fields) {
        try {

            // Example: {"options":"suppressFillView"} in headful mode returns here without
            // starting a fill; malformed JSON lands in the catch below and is logged.
            JSONObject jsonContainer = new JSONObject(fields);

            if (jsonContainer.has("options")) {
                String options = jsonContainer.getString("options");
                if (isHeadfull()) {
                    if (options.contains(SUPPRESS_FILL_VIEW)) {
                        return; //ignore request to show prompt if headfull and fill view is suppressed
                    }
                }
            }

            if (jsonContainer.has("view_id")) {
                String viewId = safelyGetViewId(jsonContainer);
                // The id has already been stripped to hex digits and hyphens before the mapper
                // lookup.
                FillrWebView wrapper = mWebViewMapper.getWebViewForId(viewId);
                mFillr.startProcess(fields,wrapper);
            }
            else {
                mFillr.startProcess(fields);
            }

        } catch (Exception e) {
            BrowserSDKLogger.Companion.e(e);
        }
    }

    @Override
    public void fillrJNISetFillResult(String fillrFillResult) {
        mFillr.trackEvent(FillrAnalyticsEvents.FillrFillResult, fillrFillResult);
    }

    @Override
    public void fillrJNIFieldFocused(String viewID) {
        // Unlike the two-argument variant, lastFieldClicked keeps its previous value, so the
        // fillability check uses the last recorded click.
        onFieldFocused();
        notifyListener(viewID);
    }

    @Override
    protected void fillrJNIActiveElement(String activeElement) {
        // no-op
    }

    @Override
    protected void fillrJNIFieldFocused(String viewId, String lastFieldClicked) {
        this.lastFieldClicked = lastFieldClicked;
        onFieldFocused();
        notifyListener(viewId);
    }

    private void notifyListener(final String viewID) {
        // Throttles notifications: the first fillable focus sets the flag and posts the
        // notification 500 ms later, and further focus events are dropped until it runs. Example:
        // focus at 0 ms and 200 ms gives one notification at 500 ms.
        fieldHasFocus = true;
        // limit callback trigger frequency
        if (!fieldFocusedListenerFlag) {
            // only notify if autofill field in focus
            if (fieldInFocusIsFillable(viewID)) {
                fieldFocusedListenerFlag = true;
                final Handler handler = new Handler(Looper.getMainLooper());

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fieldFocusedListenerFlag = false;
                        mFillr.notifyFieldFocusedListener();
                    }
                }, FIELD_FOCUS_DELAY_LISTENER);

            }
        }
    }

    boolean fieldInFocusIsFillable(String viewId) {
        // Defaults to fillable; it becomes false only when a click was recorded, a mapping is
        // cached for this view id, and that mapping says the clicked field cannot be filled.
        boolean fillable=true;
        if (mFillr!=null&& lastNotifiedMapping!=null && this.lastFieldClicked!=null){
            FillrCachedMapping cachedMapping = lastNotifiedMapping.get(viewId);
            if (cachedMapping!=null) {
                FillrMapping mapping = cachedMapping.getFillrMapping();
                fillable = mapping.isFieldFillable(this.lastFieldClicked);
            }
        }

        return fillable;
    }

    @Override
    public void fillrJNIFormMutation(String objectId) {
        triggerGetFieldsRequest(objectId);
    }

    private void triggerGetFieldsRequest(final String objectId) {
        try {
            // The mutation payload is parsed for its view id, and the web view lookup then runs on
            // the UI thread.
            JSONObject jsonObject = new JSONObject(objectId);
            final String viewId = safelyGetViewId(jsonObject);
            Activity parentActivity = mFillr.getParentActivity();
            if (parentActivity != null) {
                parentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // UUID.fromString throws on a missing or malformed id; that is caught
                            // below and logged.
                            FillrWebView wrapper = mWebViewMapper.getByUUID(UUID.fromString(viewId));
                            if (wrapper != null) {
                                String suppressFillOption = "";
                                if (isHeadfull()) {
                                    // Headful builds
                                    // PopWidgetInterface.getFields('options=suppressFillView');
                                    // while headless builds PopWidgetInterface.getFields();
                                    suppressFillOption = "'options=" + SUPPRESS_FILL_VIEW + "'";
                                }

                                String functionCall = "PopWidgetInterface.getFields(" + suppressFillOption + ");";
                                wrapper.loadJavascript(functionCall);
                            }
                        } catch (Exception e) {
                            BrowserSDKLogger.Companion.e(e);
                        }
                    }
                });
            }

        } catch (JSONException e) {
            BrowserSDKLogger.Companion.e(e);
        }
    }

    @Override
    public void fillrJNIFieldBlurred(String json) {
        // trigger fields again to display appropriate toolbar during focus/re-focus scenarios
        triggerCheckFields();
    }

    @Override
    public void fillrJNICheckFields(String json) {
        sendRequestForToolbarDisplay(json);
    }

    @Override
    public void fillrJNISetWidgetVersion(String version) {
        mFillr.setWidgetVersion(version);
    }

    @Override
    protected void fillrJNIStoreCookie(String name, String cookie, String url, JSNativeInterface jsNativeInterface) {

    }

    @Override
    protected void fillrJNIGetCookie(String name, String url, JSNativeInterface jsNativeInterface) {
        try {

            // Null when the interface was never stored by onTrackWebView or has been expired; the
            // URL constructor throws on a malformed address, which is caught below.
            FillrWebView wrapper = viewCache.get(jsNativeInterface);

            URL loadingURL = new URL(url);
            String cookieResult = FillrCookieManager.getInstance().getCookieValue(name, loadingURL);

            if (cookieResult != null &&  wrapper!=null) {
                // Example: name "a" and value "b" produce PopWidgetInterface.addCookie(["a=b;
                // path=/; max-age=14400"]), a cookie lasting 14400 s (4 hours); JSONArray takes
                // care of quoting the string for JavaScript.
                String cookieValueWrapper = name + "=" + cookieResult + "; path=/; max-age=14400";
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(cookieValueWrapper);
                String functionCall = "PopWidgetInterface.addCookie(" + jsonArray.toString() + ");";
                wrapper.loadJavascript(functionCall);
            }

        }catch (Exception e){
             e.printStackTrace();
        }
    }

    // Helpers

    /**
     * Entrance to toolbar prompt - CheckFieldsRequest to show correct view. (headfull only)
     *
     * @param parameters : field information on webview
     */
    private void sendRequestForToolbarDisplay(final String parameters) {
        // Headful only. The request is built on the main looper, and the Handler created there
        // makes onReceiveResult run on the main thread too.
        if (isHeadfull()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ResultReceiver result = new ResultReceiver(new Handler()) {

                            @Override
                            protected void onReceiveResult(int resultID, Bundle bundle) {
                                if (bundle != null) {
                                    try {
                                        // The "raw_response" string is parsed and the toolbar
                                        // manager is told whether fillable fields exist; a null
                                        // bundle leaves the flag unchanged.
                                        JSONObject json = new JSONObject(bundle.getString("raw_response"));
                                        if (mFillrToolbarManager != null) {
                                            mFillrToolbarManager.setFillableFieldsFlag(hasFields(json));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };

                        getClient().getMappingsForToolBarDisplay(parameters, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }



    @Override
    public String getLastUrlForWebview(WebView webview) {
        // Returns null when no URL was cached for this view.
        return urlCache.get(webview);
    }

    @Override
    public String getLastClickForWebview(WebView webview) {
        return clickCache.get(webview);
    }

    @Override
    public void handlePageEventForView(final WebView view, final WebResourceResponse resp) {
        if(view == null || resp == null) {
            return;
        }

        // Only responses whose MIME type matches the event content type, ignoring case, are
        // treated as page events.
        if(FillrContentType.EVENT_CONTENT.getMime().equalsIgnoreCase(resp.getMimeType())) {
            try {
                String body = FillrUtils.streamToString(resp.getData());
                JSONObject json = FillrUtils.parsedJsonOrNull(body);
                if(json != null) {
                    dispatchPageEvent(json);
                    // Caches are cleared only after a body parsed as JSON was dispatched; an
                    // unparseable body leaves them as they were.
                    clearCachedDataForView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void fillStarted() {
        // Sets the flag so that notifyListener drops focus events, and a task on the main looper
        // clears it 1500 ms later.
        fieldFocusedListenerFlag = true;
        final Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // clear fields to limit callback trigger freq (now 1500 mills)
                fieldFocusedListenerFlag = false;
            }
        }, FILL_DELAY);
    }

    @Override
    public void setFieldMappings(String viewId, FillrMapping mapping) {

        FillrCachedMapping wrapper = new FillrCachedMapping(mapping);

        //Cache latest mapping for future use
        if (!wrapper.equals(lastNotifiedMapping.get(viewId))) {
            lastNotifiedMapping.put(viewId, wrapper);
        }

        if (mapping != null && fieldHasFocus) {
            notifyListener(viewId);
        }
    }

    @Override
    public boolean isNewFields(String viewId, FillrMapping mapping, boolean isManualRefill) {

        // Checked in order: nothing cached → true; mapping differs from the cached one → true;
        // more visible fields than before and some fillable → true; refill allowed and fillable →
        // the refill is recorded and true. Otherwise false. The cache itself is not updated here.
        // Example: cached equal mapping with 3 visible fields, new one with 5 and fillable fields
        // → true.
        boolean isNewFields = false;

        FillrCachedMapping wrapper = lastNotifiedMapping.get(viewId);

        if (wrapper == null) {
            isNewFields = true;
        } else {

            FillrMapping oldMapping = wrapper.getFillrMapping();

            if(!oldMapping.equals(mapping)) {
                isNewFields = true;
            } else {

                if (mapping.hasFillableFields()
                        && mapping.countVisibleFields(false) > oldMapping.countVisibleFields(false)) {
                    isNewFields = true;
                } else {

                    if(wrapper.canRefill(isManualRefill) && mapping.hasFillableFields()) {

                        wrapper.refill();

                        isNewFields = true;
                    }
                }
            }
        }

        return isNewFields;
    }

    @Override
    public void refreshFieldMappings(String viewId, FillrMapping mapping){

        FillrCachedMapping wrapper = lastNotifiedMapping.get(viewId);

        // Only updates the flags of an existing entry; no entry is created for an uncached view
        // id.
        if(wrapper != null && mapping!= null){
            wrapper.refreshFlags(mapping);
        }

    }

    @Override
    public void clearCache(String viewId) {
        if (lastNotifiedMapping != null) {
            lastNotifiedMapping.remove(viewId);
        }
    }

    private void handleClickEvent(String viewId, FillrWidgetPageEvent eventType) {
        // Clicks are recorded on the cached mapping only in headless mode and only for CLICK
        // events.
        if (!isHeadfull()) {
            if (eventType == FillrWidgetPageEvent.CLICK) {
                FillrCachedMapping wrapper = lastNotifiedMapping.get(viewId);
                if (wrapper != null) {
                    wrapper.recordClick();
                }
            }
        }
    }

    private void handlePageEventForRakuten(Fillr instance, FillrWidgetPageEvent eventType, View srcView, String loadingURL, String extra) {
        // Only embedded browsers need the below processing, and then only rakuten for now.

        if(instance.getEmbeddedBrowser() != EmbeddedBrowser.RAKUTEN) {
            return;
        }

        if(eventType == FillrWidgetPageEvent.CLICK) {
            // A click only caches its extra data for the view and is not dispatched.
            clickCache.put(srcView,extra);
            return;
        } else {

            try {
                if(eventType == FillrWidgetPageEvent.LOAD) {
                    // A LOAD also caches the URL; every event other than a click is built into a
                    // payload and sent to the mapping service.
                    urlCache.put(srcView,loadingURL);
                }

                JSONObject extraJson = FillrUtils.parsedJsonOrNull(extra);
                FillrPageEventPayloadBuilder builder = FillrPageEventPayloadBuilder.create(loadingURL,eventType);
                builder.setExtraInfo(extraJson);
                JSONObject payloadJson = builder.buildJson();

                if(payloadJson != null) {
                    dispatchPageEvent(payloadJson);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void fillrJNIPageEvent(String viewId, String eventStr, String loadingUrl, String extra, JSNativeInterface interf) {
        Fillr instance = Fillr.getInstance();
        if(instance == null) {
            // Don't need to do anything if Fillr's not running
            return;
        }

        // A payload that does not parse gives a null extraJson, which the event's isValidWithJson
        // check below receives.
        JSONObject extraJson = FillrUtils.parsedJsonOrNull(extra);
        FillrWidgetPageEvent eventType = FillrWidgetPageEvent.eventForName(eventStr);
        FillrWebView fillrWebView = viewCache.get(interf);
        View sourceToolbarView = fillrWebView == null ? null : fillrWebView.getWebView();
        // The id may arrive as a JSON string: {"view_id":"abc"} becomes "abc", while a parse
        // failure keeps the raw string.
        if (viewId.contains("view_id")) {
            try {
                JSONObject viewIdJson = new JSONObject(viewId);
                viewId = viewIdJson.getString("view_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Needs a known web view for this interface, a recognised event, extra data valid for that
        // event, and a non-empty URL.
        if(sourceToolbarView != null && eventType != null && eventType.isValidWithJson(extraJson) && !TextUtils.isEmpty(loadingUrl)) {
            handleClickEvent(viewId, eventType);
            handlePageEventForRakuten(instance,eventType,sourceToolbarView,loadingUrl,extra);
        }

    }

    private String safelyGetViewId(JSONObject jsonContainer) throws JSONException {
        // Returns null when the key is absent; otherwise every character that is not a hex digit
        // or hyphen is removed, e.g. "{12ab-cd}" becomes "12ab-cd".
        if (jsonContainer == null || !jsonContainer.has("view_id")) {
            return null;
        }

        String viewId = jsonContainer.getString("view_id");

        // Strip out invalid symbols - otherwise UUIDs crash.
        viewId = viewId.replaceAll("[^0-9a-fA-F\\-]", "");

        return viewId;
    }

    private void dispatchPageEvent(JSONObject payloadJson){
        // The service result is ignored; the receiver only gives the call a main-looper target.
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {

            }
        };
        getClient().sendPageEvent(payloadJson,receiver);
    }

    private void clearCachedDataForView(WebView view){
        urlCache.remove(view);
        clickCache.remove(view);
    }

    //PRIVATE HELPERS

    private FillrMappingServiceClient getClient(){
        // Rebuilds the client if it is null.
        if (mClient == null) {
            mClient = new FillrMappingServiceClient(mFillr);
        }

        return mClient;
    }


    private boolean isHeadfull() {
        // Headful means there is an instance, it has a parent activity, and its fill mode is not
        // HEADLESS.
        return mFillr != null && mFillr.getParentActivity() != null && mFillr.getFillMode() != Fillr.FillMode.HEADLESS;
    }

    @Override
    void initializeWidget(FillrWebView widgetWebView) {
        // Base initialisation runs first, so the field check goes to a widget that is already set
        // up.
        super.initializeWidget(widgetWebView);

        // Trigger check fields here to determine if autofill fields are visible. (headfull only)
        triggerCheckFields();
    }

    @Override
    void onWidgetInit(String viewId) {
        // Dropping the cached mapping makes the next isNewFields call for this view return true.
        if (lastNotifiedMapping != null && viewId != null) {
            lastNotifiedMapping.remove(viewId);
        }
    }

    private void triggerCheckFields(){
        // Headful only. The script runs on the instance's current web view rather than a
        // particular one, and its try/catch logs instead of throwing when the widget is not
        // injected yet.
        if (isHeadfull()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // trigger fields again so we can update the toolbar when necessary.
                    if (mFillr != null && mFillr.getFillrWebView() != null) {
                        mFillr.getFillrWebView().loadJavascript("try { PopWidgetInterface.checkFields(); } catch (e) { console.log('Cannot check fields until widget is injected'); }");
                    }

                }
            });
        }
    }


}
