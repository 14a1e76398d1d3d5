package com.quatalor.browsersdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the page event sent to the mapping service: the page URL, the event's name and its
 * extra data.
 */
public class FillrPageEventPayloadBuilder {

    private final String url;
    private final FillrWidgetPageEvent event;
    private JSONObject extraInfo;

    private FillrPageEventPayloadBuilder(String url, FillrWidgetPageEvent event) {
        this.url = url;
        this.event = event;
    }

    public static FillrPageEventPayloadBuilder create(String url, FillrWidgetPageEvent event) {
        return new FillrPageEventPayloadBuilder(url, event);
    }

    public void setExtraInfo(JSONObject extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Null when the payload can't be built.
     */
    public JSONObject buildJson() {
        try {
            return new JSONObject().put("url", url).put("event", event.getName()).putOpt("extra", extraInfo);
        } catch (JSONException e) {
            return null;
        }
    }
}
