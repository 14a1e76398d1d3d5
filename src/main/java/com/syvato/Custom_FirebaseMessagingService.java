/*
 * Forwards Firebase Cloud Messaging callbacks to the React Native side and to the Iterable SDK.
 * The send-error, deleted-messages, sent and new-token callbacks are each turned into a serialized
 * event and emitted through the shared React Native Firebase emitter before the base class runs. A
 * new token also triggers Iterable's token refresh. Incoming messages go to the base class and
 * then to Iterable's handler. No state is kept between calls.
 */
package com.syvato;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.iterable.iterableapi.IterableFirebaseMessagingService;

import io.invertase.firebase.common.ReactNativeFirebaseEventEmitter;

public class Custom_FirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onSendError(@NonNull String msgId, @NonNull Exception exception) {
        ReactNativeFirebaseEventEmitter.getSharedInstance()
                .sendEvent(ReactNativeFirebaseMessagingSerializer.messageSendErrorToEvent(msgId, exception));
        super.onSendError(msgId, exception);
    }

    @Override
    public void onDeletedMessages() {
        ReactNativeFirebaseEventEmitter.getSharedInstance()
                .sendEvent(ReactNativeFirebaseMessagingSerializer.messagesDeletedToEvent());
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(@NonNull String msgId) {
        ReactNativeFirebaseEventEmitter.getSharedInstance()
                .sendEvent(ReactNativeFirebaseMessagingSerializer.messageSentToEvent(msgId));
        super.onMessageSent(msgId);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        ReactNativeFirebaseEventEmitter.getSharedInstance()
                .sendEvent(ReactNativeFirebaseMessagingSerializer.newTokenToTokenEvent(token));
        super.onNewToken(token);
        // Runs after the JS event and the base class; the token itself is not passed in.
        IterableFirebaseMessagingService.handleTokenRefresh();
    }

    @Override
    public void onMessageReceived(@NonNull final RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Received messages are not emitted to JS here; only Iterable is given them.
        IterableFirebaseMessagingService.handleMessageReceived(this, remoteMessage);
    }
}
