/*
 * Creates the three widgets for a configuration, starts their loads straight away, and merges
 * their scripts into one injectable JavaScript payload. widgetMap maps each WidgetType to a
 * widget, and LEGACY_MOBILE points to the same object as MOBILE. buildPayload sorts the requested
 * types, joins their scripts, replaces the settings placeholders, and wraps the result in a
 * function that stores a daily token on window. FillrWidget.loadJSIntoWebView calls it through
 * Fillr's manager. The token key and value both come from the current day number and the
 * configured keys.
 */
package com.quatalor.browsersdk.model;

import com.quatalor.browsersdk.BrowserSDKLogger;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.FillrConfig;
import com.google.android.gms.common.util.Hex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FillrWidgetManager {

    private static final String ALGO_MD5 = "MD5";

    private static final String FILLR_HOME_WIDGET_PARAM = "$$fillrHome";
    private static final String REFILL_PROMPT_WIDGET_PARAM = "$$refillPromptDisabled";
    private static final String CAPTURE_VALUES_WIDGET_PARAM = "$$captureValuesDisabled";
    private static final long MILLIS_PER_DAY = 1000L * 60L * 60L * 24L;

    private final String devKey;
    private final String secretKey;
    /**
     * Four keys map to three widgets, because the two mobile keys share one instance.
     */
    private final Map<FillrWidget.WidgetType, FillrWidget> widgetMap;

    private final FillrWidgetAuth auth; // full auth object
    private final FillrWidget autofillWidget,
            cartScraperWidget,
            abandonmentWidget;

    private FillrWidgetManager() {
        throw new IllegalArgumentException(
                "FillrWidgetManager must be initialized with a valid configuration!");
    }

    public FillrWidgetManager(FillrConfig config, FillrWidgetAuth auth) {
        if (config == null || auth == null) {
            throw new IllegalArgumentException("Both config and auth cannot be null!");
        }

        this.devKey = config.getDevKey();
        this.secretKey = config.getSecretKey();
        this.auth = auth;

        FillrWidgetFactory widgetFactory = new FillrWidgetFactory();

        autofillWidget = widgetFactory.getWidget(FillrWidget.WidgetType.MOBILE, auth, true);
        cartScraperWidget = widgetFactory.getWidget(FillrWidget.WidgetType.CART_SCRAPER, auth, true);
        abandonmentWidget = widgetFactory.getWidget(FillrWidget.WidgetType.ABANDONMENT_TRACKING, auth, true);

        widgetMap = new HashMap<>();

        widgetMap.put(FillrWidget.WidgetType.MOBILE, autofillWidget);
        widgetMap.put(FillrWidget.WidgetType.LEGACY_MOBILE, autofillWidget); // make legacy alias
        widgetMap.put(FillrWidget.WidgetType.CART_SCRAPER, cartScraperWidget);
        widgetMap.put(FillrWidget.WidgetType.ABANDONMENT_TRACKING, abandonmentWidget);

        // Started last, once the map is complete; the new widgets hold no script yet, so each one
        // takes the remote or local path.
        downloadWidgets();
    }

    /**
     * Returns the auto-fill widget.
     */
    public FillrWidget getAutofillWidget() {
        return autofillWidget;
    }

    /**
     * Returns the cart scraper widget.
     */
    public FillrWidget getCartScraperWidget() {
        return cartScraperWidget;
    }

    /**
     * Returns the abandonment widget.
     */
    public FillrWidget getAbandonmentWidget() {
        return abandonmentWidget;
    }

    /**
     * Bundle a payload based on one or more registered JS assets, wrapped together
     * with the daily auth token so it can be loaded directly into a web view.
     */
    public String buildPayload(FillrWidget.WidgetType... widgetTypes) {
        final String newLine = "\n";

        // sort to get correct execution order; the MOBILE module *must* be
        // appended first, followed by additional modules
        List<FillrWidget.WidgetType> payloadAssets = Arrays.asList(widgetTypes);
        // Moves the mobile types ahead of the others, so (CART_SCRAPER, MOBILE) becomes (MOBILE,
        // CART_SCRAPER); Arrays.asList is backed by the varargs array, so the caller's array is
        // reordered as well.
        Collections.sort(payloadAssets, new Comparator<FillrWidget.WidgetType>() {
            @Override
            public int compare(FillrWidget.WidgetType o1, FillrWidget.WidgetType o2) {
                if (o1 == FillrWidget.WidgetType.MOBILE ||
                        o1 == FillrWidget.WidgetType.LEGACY_MOBILE) {
                    return -1;
                } else if (o2 == FillrWidget.WidgetType.MOBILE ||
                        o2 == FillrWidget.WidgetType.LEGACY_MOBILE) {
                    return 1;
                }

                // the order of remaining modules can be any
                return 0;
            }

        });

        String payloadString = "";

        for (FillrWidget.WidgetType widgetType : payloadAssets) {
            try {
                FillrWidget widget = widgetMap.get(widgetType);

                // Skips types that are not in the map and scripts already added, so passing MOBILE
                // and LEGACY_MOBILE together adds the shared script once. A widget whose script is
                // still null makes contains throw, and the catch below logs it and moves on.
                if (widget == null || payloadString.contains(widget.getWidgetJavaScript())) {
                    BrowserSDKLogger.Companion.w(String.format("Unknown or duplicate JS asset requested in payload," +
                            " type=%s", widgetType.name()));
                    continue;
                }

                // track precedence; payloads with MOBILE types will show up first
                payloadString += (newLine + widget.getWidgetJavaScript());
            } catch (Exception e) {
                BrowserSDKLogger.Companion.w(String.format("Unexpected exception when bundling JS asset" +
                        " with type=%s; err=%s", widgetType.name(), e.getMessage()));
                e.printStackTrace();
            }
        }

        // Every script is prefixed with a newline, so trimming removes the leading one before
        // wrapping.
        payloadString = wrapJsModule(payloadString.trim());

        return payloadString;
    }

    /**
     * Queries the widget manager on the presence of a widget with a given
     * {@code WidgetType}.
     *
     * @param widgetType
     * @return true if the widget of that type has its JS loaded; false otherwise.
     */
    public boolean isWidgetAvailable(FillrWidget.WidgetType widgetType) {
        // Both mobile keys report the same state; null or unknown types report false.
        if (widgetType != null && widgetMap.containsKey(widgetType)) {
            return widgetMap.get(widgetType).widgetAvailable();
        }

        return false;
    }

    /**
     * Queries the widget manager to determine the presence of all registered
     * widgets.
     *
     * @return true if all registered widgets are in place; false otherwise (i.e.,
     * if only one of the assets is missing, then this method would return {@code false}).
     */
    public boolean widgetsAvailable() {
        // Walks every enum constant, so LEGACY_MOBILE is checked too, though it shares the MOBILE
        // widget.
        for (FillrWidget.WidgetType widgetType : FillrWidget.WidgetType.values()) {
            FillrWidget widget = widgetMap.get(widgetType);
            if (widget == null || !widget.widgetAvailable()) {
                return false;
            }
        }

        return true;
    }

    private void downloadWidgets() {
        final FillrWidget[] widgetAssets = new FillrWidget[]{
                autofillWidget,
                cartScraperWidget,
                abandonmentWidget
        };

        for (FillrWidget widget : widgetAssets) {
            widget.download();
        }
    }

    private String md5Hash(String text) throws java.security.NoSuchAlgorithmException {
        // getBytes uses the platform default charset, and the digest is returned as lowercase hex.
        byte[] digest = MessageDigest.getInstance(ALGO_MD5).digest(text.getBytes());
        return Hex.bytesToStringLowercase(digest);
    }

    /**
     * Token value rotates daily
     *
     * @throws NoSuchAlgorithmException
     */
    private String authTokenValue() throws NoSuchAlgorithmException {
        // The salt is a middle slice of the secret whose length cycles from 1 to 30 with the day,
        // capped at half the secret's length. For a 20-character secret and day 19000: 19000 % 30
        // = 10, length 1+10 = 11 capped to 10, offset (20-10)/2 = 5, so the salt is characters 5
        // to 14 and the hash input is devKey + salt + "19000".
        final int saltLength = secretKey.length() / 2;
        final long time = new Date().getTime();
        final long timeInDays = (time / MILLIS_PER_DAY);
        final int variableLength = 1 + ((int)(timeInDays % 30));
        final int finalSaltLength = (variableLength > saltLength ? saltLength : variableLength);
        final int offset = (secretKey.length() - finalSaltLength) / 2;
        final String internalSalt = secretKey.substring(offset,offset+finalSaltLength);
        return md5Hash(devKey + internalSalt + timeInDays);
    }

    /**
     * Values are inverted flags, so a placeholder ending in Disabled gets "true" when its setting
     * is off; with no host instance the map is empty and the placeholders stay in the text.
     */
    private Map<String, String> widgetParamsFromSettings() {
        Map<String, String> paramsMap = new HashMap<>();

        final Fillr host = Fillr.getInstance();

        if (host != null) {
            paramsMap.put(REFILL_PROMPT_WIDGET_PARAM,Boolean.toString(!host.isRefillPromptEnabled()));
            paramsMap.put(CAPTURE_VALUES_WIDGET_PARAM,Boolean.toString(!host.isCaptureValueEnabled()));
            paramsMap.put(FILLR_HOME_WIDGET_PARAM,"https://api.autofill.example");
        }
        return paramsMap;
    }

    private String replaceWidgetParams(String payloadRaw, Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Replaces every occurrence of each placeholder as plain text, taking the keys in
            // HashMap iteration order.
            payloadRaw = payloadRaw.replace(entry.getKey(), entry.getValue());
        }

        return payloadRaw;
    }

    /**
     * Token key changes every day
     */
    private String authTokenKey() {
        // Whole days since the epoch, the same day number authTokenValue uses, though each method
        // reads the clock separately.
        return Long.toString(new Date().getTime() / MILLIS_PER_DAY);
    }

    private String wrapJsModule(String payloadRaw) {
        try {

            payloadRaw = payloadRaw != null ? payloadRaw : "";
            payloadRaw = payloadRaw.trim();
            payloadRaw = replaceWidgetParams(payloadRaw, widgetParamsFromSettings());
            // The wrapper sets window["F" + day] to the token before the widget scripts run, so
            // they can read it; if hashing throws, this step is skipped and the unwrapped text,
            // with placeholders already replaced, is returned.
            payloadRaw = "(function(arg1, arg2){\nwindow[arg1] = arg2;\n" + payloadRaw +"\n" + "}('" +
                    "F"+authTokenKey() +
                    "', '" +
                    authTokenValue() +
                    "'));";

        } catch (NoSuchAlgorithmException e) {
            BrowserSDKLogger.Companion.w(String.format("Unable to wrap JS module, err=%s", e.getMessage()));
        }

        return payloadRaw;
    }
}
