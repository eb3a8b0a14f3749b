/*
 * Drives an audio stream session from one worker thread: it waits for the network, refreshes
 * stream tokens, starts playing or publishing, and reports the result to a callback. Every start
 * and disconnect goes through submit, which interrupts the task still running and replaces the
 * executor, so the newest request wins and a blocked wait in an older task ends with an exception.
 * The start methods keep their network subscription so disconnect can dispose it before a late
 * network signal schedules a start. Failures during token fetch or start go to Crashlytics as
 * non-fatal unless they are an interrupt or an execution failure.
 */
package com.pelralia.android.antmedia;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelralia.android.application.Playd;
import com.pelralia.android.model.LiveUserInformation;
import com.pelralia.android.repositories.base.IPlaybackRepository;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.exceptions.FirebaseNonFatalException;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public class AntMediaAudioBroadcastSessionWrapper {

    private final String TAG = AntMediaAudioBroadcastSessionWrapper.class.getSimpleName();

    private AntMediaAudioBroadcastSession antMediaAudioBroadcastSession;
    /**
     * Replaced whenever it has been shut down; submit reaches it through singleThreadExecutor() so
     * work is not handed to a shut-down instance.
     */
    private ScheduledExecutorService singleThreadExecutor;
    /**
     * Future of the most recent task, used to interrupt it when a newer task replaces it.
     */
    private Future<?> lastExecution;

    private ExecutorService executorService;
    private Handler mainHandler;
    private IPlaybackRepository playbackRepository;
    private Disposable disposableLastConnection;

    public AntMediaAudioBroadcastSessionWrapper(
            Context context,
            IPlaybackRepository playbackRepository,
            ExecutorService executorService
    ) {
        this.playbackRepository = playbackRepository;
        this.executorService = executorService;
        this.singleThreadExecutor = Executors.newSingleThreadScheduledExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.antMediaAudioBroadcastSession = new AntMediaAudioBroadcastSession(context);
    }

    public void setAntMediaListener(AntMediaAudioBroadcastSession.AntMediaListener antMediaListener) {
        antMediaAudioBroadcastSession.setAntMediaListener(antMediaListener);
    }

    public void setPlayActive(boolean playActive) {
        antMediaAudioBroadcastSession.setPlayActive(playActive);
    }

    public void onCleared() {
        antMediaAudioBroadcastSession.onCleared();
        // The executor is shut down only when a task was ever submitted; the next submit builds a
        // new one.
        if (lastExecution != null) {
            boolean canceled = lastExecution.cancel(true);
            singleThreadExecutor.shutdownNow();
            if (canceled) {
                Log.d(TAG, "Last Execution was canceled.");
            }
        }
    }

    /**
     * Creates a new executor when the old one has been shut down, as after onCleared or a
     * cancelling submit.
     */
    private ScheduledExecutorService singleThreadExecutor() {
        if (singleThreadExecutor.isShutdown() || singleThreadExecutor.isTerminated()) {
            singleThreadExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        return singleThreadExecutor;
    }

    private void submit(boolean cancelOlderTask, Runnable runnable) {
        // Cancelling with true interrupts the running task, so a get() or sleep it is blocked in
        // throws InterruptedException and its callback receives false.
        if (cancelOlderTask && lastExecution != null) {
            boolean canceled = lastExecution.cancel(true);
            // shutdownNow also interrupts the thread and rejects further work, which is why the
            // next submit fetches a fresh executor.
            singleThreadExecutor.shutdownNow();
            if (canceled) {
                Log.d(TAG, "Last Execution was canceled.");
            }
        }
        Log.d(TAG, "New Execution posted.");
        lastExecution = singleThreadExecutor().submit(runnable);
    }

    /**
     * Blocks the worker thread on each token request; returns null when both tries yield null, and
     * lets exceptions from get or sleep pass to the caller.
     */
    private LiveUserInformation refreshTokens()
            throws ExecutionException, InterruptedException {

        // Tried twice, with a 3-second delay in case the first try fails.
        LiveUserInformation liveUserInformation =
                (LiveUserInformation) playbackRepository.refreshTokenSync(executorService).get();
        if (liveUserInformation == null) {
            Log.e(TAG, "Tokens are null. Second try.");
            // An interrupt during the sleep is passed on, so a cancelled task makes no second
            // request.
            Thread.sleep(3000);
            liveUserInformation =
                    (LiveUserInformation) playbackRepository.refreshTokenSync(executorService).get();
            if (liveUserInformation == null) {
                Log.e(TAG, "Tokens are still null. Don't try again.");
                return null;
            }
        }
        return liveUserInformation;
    }

    public void startPlaying(
            String streamId,
            SimpleCallback<Boolean> booleanCallback,
            String username
    ) {
        // take(1) starts at most one task per call, on the first network emission; the emitted
        // value itself is not checked.
        disposableLastConnection = Playd.observeAliveNetwork().take(1).subscribe(serverReachable -> {
            // true cancels any start or disconnect still in progress before this one runs.
            submit(true, () -> {
                try {
                    LiveUserInformation liveUserInformation = refreshTokens();

                    // On token failure the callback receives false.
                    if (liveUserInformation == null) {
                        FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG,
                                "Fetch AntMedia Token",
                                " | Mode: PLAY" +
                                        " | Concerned StreamId: " + streamId +
                                        " | Concerned Username: " + username +
                                        " | RefreshTokenSync returned null"
                        ));
                        if (booleanCallback != null) booleanCallback.onResult(false);
                        return;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("org.appspot.apprtc.CAPTURETOTEXTURE", false);
                    intent.putExtra("org.appspot.apprtc.VIDEO_CALL", false); // audio streaming only

                    Log.d(TAG, "Init & Start AntMedia with Mode PLAY with user " + username);
                    antMediaAudioBroadcastSession.start("wss://media.streaming.example/LiveApp/websocket", streamId, "play", liveUserInformation.getStreamToken(), intent);
                    try {
                        // Blocks until ICE connects (true) or onCleared releases it (false); a
                        // newer submit interrupts it instead.
                        boolean now = antMediaAudioBroadcastSession.get();
                        Log.e(TAG, "Play started: " + now + " of user " + username);
                        if (booleanCallback != null) booleanCallback.onResult(now);
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                        if (booleanCallback != null) booleanCallback.onResult(false);
                    }
                } catch (Exception e) {

                    // Interrupts come from cancellation and execution failures from the token
                    // request, so these are left out of the report; every failure still gives the
                    // callback false.
                    if (!(e instanceof ExecutionException) && !(e instanceof InterruptedException)) {
                        // Only unexpected exceptions are reported
                        FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG,
                                "Start",
                                " | Mode: PLAY" +
                                        " | Concerned StreamId: " + streamId +
                                        " | Concerned Username: " + username +
                                        " | Exception catched: " + e.getMessage()
                        ));
                    }

                    if (booleanCallback != null) booleanCallback.onResult(false);
                }
            });
        });
    }

    public void startPublishing(String streamId, SimpleCallback<Boolean> booleanCallback) {
        // Mirrors startPlaying with mode publish; the report names the user from
        // Playd.myUsername() instead of a passed username.
        disposableLastConnection = Playd.observeAliveNetwork().take(1).subscribe(serverReachable -> {
            submit(true, () -> {
                try {
                    LiveUserInformation liveUserInformation = refreshTokens();

                    // Same as the play path: false when tokens are missing.
                    if (liveUserInformation == null) {
                        FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG,
                                "Fetch AntMedia Token",
                                " | Mode: PUBLISH" +
                                        " | Concerned StreamId: " + streamId +
                                        " | Concerned Username: " + Playd.myUsername() +
                                        " | RefreshTokenSync returned null"
                        ));
                        if (booleanCallback != null) booleanCallback.onResult(false);
                        return;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("org.appspot.apprtc.CAPTURETOTEXTURE", false);
                    intent.putExtra("org.appspot.apprtc.VIDEO_CALL", false); // audio streaming only

                    Log.d(TAG, "Init & Start AntMedia with Mode PUBLISH");
                    antMediaAudioBroadcastSession.start("wss://media.streaming.example/LiveApp/websocket", streamId, "publish", liveUserInformation.getStreamToken(), intent);
                    try {
                        boolean now = antMediaAudioBroadcastSession.get();
                        Log.e(TAG, "Publish started: " + now);
                        if (booleanCallback != null) booleanCallback.onResult(now);
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                        if (booleanCallback != null) booleanCallback.onResult(false);
                    }
                } catch (Exception e) {

                    if (!(e instanceof ExecutionException) && !(e instanceof InterruptedException)) {
                        // Only unexpected exceptions are reported
                        FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG,
                                "Start",
                                " | Mode: PUBLISH" +
                                        " | Concerned StreamId: " + streamId +
                                        " | Concerned Username: " + Playd.myUsername() +
                                        " | Exception catched: " + e.getMessage()
                        ));
                    }

                    if (booleanCallback != null) booleanCallback.onResult(false);
                }
            });
        });
    }

    public void mute(boolean mute) {
        // Posted to the main thread, so the mute state changes after this method has returned.
        mainHandler.post(() -> {
            if (mute) antMediaAudioBroadcastSession.mute();
            else antMediaAudioBroadcastSession.unmute();
        });
    }

    public boolean isAntMediaStreaming() {
        // isStreaming is read twice, so the logged value and the returned one can differ if the
        // state changes in between.
        Log.d(TAG, "AntMedia Current Streaming State: " + antMediaAudioBroadcastSession.isStreaming());
        return antMediaAudioBroadcastSession.isStreaming();
    }

    public void disconnect(SimpleCallback<Boolean> booleanCallback) {
        disconnect(booleanCallback, false);
    }

    public void disconnect(
            SimpleCallback<Boolean> booleanCallback,
            boolean releaseAudioManager
    ) {

        // Disposing first keeps a start that is still waiting for the network from being submitted
        // after this disconnect.
        if (disposableLastConnection != null) {
            disposableLastConnection.dispose();
        }

        // Submitting with true interrupts a running start, whose callback then gets false, before
        // the stop runs.
        submit(true, () -> {
            if (releaseAudioManager) {
                antMediaAudioBroadcastSession.releaseAudioManager();
            }
            // stop sets the session's state to 2, so the following get waits on the stop queue,
            // which the ICE disconnect or onCleared fills.
            antMediaAudioBroadcastSession.stop();
            try {
                boolean wasStopped = antMediaAudioBroadcastSession.get();
                Log.e(TAG, "Stopped: " + wasStopped);
                // The callback gets true whatever value get returned; only an interrupt or
                // execution failure gives false.
                if (booleanCallback != null) booleanCallback.onResult(true);
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
                if (booleanCallback != null) booleanCallback.onResult(false);
            }
        });
    }

}
