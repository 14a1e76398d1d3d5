package com.quatalor.browsersdk;

public class FillrAuthenticationStore {

    /**
     * Where widgets come from: the widget host, or the app (last downloaded or bundled).
     */
    public enum WidgetSource {
        REMOTE,
        LOCAL
    }
}
