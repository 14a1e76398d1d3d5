/* Stand-in for Google Tap and Pay (not served): a plain device wallet kept on this device, only the members the app calls. */
package com.google.android.gms.tapandpay;

import android.content.Context;

public final class TapAndPay {
    public static final int TOKEN_PROVIDER_MASTERCARD = 1;
    public static final int TOKEN_PROVIDER_VISA = 2;
    public static final int CARD_NETWORK_MASTERCARD = 1;
    public static final int CARD_NETWORK_VISA = 2;

    private TapAndPay() {}

    public static TapAndPayClient getClient(Context context) {
        return new TapAndPayClient(context);
    }
}
