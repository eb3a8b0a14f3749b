/*
 * Delivers either an event value of type T or a Throwable.
 */
package com.pelralia.android.util.callbacks;

public interface EventCallback<T> {

    void onEvent(T result);

    void onError(Throwable error);
}
