/*
 * Sends PIN-screen analytics for five codes (0 to 4). Each builds an event with the SDK version
 * and sends it through the analytics builder using the base-class context. The authentication
 * store is read only by pinScreenAuth, which reports whether a PIN is set, never its value.
 * Unknown codes are logged as errors and not sent, and the values argument is ignored throughout.
 */
package com.quatalor.core.analytics.sdk;

import android.content.Context;
import android.util.Log;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

import net.nordedex.preferences.AuthenticationStore_;

public class FillrPinScreenAnalytics extends FillrScreenBaseAnalytics {
    /**
     * Screen name shared by the pin-entry-view and both pin-entry events.
     */
    private static final String SDK_SIGN_UP_SCREEN = "SDK-SignUp Pin Screen";
    private static final String ACTIVITY_DEFAULT = "PIN_ACTIVITY_DEFAULT";

    /**
     * Subclass distinct values
     */
    public static final int pinScreenInit = 0;
    public static final int pinScreenAuth = 1;
    public static final int pinScreenInitSDK = 2;
    public static final int create1stPin = 3;
    public static final int createConfirmPin = 4;

    /**
     * May be null, either by default or if the constructor is given null; pinScreenAuth treats
     * that as no PIN.
     */
    AuthenticationStore_ mAuthStore = null;

    public FillrPinScreenAnalytics(Context context, AuthenticationStore_ authenticationStore_) {
        super(context);
        this.mAuthStore = authenticationStore_;
    }

    @Override
    public void sendEvent(int eventParam, String... values) {
        switch (eventParam) {
            case pinScreenInit:
                pinScreenInit();
                break;
            case pinScreenAuth:
                pinScreenAuth();
                break;
            case pinScreenInitSDK:
                pinScreenInitSDK();
                break;
            case create1stPin:
                create1stPin();
                break;
            case createConfirmPin:
                createConfirmPin();
                break;
            default:
                // Unlike the sync and form-approval classes, unknown codes are not forwarded to
                // the base class.
                Log.e(getClass().getSimpleName(), "Error - Please check analytics method");
        }
    }

    /**
     * Reports under "SDK Pin Screen", while the three entry events below use SDK_SIGN_UP_SCREEN. The
     * label still names the sign-up screen.
     */
    private void pinScreenInit() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("SDK Pin Screen");
        event.setCategory("PIN_ACTIVITY");
        event.setAction("LOGIN");
        event.setLabel("SDK SignUp Screen");
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);

        FillrAnalyticsService analyticsService = FillrAnalyticsServiceBuilder.build();
        analyticsService.sendEvent(mContext, event);
    }

    /**
     * Gives PIN_OFF when there is no store or getEncrptedPin returns null, and PIN_ON for any
     * non-null result, so only the presence of a PIN is reported.
     */
    private void pinScreenAuth() {
        String label;
        if (mAuthStore == null || mAuthStore.getEncrptedPin() == null) {
            label = "PIN_OFF";
        } else {
            label = "PIN_ON";
        }
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("SDK Pin Screen");
        event.setCategory("FILLAPP_AUTH");
        event.setAction("LOGIN");
        event.setLabel(label);
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsService analyticsService =
                FillrAnalyticsServiceBuilder.build();
        analyticsService.sendEvent(mContext, event);
    }

    /**
     * Logs that the pin entry view was shown; its category matches the two entry events below, and
     * its action and label are the same string.
     */
    private void pinScreenInitSDK() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(SDK_SIGN_UP_SCREEN);
        event.setCategory("PIN_ACTIVITY");
        event.setAction("Pin Entry View");
        event.setLabel("Pin Entry View");
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsService analyticsService =
                FillrAnalyticsServiceBuilder.build();
        analyticsService.sendEvent(mContext, event);
    }

    /**
     * Marks the first PIN entry; its action and label are the same string.
     */
    private void create1stPin() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(SDK_SIGN_UP_SCREEN);
        event.setCategory("PIN_ACTIVITY");
        event.setAction("Pin Entry Event 1");
        event.setLabel("Pin Entry Event 1");
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsService analyticsService =
                FillrAnalyticsServiceBuilder.build();
        analyticsService.sendEvent(mContext, event);
    }

    /**
     * Marks the confirming second entry, which differs from create1stPin only in "2" versus "1".
     */
    private void createConfirmPin() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(SDK_SIGN_UP_SCREEN);
        event.setCategory("PIN_ACTIVITY");
        event.setAction("Pin Entry Event 2");
        event.setLabel("Pin Entry Event 2");
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsService analyticsService =
                FillrAnalyticsServiceBuilder.build();
        analyticsService.sendEvent(mContext, event);
    }


}
