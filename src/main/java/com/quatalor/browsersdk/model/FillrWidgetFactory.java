/*
 * Builds each widget from new parameters holding its type, host credentials and fallback choice.
 */
package com.quatalor.browsersdk.model;

public class FillrWidgetFactory {

    public FillrWidget getWidget(FillrWidget.WidgetType type, FillrWidgetAuth auth, boolean localAssetFallback) {
        return new FillrWidget(new FillrWidgetParams(type, auth, localAssetFallback));
    }
}
