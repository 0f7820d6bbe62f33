// Stand-in for Amazon GameCircle's AGResponseHandle: the pending result of a request; the callback set
// on it gets the result, posted to the main looper as the real client delivers it asynchronously.
package com.amazon.ags.api;

import android.os.Handler;
import android.os.Looper;

public class AGResponseHandle<T> {
    private final T result;

    public AGResponseHandle(T result) {
        this.result = result;
    }

    public void setCallback(final AGResponseCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(result);
            }
        });
    }
}
