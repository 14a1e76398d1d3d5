/*
 * Shows a launcher badge count by posting or cancelling one low-importance notification whose
 * number field holds the count. setNotificationManager must be called first, because every
 * setBadgeNumber call goes through the stored manager.
 */
package com.syvato.badge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Launchers show the number of the app's notifications as its badge, so the count is carried by
 * one notification on its own channel.
 */
public class BaseUpdateBadgeNumber implements IUpdateBadgeNumber {
    private static final String CHANNEL_ID = "badge";
    private static final int NOTIFICATION_ID = 1;

    private NotificationManager mNotificationManager;

    @Override
    public void setNotificationManager(NotificationManager notificationManager) {
        mNotificationManager = notificationManager;
    }

    @Override
    public void setBadgeNumber(Context context, int number) {
        // A zero or negative count removes the notification, which clears the badge.
        if (number <= 0) {
            mNotificationManager.cancel(NOTIFICATION_ID);
            return;
        }
        // Channels exist only from Android 8.0, and recreating a channel with the same ID does not
        // duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Badge", NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(true);
            mNotificationManager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setNumber(number)
            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            .build();
        // Reusing one ID replaces the earlier notification. For example, a call with 3 and then
        // one with 5 leaves only the 5.
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }
}
