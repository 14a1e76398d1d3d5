package com.quatalor.browsersdk.model;

/**
 * Names the host browser (app) the SDK is embedded in.
 */
public class FillrBrowserProperties {

    private final String browserName;
    private final String browserShortName;

    public FillrBrowserProperties(String browserName, String browserShortName) {
        this.browserName = browserName;
        this.browserShortName = browserShortName;
    }
}
