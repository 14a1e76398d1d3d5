/* Stand-in for the React Native host (not runnable on the JVM): plain Java maps and lists, only the members the app calls. */
package com.facebook.react.bridge;

/** The JS promise a module method settles once. */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, Throwable throwable);
}
