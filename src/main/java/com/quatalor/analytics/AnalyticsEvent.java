/*
 * Builds the event part of an analytics request: each setter writes one key into a private
 * JSONObject, and toJson hands that same object to the sending service. Setting a key twice keeps
 * the last value, and a null value removes the key, so a null extra info is left out.
 */
package com.quatalor.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event. Each setter fills one field of the JSON that FillrAnalyticsService sends;
 * fields never set are left out.
 */
public class AnalyticsEvent {

    private final JSONObject fields = new JSONObject();

    public void setType(String type) {
        put("type", type);
    }

    public void setScreen(String screen) {
        put("screen", screen);
    }

    public void setCategory(String category) {
        put("category", category);
    }

    public void setAction(String action) {
        put("action", action);
    }

    public void setLabel(String label) {
        put("label", label);
    }

    public void setValue(String value) {
        put("value", value);
    }

    public void setHref(String href) {
        put("href", href);
    }

    public void setDomain(String domain) {
        put("domain", domain);
    }

    public void setExtraInfo(String extraInfo) {
        put("extra_info", extraInfo);
    }

    public void setProfileCompleteness(int profileCompleteness) {
        put("profile_completeness", profileCompleteness);
    }

    public void setFormsFilled(int formsFilled) {
        put("forms_filled", formsFilled);
    }

    public void setEmbeddedSdkVersion(String version) {
        put("sdk_version", version);
    }

    /**
     * Returns the live object, not a copy, so setters called after toJson still change it.
     */
    JSONObject toJson() {
        return fields;
    }

    /**
     * Wraps the checked JSONException in an unchecked IllegalArgumentException so the setters need
     * no throws clause.
     */
    private void put(String key, Object value) {
        try {
            fields.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
