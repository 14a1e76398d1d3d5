package com.syvato;

import static org.junit.Assert.assertEquals;

import com.google.firebase.messaging.RemoteMessage;
import com.iterable.iterableapi.IterableFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.invertase.firebase.common.ReactNativeFirebaseEventEmitter;

@RunWith(RobolectricTestRunner.class)
public class Custom_FirebaseMessagingServiceTest {

    @Test
    public void forwardsCallbacksToJsAndIterable() {
        List<String> events = new ArrayList<>();
        ReactNativeFirebaseEventEmitter.getSharedInstance()
                .setListener(event -> events.add(event.getEventName() + " " + event.getEventBody()));
        int tokenRefreshes = IterableFirebaseMessagingService.getTokenRefreshCount();
        Custom_FirebaseMessagingService service =
                Robolectric.setupService(Custom_FirebaseMessagingService.class);

        service.onSendError("m1", new Exception("timeout"));
        service.onDeletedMessages();
        service.onMessageSent("m2");
        service.onNewToken("t1");
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm").addData("k", "v").build();
        service.onMessageReceived(message);

        assertEquals(List.of(
                "messaging_message_send_error {messageId=m1, error={message=timeout}}",
                "messaging_message_deleted {}",
                "messaging_message_sent {messageId=m2}",
                "messaging_token_refresh {token=t1}"), events);
        assertEquals(tokenRefreshes + 1, IterableFirebaseMessagingService.getTokenRefreshCount());
        List<RemoteMessage> received = IterableFirebaseMessagingService.getReceivedMessages();
        assertEquals(message, received.get(received.size() - 1));
    }
}
