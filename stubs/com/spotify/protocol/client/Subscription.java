// Stand-in for the Spotify App Remote SDK (not served by any registry): a stream of events (player states, player
// contexts). The newest event is delivered when the callback is set and each later one as the player publishes
// it, on the main thread; cancel() ends the delivery.
package com.spotify.protocol.client;

import android.os.Handler;
import android.os.Looper;

public class Subscription<T> {

    public interface EventCallback<T> {
        void onEvent(T data);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable onCancel;
    private volatile EventCallback<T> eventCallback;
    private volatile ErrorCallback errorCallback;
    private volatile T latest;
    private volatile Throwable error;
    private volatile boolean canceled;

    /**
     * @param onCancel run once by cancel(), so the publisher drops this subscription
     */
    public Subscription(Runnable onCancel) {
        this.onCancel = onCancel;
    }

    public Subscription<T> setEventCallback(EventCallback<T> callback) {
        this.eventCallback = callback;
        final T event = latest;
        if (event != null) deliver(event);
        return this;
    }

    public Subscription<T> setErrorCallback(ErrorCallback callback) {
        this.errorCallback = callback;
        final Throwable e = error;
        if (e != null && callback != null) mainHandler.post(() -> callback.onError(e));
        return this;
    }

    public void cancel() {
        if (canceled) return;
        canceled = true;
        if (onCancel != null) onCancel.run();
    }

    /**
     * Called by the stand-in's player with each new event.
     */
    public void publish(T event) {
        if (canceled) return;
        latest = event;
        if (eventCallback != null) deliver(event);
    }

    /**
     * Called by the stand-in when the subscription cannot deliver (the remote is disconnected).
     */
    public void fail(Throwable throwable) {
        if (canceled) return;
        error = throwable;
        final ErrorCallback callback = errorCallback;
        if (callback != null) mainHandler.post(() -> callback.onError(throwable));
    }

    private void deliver(T event) {
        mainHandler.post(() -> {
            final EventCallback<T> callback = eventCallback;
            if (!canceled && callback != null) callback.onEvent(event);
        });
    }
}
