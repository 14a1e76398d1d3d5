package com.quatalor.browsersdk.model;

import org.json.JSONObject;

/**
 * Page events the autofill widget reports, each with the key its extra data must hold (none for
 * a load).
 */
public enum FillrWidgetPageEvent {
    LOAD("load", null),
    CLICK("click", "selector");

    private final String name;
    private final String requiredExtra;

    FillrWidgetPageEvent(String name, String requiredExtra) {
        this.name = name;
        this.requiredExtra = requiredExtra;
    }

    public String getName() {
        return name;
    }

    public static FillrWidgetPageEvent eventForName(String name) {
        for (FillrWidgetPageEvent event : values()) {
            if (event.name.equalsIgnoreCase(name)) {
                return event;
            }
        }
        return null;
    }

    public boolean isValidWithJson(JSONObject extra) {
        return requiredExtra == null || (extra != null && extra.has(requiredExtra));
    }
}
