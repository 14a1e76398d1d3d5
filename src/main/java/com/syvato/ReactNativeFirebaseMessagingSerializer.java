/*
 * Each static method wraps a freshly created bridge map under one of four fixed event names. No
 * state is kept between calls.
 */
package com.syvato;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import io.invertase.firebase.common.ReactNativeFirebaseEvent;

/**
 * Builds the events that the JS side of React Native Firebase messaging listens for.
 */
public class ReactNativeFirebaseMessagingSerializer {
    private static final String EVENT_MESSAGE_SEND_ERROR = "messaging_message_send_error";
    private static final String EVENT_MESSAGES_DELETED = "messaging_message_deleted";
    private static final String EVENT_MESSAGE_SENT = "messaging_message_sent";
    private static final String EVENT_NEW_TOKEN = "messaging_token_refresh";

    public static ReactNativeFirebaseEvent messageSendErrorToEvent(String messageId, Exception sendError) {
        WritableMap error = Arguments.createMap();
        // A send error without a message puts a null string into the map.
        error.putString("message", sendError.getMessage());

        WritableMap event = Arguments.createMap();
        event.putString("messageId", messageId);
        // The error sits in a nested map, so the event's shape is messageId plus error.message.
        event.putMap("error", error);
        return new ReactNativeFirebaseEvent(EVENT_MESSAGE_SEND_ERROR, event);
    }

    public static ReactNativeFirebaseEvent messagesDeletedToEvent() {
        // A deletion carries no details, so its body is an empty map.
        return new ReactNativeFirebaseEvent(EVENT_MESSAGES_DELETED, Arguments.createMap());
    }

    public static ReactNativeFirebaseEvent messageSentToEvent(String messageId) {
        WritableMap event = Arguments.createMap();
        event.putString("messageId", messageId);
        return new ReactNativeFirebaseEvent(EVENT_MESSAGE_SENT, event);
    }

    /**
     * Token events store the value under token rather than messageId.
     */
    public static ReactNativeFirebaseEvent newTokenToTokenEvent(String token) {
        WritableMap event = Arguments.createMap();
        event.putString("token", token);
        return new ReactNativeFirebaseEvent(EVENT_NEW_TOKEN, event);
    }
}
