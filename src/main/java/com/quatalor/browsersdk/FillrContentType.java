package com.quatalor.browsersdk;

/**
 * Content types the SDK reads from responses.
 */
public enum FillrContentType {
    /**
     * A page event reported by the widget, a JSON object.
     */
    EVENT_CONTENT("application/x-fillr-event+json");

    private final String mime;

    FillrContentType(String mime) {
        this.mime = mime;
    }

    public String getMime() {
        return mime;
    }
}
