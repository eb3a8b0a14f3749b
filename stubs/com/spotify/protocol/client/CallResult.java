// Stand-in for the Spotify App Remote SDK (not served by any registry): a call to the player. The stand-in answers every
// call at once, so the result is known when the CallResult is made; await() returns it, and the callbacks are
// posted to the main thread, as the SDK delivers them.
package com.spotify.protocol.client;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class CallResult<T> {

    public interface ResultCallback<T> {
        void onResult(T data);
    }

    private final Result<T> result;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CallResult(Result<T> result) {
        this.result = result;
    }

    public Result<T> await() {
        return result;
    }

    public Result<T> await(long timeout, TimeUnit unit) {
        return result;
    }

    public CallResult<T> setResultCallback(ResultCallback<T> callback) {
        if (callback != null && result.isSuccessful()) mainHandler.post(() -> callback.onResult(result.getData()));
        return this;
    }

    public CallResult<T> setErrorCallback(ErrorCallback callback) {
        if (callback != null && !result.isSuccessful()) mainHandler.post(() -> callback.onError(result.getError()));
        return this;
    }
}
