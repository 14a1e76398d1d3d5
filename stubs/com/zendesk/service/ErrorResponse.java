/* Stand-in for the help-desk SDK (not served; its server can't be had): only the members the app calls. */
package com.zendesk.service;

public class ErrorResponse {
    private final String reason;
    private final String responseBody;

    public ErrorResponse(String reason, String responseBody) {
        this.reason = reason;
        this.responseBody = responseBody;
    }

    public String getReason() {
        return reason;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
