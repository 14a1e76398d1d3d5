/*
 * Turns cart data reported by a page script into typed cart objects and passes new carts to a
 * registered listener. Extraction runs only after setEnabled(true), which also starts the widget
 * download. After that, each finished page gets the cart scraper widget injected unless a feature
 * toggle blocks its URL. Once injected, the widget is given a view id and started. Its script
 * reports back through the JavaScript bridge class, whose JSON is parsed in onCartDetected. Every
 * parsed cart produces an analytics event, but the listener hears about a cart only when isNewCart
 * finds it changed for that view or the cache window has passed.
 */
package com.quatalor.browsersdk.model;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.browsersdk.BrowserSDKLogger;
import com.quatalor.browsersdk.FeatureToggleManager;
import com.quatalor.browsersdk.FeatureToggleManagerImp;
import com.quatalor.browsersdk.analytics.FillrAnalyticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillrCartInformationExtraction {

    private FillrAnalyticsManager mFillrAnalyticsManager;
    private FillrCartInformationExtractionListener mCartInformationExtractionListener;

    private final String LOGTAG = "FillrSDK";

    /**
     * Required non-null by the constructor; onPageFinished points its listener at this instance
     * before each injection.
     */
    private final FillrWidget mCartScraperWidget;
    private boolean enabled;
    private final FillrWebViewMapper mWebViewMapper;
    /**
     * Most recent cart reported to the listener, keyed by view id, so repeated reports from one
     * web view can be suppressed while reports from other views are tracked apart.
     */
    private HashMap<String, FillrCartInformation> lastDetectedCart = new HashMap<>();
    public static final String jniName = "fillrCartInformationExtractionJNI";
    /**
     * Width of the duplicate-suppression window, in the same units as the page's "timestamp"
     * field.
     */
    public static final int CACHE_TIMEOUT = 2000;


    /**
     * Rejects null collaborators up front, then runs init so that an instance that is already
     * enabled starts its download.
     */
    public FillrCartInformationExtraction(FillrAnalyticsManager fillrAnalyticsManager, FillrWidget widget, FillrWebViewMapper webViewMapper) {
        if (webViewMapper == null) {
            throw new IllegalArgumentException("webViewMapper cannot be null");
        }

        if (fillrAnalyticsManager == null) {
            throw new IllegalArgumentException("fillrAnalyticsManager cannot be null");
        }

        if (widget == null) {
            throw new IllegalArgumentException("widget cannot be null");
        }

        this.mFillrAnalyticsManager = fillrAnalyticsManager;
        this.mCartScraperWidget = widget;
        this.mWebViewMapper = webViewMapper;

        init();
    }

    /**
     * Starts the widget download only while extraction is enabled, so the download is deferred
     * until setEnabled(true).
     */
    private void init() {
        if (cartInformationExtractionEnabled()) {
            if (mCartScraperWidget != null) {
                mCartScraperWidget.download();
            }
        }
    }

    /**
     * Every early return here means the page is left without the cart scraper script.
     */
    public void onPageFinished(final Context context, final FillrWebView webView) {
        if (!cartInformationExtractionEnabled()) {
            return;
        }
        if (mCartScraperWidget == null || isCartScraperDisabledByFeatureToggle(webView)) {
            return;
        }

        // The listener is replaced on each page finish; only the injected callback acts, and the
        // download callbacks are deliberately empty.
        mCartScraperWidget.setWidgetListener(new FillrWidget.FillrWidgetListener() {

            @Override
            public void onWidgetDownloaded(String widgetJS) {

            }

            @Override
            public void onWidgetInjected(FillrWebView webView) {

                // The mapper's reference becomes the view id that the script echoes back as
                // "view_id", which onCartDetected maps back to this web view.
                String webViewReference = mWebViewMapper.getWebviewReference(webView);
                webView.setViewId(webViewReference);

                // Product-level extraction is switched off in the script before it starts, leaving
                // only cart-level data in its reports.
                if (getFeatureToggleManager().isCartProductExtractionDisabled()) {
                    webView.loadJavascript("FillrCartInformationExtractionInterface.setCartProductExtraction(" + false + ")");
                }
                // The view id has to be set before start() runs, or reports produced by the scrape
                // would not carry the id needed to route them.
                webView.loadJavascript("FillrCartInformationExtractionInterface.setViewId(new String('" +
                        webViewReference + "'))");
                //scrape
                webView.loadJavascript("FillrCartInformationExtractionInterface.start()");
                BrowserSDKLogger.Companion.d("onCartDetected", "start widget extraction "+webView.getUrl());
            }

            @Override
            public void onWidgetDownloadFailed(FillrWidget.WidgetType widgetType) {

            }
        });
        mCartScraperWidget.inject(webView);
        BrowserSDKLogger.Companion.d("onCartDetected", "on pagefinished called");
    }

    /**
     * Each call runs init again, so calling with true a second time starts another download.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        init();
    }

    public boolean cartInformationExtractionEnabled() {
        return enabled;
    }

    /**
     * Returns true, meaning skip, when there is no web view or toggle manager, when the URL is not
     * enabled, or when either cart-extraction disable check matches the URL; false only if all
     * four checks pass.
     */
    public boolean isCartScraperDisabledByFeatureToggle(FillrWebView webView) {
        if (webView == null || getFeatureToggleManager() == null) { //early exit
            return true;
        }
        if (!getFeatureToggleManager().isUrlEnabled(webView.getUrlString())) {
            return true;
        }
        if (getFeatureToggleManager().isCartInformationExtractionDisabled(webView.getUrlString())) {
            return true;
        }
        if (getFeatureToggleManager().isCartInformationExtractionDisabledForDevKeyUrl(webView.getUrlString())) {
            return true;
        }
        return false;
    }

    private FeatureToggleManager getFeatureToggleManager() {
        return FeatureToggleManagerImp.getInstance();
    }


    public void setListener(FillrCartInformationExtractionListener listener) {
        this.mCartInformationExtractionListener = listener;
    }

    public class FillrCartInformationExtractionJNI {

        /**
         * Malformed JSON is logged and dropped, so a bad report never reaches analytics or the
         * listener.
         */
        @JavascriptInterface
        public void cartDetected(String jsonObjectString) {
            try {
                JSONObject jsonObject = new JSONObject(jsonObjectString);
                onCartDetected(jsonObject);
            } catch (JSONException e) {
                BrowserSDKLogger.Companion.e("Could not parse cart information from JNI");

            }
        }
    }

    /**
     * Parses one report, sends an analytics event for it, then notifies the listener if the cart
     * is new for its view; returns false only for a null object.
     */
    boolean onCartDetected(JSONObject jsonObject) throws JSONException {

        if (jsonObject == null) {
            return false;
        }

        String pageUrl = jsonObject.optString("page_url", "");
        String version = jsonObject.optString("version", "");
        String currency = jsonObject.optString("currency", "");
        // A missing timestamp becomes -1; if two reports both lack it, their difference is 0, so
        // only a change of content marks a cart as new.
        long timestamp = jsonObject.optLong("timestamp", -1);
        Integer total = null;
        Integer totalCartQty = null;

        // Totals stay null when their key is absent, but a present value that is not a number
        // becomes -1 rather than null.
        if (jsonObject.has("cart_total")) {
            total = jsonObject.optInt("cart_total", -1);
        }
        if (jsonObject.has("cart_total_qty")) {
            totalCartQty = jsonObject.optInt("cart_total_qty", -1);
        }

        ArrayList<FillrCartProduct> products = new ArrayList<>();

        // Array entries that are not objects are skipped, so the product count can be lower than
        // the array length.
        if (jsonObject.has("product_list")) {
            JSONArray productList = jsonObject.optJSONArray("product_list");
            if (productList != null) {

                for (int i = 0; i < productList.length(); i++) {
                    JSONObject productObject = productList.optJSONObject(i);

                    if (productObject != null) {

                        // Missing text fields come back as null, not as empty strings.
                        String name = productObject.optString("name", null);
                        String url = productObject.optString("url", null);
                        String imageUrl = productObject.optString("image_url", null);
                        Integer quantity = null;
                        Integer itemPrice = null;
                        Integer lineTotal = null;

                        // Numeric fields that are negative or unparsable collapse to null, e.g.
                        // item_price -5 or "abc" gives optInt -1 and leaves itemPrice null.
                        int itemPriceInt = -1;
                        if (productObject.has("item_price")) {
                            itemPriceInt = productObject.optInt("item_price", -1);
                            if (itemPriceInt >= 0) {
                                itemPrice = itemPriceInt;
                            }
                        }

                        int lineTotalInt = -1;
                        if (productObject.has("line_total")) {
                            lineTotalInt = productObject.optInt("line_total", -1);
                            if (lineTotalInt >= 0) {
                                lineTotal = lineTotalInt;
                            }
                        }

                        int quantityInt = -1;
                        if (productObject.has("quantity")) {
                            quantityInt = productObject.optInt("quantity", -1);
                            if (quantityInt >= 0) {
                                quantity = quantityInt;
                            }
                        }


                        FillrCartProduct fillrCartProduct = new FillrCartProduct(name, url, imageUrl, itemPrice, lineTotal, quantity);
                        products.add(fillrCartProduct);
                    }

                }
            }
        }

        final FillrCartInformation fillrCartInformation = new FillrCartInformation(pageUrl,
                total, currency, products, version, totalCartQty, timestamp);
        fillrCartInformation.json = jsonObject.toString();
        // The event is sent for every parsed report, including duplicates that the listener never
        // sees.
        sendAnalyticsEvent(fillrCartInformation, jsonObject);
        if (mCartInformationExtractionListener != null) {
            // With no "view_id" key this yields an empty string, so all such reports share one
            // cache entry.
            String viewId = jsonObject.optString("view_id");
            if (isNewCart(fillrCartInformation, viewId)) {
                FillrWebView fillrWebView = mWebViewMapper.getWebViewForId(viewId);
                mCartInformationExtractionListener.onCartDetected(fillrWebView.getWebView(), fillrCartInformation);
            }
        }
        return true;
    }

    /**
     * Returns true for the first cart seen for a view, and afterwards when the content differs or
     * more than CACHE_TIMEOUT has passed. Example: a cart stored at 10000 and an equal one at
     * 11500 gives a gap of 1500, not new and not stored; an equal one at 12500 gives 2500 > 2000,
     * new and stored. The window is measured from the last reported cart, not the last one
     * received.
     */
    private boolean isNewCart(FillrCartInformation cart, String viewId) {
        boolean returnValue = true;
        if (lastDetectedCart == null || cart == null) {
            return false;
        }
        FillrCartInformation lastCart = lastDetectedCart.get(viewId);
        if (lastCart == null) {
            lastDetectedCart.put(viewId, cart);
        } else {
            final boolean cacheTimeoutExpired = (cart.currentTimestamp - lastCart.currentTimestamp) > CACHE_TIMEOUT;
            // Equality ignores timestamps, so the time check is the only way an unchanged cart is
            // reported again.
            returnValue = !lastCart.equals(cart) || cacheTimeoutExpired;
            if (returnValue) {
                lastDetectedCart.put(viewId, cart);
            }
        }
        return returnValue;
    }

    /**
     * Inner class, so each instance is tied to its enclosing extraction object.
     */
    public class FillrCartInformation {
        public final String pageUrl;
        public final Integer total;
        public final String currency;
        public final ArrayList<FillrCartProduct> products;
        public final String version;
        /**
         * Holds the raw report JSON; left out of equals and hashCode.
         */
        public String json;
        public final Integer cart_total_qty;
        public final long currentTimestamp;

        public FillrCartInformation(String pageUrl, Integer total, String currency, ArrayList<FillrCartProduct> products, String version, Integer cart_total_qty, long timestamp) {
            this.pageUrl = pageUrl;
            this.total = total;
            this.currency = currency;
            this.products = products;
            this.version = version;
            this.cart_total_qty = cart_total_qty;
            this.currentTimestamp = timestamp;

        }

        /**
         * Compares content only, leaving out currentTimestamp and json; the product lists are
         * compared in order, so the same items in a different order count as a different cart.
         */
        @Override
        public boolean equals(Object o) {

            if (this == o) return true;

            if (!(o instanceof FillrCartInformation)) {
                return false;
            }
            FillrCartInformation that = (FillrCartInformation) o;
            return Objects.equals(this.total, that.total) &&
                    Objects.equals(this.currency, that.currency) &&
                    Objects.equals(this.products, that.products) &&
                    Objects.equals(this.pageUrl, that.pageUrl) &&
                    Objects.equals(this.version, that.version) &&
                    Objects.equals(this.cart_total_qty, that.cart_total_qty);
        }

        @Override
        public int hashCode() {
            return Objects.hash(total, currency, products, pageUrl, version, cart_total_qty);
        }


    }

    /**
     * Value object for one cart line; null numeric fields mean the value was absent, negative or
     * not a number.
     */
    public static class FillrCartProduct {
        public final String name;
        public final String url;
        public final String imageUrl;
        public final Integer itemPrice;
        public final Integer lineTotal;
        public final Integer quantity;

        public FillrCartProduct(String name, String url, String imageUrl, Integer itemPrice, Integer lineTotal, Integer quantity) {
            this.name = name;
            this.url = url;
            this.imageUrl = imageUrl;
            this.itemPrice = itemPrice;
            this.lineTotal = lineTotal;
            this.quantity = quantity;
        }

        /**
         * All six fields take part, so a change in any one, such as quantity, makes the cart new.
         */
        @Override
        public boolean equals(Object o) {

            if (this == o) return true;

            if (!(o instanceof FillrCartProduct)) {
                return false;
            }
            FillrCartProduct product = (FillrCartProduct) o;
            return Objects.equals(this.name, product.name) &&
                    Objects.equals(this.url, product.url) &&
                    Objects.equals(this.imageUrl, product.imageUrl) &&
                    Objects.equals(this.itemPrice, product.itemPrice) &&
                    Objects.equals(this.lineTotal, product.lineTotal) &&
                    Objects.equals(this.quantity, product.quantity);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, url, imageUrl, itemPrice, lineTotal, quantity);
        }
    }

    /**
     * Href and value fall back to empty strings when the page URL or total is null; the full
     * report JSON goes in as extra info.
     */
    private void sendAnalyticsEvent(FillrCartInformation cartInformation, JSONObject jsonObject) {
        if (mFillrAnalyticsManager == null) {
            BrowserSDKLogger.Companion.e("Could not send cart extraction event");
            return;
        }

        AnalyticsEvent analyticsEvent = mFillrAnalyticsManager.createEvent();

        analyticsEvent.setType("cart_information_extraction");
        analyticsEvent.setCategory("Cart Information Extraction");
        analyticsEvent.setAction("Cart Detected");

        analyticsEvent.setHref(cartInformation.pageUrl != null ?
                cartInformation.pageUrl : "");

        analyticsEvent.setValue(cartInformation.total != null ?
                cartInformation.total.toString() : "");
        analyticsEvent.setExtraInfo(jsonObject != null ?
                jsonObject.toString() : "");

        mFillrAnalyticsManager.sendEvent(analyticsEvent);
    }

    /**
     * Callers receive the underlying view that the mapper looked up from the report's view id.
     */
    public interface FillrCartInformationExtractionListener {

        /**
         * Cart information found for a checkout page
         *
         * @param webView             The webview being scraped for cart information
         * @param fillrCartInformation Extracted information about products in the cart, only called when new information is detected
         */
        void onCartDetected(Object webView, FillrCartInformation fillrCartInformation);

    }
}
