/* Stand-in for Google Tap and Pay (not served): a plain device wallet kept on this device, only the members the app calls. */
package com.google.android.gms.tapandpay;

/** Status codes of the ApiException a failed wallet task carries. */
public final class TapAndPayStatusCodes {
    public static final int TAP_AND_PAY_NO_ACTIVE_WALLET = 15101;
    public static final int TAP_AND_PAY_TOKEN_NOT_FOUND = 15102;

    private TapAndPayStatusCodes() {}
}
