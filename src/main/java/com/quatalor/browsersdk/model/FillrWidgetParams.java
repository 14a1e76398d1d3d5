package com.quatalor.browsersdk.model;

import com.quatalor.browsersdk.Fillr;

/**
 * Where a widget of one type is found: its file on the widget host (the API host) and in the app's
 * assets, whether the host wants the credentials, and whether a failed download may fall back to
 * the app's copy.
 */
public class FillrWidgetParams {

    private final FillrWidget.WidgetType type;
    private final FillrWidgetAuth widgetAuth;
    private final boolean localAssetFallback;

    public FillrWidgetParams(FillrWidget.WidgetType type, FillrWidgetAuth widgetAuth, boolean localAssetFallback) {
        this.type = type;
        this.widgetAuth = widgetAuth;
        this.localAssetFallback = localAssetFallback;
    }

    public FillrWidget.WidgetType getType() {
        return type;
    }

    public FillrWidgetAuth getWidgetAuth() {
        return widgetAuth;
    }

    public boolean isUseAuth() {
        return type.reqAuth;
    }

    public boolean isLocalAssetFallback() {
        return localAssetFallback;
    }

    public String getLocalAssetName() {
        switch (type) {
            case CART_SCRAPER:
                return "fillr_cart_scraper_widget.js";
            case ABANDONMENT_TRACKING:
                return "fillr_abandonment_widget.js";
            default:
                return "fillr_autofill_widget.js";
        }
    }

    public String getRemoteAssetUrl() {
        return Fillr.apiHost() + "/widgets/android/" + getLocalAssetName();
    }
}
