/*
 * Extends the community React Native WebView manager so that each view it creates is connected to
 * the Fillr browser SDK for headless form autofill, cart extraction and value capture.
 * createRNCWebViewInstance records the themed context and initialises the Fillr singleton with
 * credentials taken from string resources. Fillr's callbacks store the latest field mapping on
 * this manager and pass results to the view, which emits them as the bubbling events declared in
 * getExportedCustomBubblingEventTypeConstants. setSource registers each view with Fillr, and
 * onDropViewInstance unregisters it. Autofill runs when a form is detected in a view that holds an
 * autoFillProfile, or when JavaScript sends triggerFormFill with a profile.
 */
package com.syvato;

import android.app.Activity;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.FillrConfig;
import com.quatalor.browsersdk.model.FillrBrowserProperties;
import com.quatalor.browsersdk.model.FillrCartInformationExtraction;
import com.quatalor.browsersdk.model.FillrMapping;
import com.quatalor.browsersdk.model.FillrWebView;
import com.quatalor.browsersdk.model.FillrWidgetAuth;
import com.reactnativecommunity.webview.RNCWebViewManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class FillrWebViewManager extends RNCWebViewManager {

  protected static final String REACT_CLASS = "FillrWebView";
  /**
   * Set again on each view creation and read by initFillr to find the current activity.
   */
  private ThemedReactContext reactContext;
  /**
   * The last mapping reported by form detection, shared by all views of this manager; while it is
   * null, triggerFormFill does nothing.
   */
  private FillrMapping fillrMapping = null;

  @Override
  protected RNCWebView createRNCWebViewInstance(ThemedReactContext reactContext) {
    // Must be stored before initFillr runs, because initFillr reads it.
    this.reactContext = reactContext;
    APFillrWebView webView = new APFillrWebView(reactContext);
    // Each creation registers Fillr callbacks that refer to this new view.
    initFillr(webView);
    return webView;
  }

  /**
   * Stores the JS profile on the view; it is applied the next time Fillr detects a form in that
   * view, not at once.
   */
  @ReactProp(name = "autoFillProfile")
  public void setAutoFillProfile(WebView webView, ReadableMap data) {
    APFillrWebView fillrWebView = (APFillrWebView) webView;
    HashMap<String, String> autoFillProfile = AfterpayUtils.fromReadableToHashMap(data, String.class);
    fillrWebView.setAutoFillProfile(autoFillProfile);
  }

  @Override
  public void setSource(WebView webview, @Nullable ReadableMap source) {
    // If proxyCheckUrl is present, it is checked instead of uri. With no source, or one with
    // neither key (inline html), the view is tracked without the proxy overload.
    String proxyCheckUrl = null;
    if (source != null) {
      proxyCheckUrl = source.hasKey("proxyCheckUrl") ? source.getString("proxyCheckUrl")
          : source.hasKey("uri") ? source.getString("uri") : null;
    }

    // The overload with the extra argument is chosen only when Fillr reports that the URL needs
    // its proxy. For example, a source {uri: A, proxyCheckUrl: B} checks B and not A.
    if (proxyCheckUrl != null && Fillr.getInstance().websiteRequiresProxy(proxyCheckUrl)) {
      Fillr.getInstance().trackWebView(webview, 1);
    } else {
      Fillr.getInstance().trackWebView(webview);
    }
    // Tracking happens before the parent applies the source.
    super.setSource(webview, source);
  }

  @Override
  public void onDropViewInstance(WebView webView) {
    try {
      // Errors while untracking are ignored so that the parent's cleanup still runs.
      Fillr.getInstance().untrackWebView(webView);
    } catch (Exception e) {
    }
    super.onDropViewInstance(webView);
  }

  @Override
  protected void addEventEmitters(@NonNull ThemedReactContext reactContext, @NonNull WebView view) {
    // Instead of calling the parent, installs the Fillr-aware client, which extends
    // RNCWebViewClient and calls its methods.
    view.setWebViewClient(new APFillrWebViewClient());
  }

  @Override
  public Map<String, Integer> getCommandsMap() {
    Map<String, Integer> map = super.getCommandsMap();

    // Exposes triggerFormFill to JS under the id that the switch in receiveCommand matches.
    map.put("triggerFormFill", COMMAND_TRIGGER_FORM_FILL);
    return map;
  }

  @Override
  public void receiveCommand(@NonNull WebView webView, int commandId, @Nullable ReadableArray args) {
    // The parent sees every command id first; the switch then adds the form-fill case.
    super.receiveCommand(webView, commandId, args);

    switch (commandId) {
      case COMMAND_TRIGGER_FORM_FILL:
        ReadableMap profile = null;
        // Only the first argument is read, as the profile map; with missing or empty args the
        // profile is null, which triggerFormFill ignores.
        if (args != null && args.size() > 0) {
          profile = args.getMap(0);
        }
        this.triggerFormFill(profile);
        break;
      default:
        //do nothing!!!!!!
    }
  }

  /**
   * Command id shared by the commands map and the switch in receiveCommand.
   */
  public static final int COMMAND_TRIGGER_FORM_FILL = 0;

  /**
   * Fills the form Fillr last reported, using data as the profile, in the SDK's current
   * FillrWebView rather than in the view that received the command.
   */
  protected void triggerFormFill(ReadableMap data) {
    if (null == data) {
      return;
    }
    Fillr fillr = Fillr.getInstance();
    if (fillr != null && fillrMapping != null) {
      FillrWebView webView = fillr.getFillrWebView();
      // The JS map replaces the mapping's profile data before the fill.
      fillrMapping.setProfileData(AfterpayUtils.fromReadableToHashMap(data, String.class));
      fillr.performAutofillOnWebView(webView, fillrMapping);
    }
  }

  protected void initFillr(final APFillrWebView view) {
    Activity activity = this.reactContext.getCurrentActivity();
    // With no current activity, Fillr is neither initialised nor given listeners, so this view
    // gets no form, cart or capture events.
    if (null == activity) {
      return;
    }

    final Fillr fillr = Fillr.getInstance();

    FillrBrowserProperties browserProperties = new FillrBrowserProperties("Afterpay", "Afterpay");
    // The dev key, secret and widget login are all read from string resources.
    FillrConfig config = new FillrConfig(
      activity.getString(R.string.fillrDevKey),
      activity.getString(R.string.fillrSecretKey),
      new FillrWidgetAuth(
        activity.getString(R.string.fillrUsername),
        activity.getString(R.string.fillrPassword)
      )
    );
    fillr.initialise(config, activity,
      Fillr.BROWSER_TYPE.WEB_KIT, browserProperties);

    fillr.setFillMode(Fillr.FillMode.HEADLESS);
    fillr.profileDataListener(new Fillr.FillrProfileDataListener() {
      @Override
      public void onFormDetected(FillrWebView webview, FillrMapping fillrMapping) {
        // Kept on the manager so that a later triggerFormFill command can reuse it.
        FillrWebViewManager.this.fillrMapping = fillrMapping;
        HashMap<String, String> autoFillProfile = view.getAutoFillProfile();

        // Without an autoFillProfile prop, the form is only reported to JS and not filled.
        if (autoFillProfile != null) {
          fillrMapping.setProfileData(autoFillProfile);
          fillr.performAutofillOnWebView(webview, fillrMapping);
        }
        // Reads the manager field, which was just set to this same mapping.
        view.onFormDetected(FillrWebViewManager.this.fillrMapping.getFields());
      }
    });
    fillr.setCartInformationExtractionEnabled(true);
    fillr.setCartInformationExtractionListener(new FillrCartInformationExtraction.FillrCartInformationExtractionListener() {
      @Override
      public void onCartDetected(Object sender, FillrCartInformationExtraction.FillrCartInformation cartInformation) {
        // Cart data is forwarded to the view captured when this listener was registered.
        view.onCartDetected(cartInformation);
      }
    });

    fillr.captureValueListener(new Fillr.FillrCaptureValueListener() {
      @Override
      public void onValuesCaptured(FillrWebView webview, HashMap<String, String> captureData) {
        // Captured values go to the same captured view as a flat event.
        view.onValuesCaptured(captureData);
      }
    });
  }

  @Nullable
  @Override
  public Map getExportedCustomBubblingEventTypeConstants() {
    // Maps each native event name to a bubbled JS prop of the same name, matching the names that
    // APFillrWebView passes to receiveEvent.
    return MapBuilder.builder()
      .put("onCartDetected", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onCartDetected")))
      .put("onFormDetected", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onFormDetected")))
      .put("onValuesCaptured", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onValuesCaptured")))
      .build();
  }

  @NonNull
  @Override
  public String getName() {
    return REACT_CLASS;
  }

  /**
   * WebView that holds the autofill profile prop and turns Fillr results into React events
   * addressed by its view id.
   */
  protected static class APFillrWebView extends RNCWebViewManager.RNCWebView {
    private HashMap<String, String> autoFillProfile;

    public APFillrWebView(ThemedReactContext reactContext) {
      super(reactContext);
    }

    public HashMap<String, String> getAutoFillProfile() {
      return autoFillProfile;
    }

    public void setAutoFillProfile(HashMap<String, String> autoFillProfile) {
      this.autoFillProfile = autoFillProfile;
    }

    public void onCartDetected(FillrCartInformationExtraction.FillrCartInformation cartInformation) {
      WritableMap event = Arguments.createMap();
      // Null numbers become 0 and fractions are cut off by intValue; for example, a total of 19.99
      // is sent as 19. Prices and quantities below follow the same rule.
      event.putInt("total", cartInformation.total != null ? cartInformation.total.intValue() : 0);
      event.putString("currency", cartInformation.currency);

      WritableArray productList = Arguments.createArray();
      for (FillrCartInformationExtraction.FillrCartProduct product : cartInformation.products) {
        WritableMap eventProduct = Arguments.createMap();
        eventProduct.putString("name", product.name);
        eventProduct.putInt("itemPrice", product.itemPrice != null ? product.itemPrice.intValue() : 0);
        eventProduct.putInt("lineTotal", product.lineTotal != null ? product.lineTotal.intValue() : 0);
        eventProduct.putInt("quantity", product.quantity != null ? product.quantity.intValue() : 0);
        eventProduct.putString("url", product.url);
        eventProduct.putString("imageUrl", product.imageUrl);
        productList.pushMap(eventProduct);
      }
      event.putArray("products", productList);

      // The view was built with a ThemedReactContext, which is a ReactContext, and this cast
      // relies on that.
      ReactContext reactContext = (ReactContext) getContext();
      reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
        getId(),
        "onCartDetected",
        event);
    }

    public void onFormDetected(List<String> fillrFields) {
      WritableMap event = Arguments.createMap();
      // The detected field names are sent as a JS array under fields.
      WritableArray fields = Arguments.fromList(fillrFields);
      event.putArray("fields", fields);

      ReactContext reactContext = (ReactContext) getContext();
      reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
        getId(),
        "onFormDetected",
        event);
    }

    public void onValuesCaptured(HashMap<String, String> captureData) {
      WritableMap event = Arguments.createMap();

      // Each captured key becomes a top-level string property of the event.
      for (Map.Entry<String, String> e : captureData.entrySet()) {
        event.putString(e.getKey(), e.getValue());
      }

      ReactContext reactContext = (ReactContext) getContext();
      reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
        getId(),
        "onValuesCaptured",
        event);
    }

    @Override
    public void onHostPause() {
      super.onHostPause();
      //pauses timers of all webviews
      pauseTimers();
      //pauses the current webview
      onPause();
    }

    @Override
    public void onHostResume() {
      // Reverses the pause order: this view resumes before the global timers.
      super.onHostResume();
      //resumes the current webview
      onResume();
      //resumes timers of all webviews
      resumeTimers();
    }
  }

  /**
   * Client that gives Fillr the first chance at SSL errors and requests, then falls back to the
   * parent's handling.
   */
  protected static class APFillrWebViewClient extends RNCWebViewManager.RNCWebViewClient {
    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
      Timber.tag("fillr.proxy").d("onReceivedSslError");
      // The parent handles the error only when Fillr returns false.
      if (!Fillr.getInstance().onReceivedSslError(webView, handler, error)) {
        super.onReceivedSslError(webView, handler, error);
      }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
      super.onReceivedError(webView, request, error);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      // A non-null response from Fillr is returned in place of the normal handling.
      WebResourceResponse response = Fillr.getInstance().shouldInterceptRequest(view, request);
      if (response != null) {
        return response;
      }

      return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Fillr is told only after the parent has handled the finished page.
      Fillr.getInstance().onPageFinished(view);
    }
  }
}
