/*
 * Checks that BadgeHelper shows a badge count as the number of a single posted notification whose
 * channel exists. A new count replaces the earlier one, and a count of zero removes the
 * notification.
 */
package com.syvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BadgeHelperTest {

    @Test
    public void badgeCountIsANotificationNumberAndZeroClearsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(activity);
        context.onHostResume(activity);
        BadgeHelper helper = new BadgeHelper(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);

        // Two counts in a row must leave exactly one notification holding the later number, 5, so
        // a new count never adds a second notification.
        helper.setBadgeCount(3);
        helper.setBadgeCount(5);
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(5, notification.number);
        // The channel is looked up by the notification's own channel id; on Android 8 and later a
        // notification needs an existing channel to show.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));

        // Zero cancels the notification rather than posting a number of 0.
        helper.setBadgeCount(0);
        assertEquals(0, notifications.size());
    }
}
