/*
 * Builds the notifier for RxJava retryWhen. Each upstream error becomes either a timer that
 * triggers a resubscription after the fixed delay, or the error itself, which ends the stream. The
 * Retrofit call is used only to log its URL.
 */
package com.pelralia.android.util;

import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;

public class RetryWithDelay implements Function<Observable<? extends Throwable>, Observable<?>> {

    private final int maxRetries;
    private final int retryDelayMillis;
    /**
     * Never reset, so one instance's attempts accumulate across all errors it sees.
     */
    private int retryCount;
    private Call<?> call;

    public RetryWithDelay(final int maxRetries, final int retryDelayMillis, Call<?> call) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
        this.retryCount = 0;
        this.call = call;
    }

    @Override
    public Observable<?> apply(Observable<? extends Throwable> attempts) {
        // return observable for next retry step
        return attempts
                .flatMap((Function<Throwable, Observable<?>>) throwable -> {
                    // if our retry count is still below the desired threshold...
                    if (++retryCount < maxRetries) {
                        // retryCount is incremented before the comparison, so with maxRetries 3
                        // the first and second errors retry and the third is passed on, giving at
                        // most maxRetries minus 1 retries.
                        Log.e(RetryWithDelay.class.getSimpleName(), "Retry Call with URL: " + call.request().url().toString() + "\nRetry-Count: " + retryCount);
                        // ...allow retry
                        return Observable.timer(retryDelayMillis,
                                TimeUnit.MILLISECONDS);
                    }
                    // ...otherwise pass the error down the stream
                    return Observable.error(throwable);
                });
    }
}
