/*
 * Delivers a single result of type T, with no error path.
 */
package com.pelralia.android.util.callbacks;

public interface SimpleCallback<T> {

    void onResult(T result);

}
