/* Stand-in for the React Native host (not runnable on the JVM): plain Java maps and lists, only the members the app calls. */
package com.facebook.react.bridge;

/** Marker for interfaces whose calls the host delivers to JS. */
public interface JavaScriptModule {
}
