package com.syvato.badge;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Shows a number as the app launcher badge.
 */
public interface IUpdateBadgeNumber {

    void setNotificationManager(NotificationManager notificationManager);

    /**
     * Shows number on the badge; 0 clears it.
     */
    void setBadgeNumber(Context context, int number);
}
