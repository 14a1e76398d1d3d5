/* Stand-in for the React Native host (not runnable on the JVM): plain Java maps and lists, only the members the app calls. */
package com.facebook.react.bridge;

/** Told by the host when its activity resumes and pauses. */
public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();
}
