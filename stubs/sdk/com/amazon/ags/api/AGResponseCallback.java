// Stand-in for Amazon GameCircle's AGResponseCallback: receives the result of a GameCircle request.
package com.amazon.ags.api;

public interface AGResponseCallback<T> {
    void onComplete(T result);
}
