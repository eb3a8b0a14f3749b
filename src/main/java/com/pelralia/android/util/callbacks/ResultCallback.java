/*
 * Delivers either a result of type R or a failure of type F.
 */
package com.pelralia.android.util.callbacks;

public interface ResultCallback<R, F> {

    void onResult(R result);

    void onError(F exception);
}
