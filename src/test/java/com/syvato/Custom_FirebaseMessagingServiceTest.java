/*
 * Drives Custom_FirebaseMessagingService through its send-error, deleted, sent and new-token
 * callbacks, and through an incoming message that arrives by the SDK's own broadcast processing. A
 * listener on the shared event emitter records each event JS would get as "name body". The test
 * checks those four events in order, that IterableFirebaseMessagingService counted one more token
 * refresh, and that it received the broadcast message with its data.
 */
package com.syvato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.messaging.RemoteMessage;
import com.iterable.iterableapi.IterableFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.invertase.firebase.common.ReactNativeFirebaseEventEmitter;

@RunWith(RobolectricTestRunner.class)
public class Custom_FirebaseMessagingServiceTest {

    @Test
    public void forwardsCallbacksToJsAndIterable() throws InterruptedException {
        List<String> events = new ArrayList<>();
        // The emitter is a shared instance, so this listener sees every event the service emits
        // during the test.
        ReactNativeFirebaseEventEmitter.getSharedInstance()
                .setListener(event -> events.add(event.getEventName() + " " + event.getEventBody()));
        // The refresh count and received-message list are read before anything runs, because they
        // accumulate across tests; the checks compare against these baselines.
        int tokenRefreshes = IterableFirebaseMessagingService.getTokenRefreshCount();
        Custom_FirebaseMessagingService service =
                Robolectric.setupService(Custom_FirebaseMessagingService.class);

        service.onSendError("m1", new Exception("timeout"));
        service.onDeletedMessages();
        service.onMessageSent("m2");
        service.onNewToken("t1");
        // a high-priority message as the device delivers it: the SDK's broadcast processing starts
        // the service through the manifest
        Application app = RuntimeEnvironment.getApplication();
        int receivedBefore = IterableFirebaseMessagingService.getReceivedMessages().size();
        // The intent mirrors a device delivery: the RECEIVE action, the foreground flag of a
        // high-priority message, a message id, a sender and one data pair, k=v.
        new FcmBroadcastProcessor(app).process(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                .putExtra("google.message_id", "m3").putExtra("from", "sender@fcm").putExtra("k", "v"));
        Intent start = null;
        // Processing is asynchronous, so this polls for the started-service intent up to 500
        // times, sleeping 10 ms after each miss (about five seconds).
        for (int i = 0; i < 500 && start == null; i++, Thread.sleep(10)) {
            start = shadowOf(app).getNextStartedService();
        }
        // The shadow only records the start request, so the test creates the service from the
        // captured intent and calls onStartCommand with start id 1 itself.
        Robolectric.buildService(Custom_FirebaseMessagingService.class, start).create().startCommand(0, 1);
        List<RemoteMessage> received = IterableFirebaseMessagingService.getReceivedMessages();
        // The same bounded poll waits until the received list grows beyond its earlier size.
        for (int i = 0; i < 500 && received.size() == receivedBefore; i++, Thread.sleep(10)) {
            received = IterableFirebaseMessagingService.getReceivedMessages();
        }

        assertEquals(List.of(
                "messaging_message_send_error {messageId=m1, error={message=timeout}}",
                "messaging_message_deleted {}",
                "messaging_message_sent {messageId=m2}",
                "messaging_token_refresh {token=t1}"), events);
        assertEquals(tokenRefreshes + 1, IterableFirebaseMessagingService.getTokenRefreshCount());
        // Takes the newest message, since the list may also hold messages received earlier.
        RemoteMessage message = received.get(received.size() - 1);
        assertEquals("m3", message.getMessageId());
        assertEquals("v", message.getData().get("k"));
    }
}
