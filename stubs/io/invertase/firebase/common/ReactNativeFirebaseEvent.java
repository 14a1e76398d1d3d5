/* Stand-in for React Native Firebase's event type (part of the React Native host, not runnable on the JVM): a named event with its body. */
package io.invertase.firebase.common;

import com.facebook.react.bridge.WritableMap;

public class ReactNativeFirebaseEvent {
    private final String eventName;
    private final WritableMap eventBody;

    public ReactNativeFirebaseEvent(String eventName, WritableMap eventBody) {
        this.eventName = eventName;
        this.eventBody = eventBody;
    }

    public String getEventName() {
        return eventName;
    }

    public WritableMap getEventBody() {
        return eventBody;
    }
}
