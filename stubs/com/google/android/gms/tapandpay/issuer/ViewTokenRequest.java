/* Stand-in for Google Tap and Pay (not served): a plain device wallet kept on this device, only the members the app calls. */
package com.google.android.gms.tapandpay.issuer;

/** Names the token whose wallet screen is to be opened. */
public final class ViewTokenRequest {
    private int tokenServiceProvider;
    private String issuerTokenId;

    private ViewTokenRequest() {}

    public int getTokenServiceProvider() { return tokenServiceProvider; }
    public String getIssuerTokenId() { return issuerTokenId; }

    public static final class Builder {
        private final ViewTokenRequest request = new ViewTokenRequest();

        public Builder setTokenServiceProvider(int tsp) { request.tokenServiceProvider = tsp; return this; }
        public Builder setIssuerTokenId(String issuerTokenId) { request.issuerTokenId = issuerTokenId; return this; }

        public ViewTokenRequest build() {
            return request;
        }
    }
}
