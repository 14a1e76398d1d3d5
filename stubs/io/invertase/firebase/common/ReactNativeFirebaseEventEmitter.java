/* Stand-in for React Native Firebase's event emitter (part of the React Native host, not runnable on the JVM): hands each event to the listener the host sets. */
package io.invertase.firebase.common;

public class ReactNativeFirebaseEventEmitter {
    /** What the host does with an event: deliver it to the JS listeners of its name. */
    public interface Listener {
        void onEvent(ReactNativeFirebaseEvent event);
    }

    private static final ReactNativeFirebaseEventEmitter sharedInstance = new ReactNativeFirebaseEventEmitter();

    private Listener listener;

    public static ReactNativeFirebaseEventEmitter getSharedInstance() {
        return sharedInstance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Events sent while no listener is set are dropped. */
    public void sendEvent(ReactNativeFirebaseEvent event) {
        if (listener != null) {
            listener.onEvent(event);
        }
    }
}
