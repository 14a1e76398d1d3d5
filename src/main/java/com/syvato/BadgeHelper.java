/*
 * Lets JavaScript set the app icon badge count through an IUpdateBadgeNumber that receives the
 * system NotificationManager at construction. The implementation is held in a static field, so
 * each new module instance replaces it. Failures while setting the badge are logged and not
 * reported to JavaScript.
 */
package com.syvato;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.syvato.badge.BaseUpdateBadgeNumber;
import com.syvato.badge.IUpdateBadgeNumber;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class BadgeHelper extends ReactContextBaseJavaModule {
    private static final String TAG = "BadgeHelper";

    private final Context context;
    private static IUpdateBadgeNumber mUpdateBadgeNumber;

    public BadgeHelper(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;

        mUpdateBadgeNumber = new BaseUpdateBadgeNumber();
        mUpdateBadgeNumber.setNotificationManager((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @ReactMethod
    public void setBadgeCount(int number) {
        try {
            mUpdateBadgeNumber.setBadgeNumber(context, number);
        } catch (Exception e) {
            Log.e(TAG, "Exception about APP badge:", e);
        }
    }

    @Override
    public String getName() {
        return "BadgeHelper";
    }
}
