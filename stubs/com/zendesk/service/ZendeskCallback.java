/* Stand-in for the help-desk SDK (not served; its server can't be had): only the members the app calls. */
package com.zendesk.service;

import android.os.Handler;
import android.os.Looper;

/** Receives a help-desk answer; answers arrive later, on the main thread. */
public abstract class ZendeskCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);

    public void succeed(final T result) {
        new Handler(Looper.getMainLooper()).post(() -> onSuccess(result));
    }

    public void fail(String reason, String responseBody) {
        final ErrorResponse error = new ErrorResponse(reason, responseBody);
        new Handler(Looper.getMainLooper()).post(() -> onError(error));
    }
}
