/* Stand-in for the Iterable SDK's Firebase messaging entry points (its messaging server is not available here): keeps what it is handed for the host to read. */
package com.iterable.iterableapi;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IterableFirebaseMessagingService {
    private static int tokenRefreshCount;
    private static final List<RemoteMessage> receivedMessages = new ArrayList<>();

    /** Called when the device's push token changed, so it is registered again. */
    public static synchronized void handleTokenRefresh() {
        tokenRefreshCount++;
    }

    public static synchronized void handleMessageReceived(Context context, RemoteMessage remoteMessage) {
        receivedMessages.add(remoteMessage);
    }

    public static synchronized int getTokenRefreshCount() {
        return tokenRefreshCount;
    }

    public static synchronized List<RemoteMessage> getReceivedMessages() {
        return Collections.unmodifiableList(new ArrayList<>(receivedMessages));
    }
}
