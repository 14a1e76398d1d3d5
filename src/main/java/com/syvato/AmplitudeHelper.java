/*
 * Bridges JavaScript analytics calls to the shared Amplitude singleton. init configures it with an
 * API key, and the logging and user-property methods forward to that same instance. Map arguments
 * are converted to JSONObject by JsonUtils, and a conversion failure silently drops that call.
 */
package com.syvato;

import android.app.Application;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AmplitudeHelper extends ReactContextBaseJavaModule {
    /**
     * Passed to enableForegroundTracking in init.
     */
    private Application mApplication = null;

    public AmplitudeHelper(ReactApplicationContext reactContext, Application application) {
        super(reactContext);

        mApplication = application;
    }

    @Override
    public String getName() {
        return "AmplitudeHelper";
    }

    @ReactMethod
    public void init(String apiKey) {
        // Initialises with the app context and API key, turns on foreground tracking through the
        // Application, and uses the advertising id as the device id; getDeviceId reports the id
        // chosen here.
        Amplitude.getInstance()
            .initialize(getReactApplicationContext(), apiKey)
            .enableForegroundTracking(mApplication)
            .useAdvertisingIdForDeviceId();
    }

    @ReactMethod
    public void logEvent(String eventType) {
        Amplitude.getInstance().logEvent(eventType);
    }

    @ReactMethod
    public void setUserId(String customerId) {
        Amplitude.getInstance().setUserId(customerId);
    }

    @ReactMethod
    public void setUserProperties(ReadableMap readableMap) {
        try {
            // If conversion throws JSONException, the exception is swallowed and no properties are
            // set; the same holds in the two event methods below.
            JSONObject properties = JsonUtils.convertReadableToJsonObject(readableMap);
            Amplitude.getInstance().setUserProperties(properties);
        } catch (JSONException e) {
        }
    }

    @ReactMethod
    public void addToUserProperty(String propertyName, int value) {
        // Identify.add increments the named numeric property by value, e.g. adding 1 to a stored 4
        // gives 5.
        Identify identify = new Identify().add(propertyName, value);
        Amplitude.getInstance().identify(identify);
    }

    @ReactMethod
    public void setUserPropertyOnce(String propertyName, String value) {
        // setOnce sets the property only if it has no value yet, so later calls leave the first
        // value in place.
        Identify identify = new Identify().setOnce(propertyName, value);
        Amplitude.getInstance().identify(identify);
    }

    @ReactMethod
    public void getDeviceId(Promise promise) {
        promise.resolve(Amplitude.getInstance().getDeviceId());
    }

    @ReactMethod
    public void logEventWithProps(String eventType, ReadableMap readableMap) {
        try {
            JSONObject properties = JsonUtils.convertReadableToJsonObject(readableMap);
            Amplitude.getInstance().logEvent(eventType, properties);
        } catch (JSONException e) {
        }
    }

    @ReactMethod
    public void logEventWithTimestamp(String eventType, double eventTime, ReadableMap readableMap) {
        try {
            JSONObject properties = JsonUtils.convertReadableToJsonObject(readableMap);
            // The JavaScript number is truncated to a long timestamp. User properties are sent as
            // an empty object, and the final false keeps the event inside the session.
            Amplitude.getInstance().logEvent(eventType, properties, new JSONObject(), (long) eventTime, false);
        } catch (JSONException e) {
        }
    }
}
