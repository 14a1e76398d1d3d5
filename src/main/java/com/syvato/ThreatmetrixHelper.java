package com.syvato;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Registered by AfterpayPackage under its own name; it exposes no methods to JS.
 */
public class ThreatmetrixHelper extends ReactContextBaseJavaModule {

    public ThreatmetrixHelper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ThreatmetrixHelper";
    }
}
