/*
 * Wraps a WebRTC client for one audio stream and exposes its connection outcome as a
 * Future<Boolean>. start and stop post work onto a private background thread and set a state that
 * decides which queue get and isDone read: 0 before any call, 1 after start, 2 after stop. The
 * client's ICE callbacks fill those queues, true on connect after start and true on disconnect
 * after stop, while onCleared pushes false to release a thread blocked in get. A delayed check on
 * the main thread tells the listener the session expired when ICE drops while play is still
 * active.
 */
package com.pelralia.android.antmedia;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import de.tavendo.autobahn.WebSocket;

import io.antmedia.webrtcandroidframework.IWebRTCListener;
import io.antmedia.webrtcandroidframework.WebRTCClient;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AntMediaAudioBroadcastSession implements Future<Boolean>, IWebRTCListener {

    @FunctionalInterface
    public interface AntMediaListener {
        void onAntMediaSessionExpired();
    }

    private AntMediaListener antMediaListener;

    public void setAntMediaListener(AntMediaListener antMediaListener) {
        this.antMediaListener = antMediaListener;
    }

    /**
     * 0 = idle, 1 = started, 2 = stopped; only start and stop change it.
     */
    private int state;
    private boolean done;
    private boolean stopDone;
    private final String TAG = getClass().getSimpleName();

    private WebRTCClient webRTCClient;
    private HandlerThread backgroundHandlerThread;
    private Handler backgroundHandler;
    /**
     * Runs on the main looper and holds the delayed expiry check from onIceDisconnected, so
     * clearing it cancels that check.
     */
    private Handler fallbackHandler = new Handler(Looper.getMainLooper());
    private BlockingQueue<Boolean> startBlockingQueue;
    private BlockingQueue<Boolean> stopBlockingQueue;
    private boolean playActive;

    public AntMediaAudioBroadcastSession(Context context) {
        backgroundHandlerThread = new HandlerThread(TAG + System.currentTimeMillis());
        backgroundHandlerThread.start();
        backgroundHandler = new Handler(backgroundHandlerThread.getLooper());
        startBlockingQueue = new LinkedBlockingQueue<>();
        stopBlockingQueue = new LinkedBlockingQueue<>();
        webRTCClient = new WebRTCClient(this, context, backgroundHandler);
    }

    public void setPlayActive(boolean playActive) {
        this.playActive = playActive;
    }

    public void onCleared() {
        fallbackHandler.removeCallbacksAndMessages(null);
        if (backgroundHandlerThread != null) {
            backgroundHandlerThread.quit();
        }
        webRTCClient.releaseAudioManager();
        startBlockingQueue.offer(false); // in case we are currently waiting for a get()
        startBlockingQueue.offer(false); // in case we are currently waiting for a get(timeout)
        stopBlockingQueue.offer(false); // in case we are currently waiting for a get() after stop()
    }

    public void start(String wsAddress, String streamId, String publishOrPlay, String token, Intent intent) {
        // Drops any pending expiry check from an earlier disconnect so it cannot fire against the
        // new stream.
        fallbackHandler.removeCallbacksAndMessages(null);
        backgroundHandler.post(() -> webRTCClient.initAndStartStream(wsAddress, streamId, publishOrPlay, token, intent));
        // state is set after posting; the connect itself runs later on the background thread, and
        // get then waits on the start queue.
        state = 1;
    }

    public boolean isStreaming() {
        return webRTCClient.isStreaming();
    }

    public void mute() {
        webRTCClient.mute();
    }

    public void unmute() {
        webRTCClient.unmute();
    }

    public void stop() {
        playActive = false;
        fallbackHandler.removeCallbacksAndMessages(null);
        // Clearing the background queue first drops a start that was posted but has not run yet,
        // so stopStream is the next task there.
        backgroundHandler.removeCallbacksAndMessages(null);
        backgroundHandler.post(() -> webRTCClient.stopStream());
        state = 2;
    }

    public void releaseAudioManager() {
        webRTCClient.releaseAudioManager();
    }

    @Override
    public boolean cancel(boolean b) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        if (state == 0) {
            return false;
        } else if (state == 1) {
            return done;
        } else {
            return stopDone;
        }
    }

    @Override
    public Boolean get() throws ExecutionException, InterruptedException {
        if (state == 0) {
            return false;
        } else if (state == 1) {
            // Blocks until onIceConnected offers true or onCleared offers false.
            return startBlockingQueue.take();
        } else {
            return stopBlockingQueue.take();
        }
    }

    @Override
    public Boolean get(long l, TimeUnit timeUnit)
            throws ExecutionException, InterruptedException, TimeoutException {
        if (state == 0) {
            return false;
        } else if (state == 1) {
            // poll gives null, not a TimeoutException, when the time runs out.
            return startBlockingQueue.poll(l, timeUnit);
        } else {
            return stopBlockingQueue.poll(l, timeUnit);
        }
    }

    @Override
    public void onIceConnected() {
        Log.e(TAG, "onIceConnected");
        startBlockingQueue.offer(true);
        done = true;
    }

    @Override
    public void onIceDisconnected() {
        Log.e(TAG, "ICE Disconnected");
        // The stop queue is fed only for a disconnect that follows stop; a drop while streaming
        // leaves it empty.
        if (state == 2) {
            stopBlockingQueue.offer(true);
        }
        done = false;
        stopDone = state == 2;
        // The 500 ms delay gives onPlayFinished or stop time to clear playActive and remove this
        // check, so only an unexpected drop during play reaches the listener.
        fallbackHandler.postDelayed(() -> {
            if (playActive) {
                Log.e(TAG, "ICE was disconnected although play mode is active yet.");
                if (antMediaListener != null) {
                    Log.e(TAG, "Session expired. Connect again.");
                    antMediaListener.onAntMediaSessionExpired();
                }
            }
        }, 500);
    }

    @Override
    public void onPublishFinished() {
        Log.d(TAG, "Publish Finished");
    }

    @Override
    public void onPlayFinished() {
        Log.d(TAG, "Play Finished");
        playActive = false;
        fallbackHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPublishStarted() {
        Log.d(TAG, "Publish Started");
    }

    @Override
    public void onPlayStarted() {
        Log.d(TAG, "Play Started");
        playActive = true;
    }

    @Override
    public void onDisconnected() {
        Log.e(TAG, "Disconnected");
    }

    @Override
    public void noStreamExistsToPlay() {
        Log.e(TAG, "No Stream Exists To Play. Disconnect.");
        // stop sets state to 2 and clears playActive, so the coming ICE disconnect fills the stop
        // queue and raises no expiry.
        stop();
    }

    @Override
    public void onError(String s) {
        Log.e(TAG, "Error: " + s);
        // Any error is reported to the listener as an expired session, whatever the play state.
        if (antMediaListener != null) {
            Log.e(TAG, "Session expired. Connect again.");
            antMediaListener.onAntMediaSessionExpired();
        }
    }

    @Override
    public void onSignalChannelClosed(WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification webSocketCloseNotification) {
        Log.d(TAG, "Signal Channel Closed, code: " + webSocketCloseNotification.toString());
    }

    @Override
    public void onTrackList(String[] strings) {
        Log.d(TAG, "Track List received with length: " + (strings == null ? "0/null" : strings.length));
    }
}
