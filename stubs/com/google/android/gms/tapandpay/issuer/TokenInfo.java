/* Stand-in for Google Tap and Pay (not served): a plain device wallet kept on this device, only the members the app calls. */
package com.google.android.gms.tapandpay.issuer;

/** A token the wallet holds, as listTokens reports it. */
public final class TokenInfo {
    private final String issuerTokenId;
    private final int tokenState;

    public TokenInfo(String issuerTokenId, int tokenState) {
        this.issuerTokenId = issuerTokenId;
        this.tokenState = tokenState;
    }

    public String getIssuerTokenId() { return issuerTokenId; }
    public int getTokenState() { return tokenState; }
}
