/*
 * Keeps one connection to the Spotify App Remote SDK and sends playback commands, library queries
 * and image requests through it. Connection state lives in isConnected, isConnecting and the
 * appRemote subject. connectToRemoteSDK posts connect attempts to the main looper, and its
 * callback publishes the remote into appRemote, while spotifySdk blocks on that subject with a
 * timeout and retries. Most playback commands go through submit, where a newer command cancels the
 * running one; each gets a PlayerApi from accessPlayerApiSync and then runs retrying play, seek or
 * skip loops, muting audio through mainHandler around seeks. Registered component identifiers keep
 * the connection alive: adding one starts a connect, removing the last one disconnects, and
 * onCleared tears everything down.
 */
package com.pelralia.android.spotify.interactors;

import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.managers.base.IAudioManager;
import com.pelralia.android.managers.base.IBitmapCacheManager;
import com.pelralia.android.managers.base.IManager;
import com.pelralia.android.model.KeyValue;
import com.pelralia.android.model.LinkMetaData;
import com.pelralia.android.model.Optional;
import com.pelralia.android.model.base.IListener;
import com.pelralia.android.spotify.model.LivePlaybackPosition;
import com.pelralia.android.spotify.repositories.SpotifyWebApiRepository;
import com.pelralia.android.spotify.util.SpotifyHelper;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.exceptions.FirebaseNonFatalException;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.spotify.android.appremote.api.Connector;
import com.spotify.android.appremote.api.PlayerApi;
import com.spotify.android.appremote.api.SpotifyAppRemote;
import com.spotify.android.appremote.api.error.AuthenticationFailedException;
import com.spotify.android.appremote.api.error.NotLoggedInException;
import com.spotify.android.appremote.api.error.OfflineModeException;
import com.spotify.android.appremote.api.error.SpotifyConnectionTerminatedException;
import com.spotify.android.appremote.api.error.SpotifyDisconnectedException;
import com.spotify.android.appremote.api.error.SpotifyRemoteServiceException;
import com.spotify.android.appremote.api.error.UnsupportedFeatureVersionException;
import com.spotify.android.appremote.api.error.UserNotAuthorizedException;
import com.spotify.protocol.client.CallResult;
import com.spotify.protocol.client.Result;
import com.spotify.protocol.client.Subscription;
import com.spotify.protocol.error.SpotifyAppRemoteException;
import com.spotify.protocol.types.Capabilities;
import com.spotify.protocol.types.Empty;
import com.spotify.protocol.types.Image;
import com.spotify.protocol.types.ImageUri;
import com.spotify.protocol.types.PlayerContext;
import com.spotify.protocol.types.PlayerState;
import com.spotify.protocol.types.Track;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Data;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Each instance starts its own HandlerThread and owns a single-thread scheduled executor from
 * construction onward, so onCleared has to be called to quit the thread, complete the subject and
 * shut the executor down.
 */
@Deprecated
public class RemoteSdkManager implements IManager {

    //Private Constants
    //--------------------------------------------------------------------------------
    private final long RETRY_SLEEPING_TIME_SHORT = 10;
    private final long RETRY_SLEEPING_TIME_LONG = 2000;
    /**
     * Every retry loop below uses these three values in the same way: up to RETRY_MAX_COUNT failed
     * attempts with a short sleep after each, then one long sleep and one final call. In the worst
     * case that is 11 calls and about 10 × 10 + 2000 = 2100 ms of sleeping.
     */
    private final long RETRY_MAX_COUNT = 10;
    /**
     * Added to each seek target in the live seekUntilSuccess so that the position still matches
     * once Spotify has applied the seek.
     */
    private final static long ADDITIONAL_SEEK_DELAY = 200;
    /**
     * Static, so every instance shares it. -1 means that no seek time has been measured yet; the
     * first live seek replaces it with 150 ms on high-end devices or 300 ms on others, and a
     * successful seek stores the time it actually took. For example, if the computed live position
     * is 30000, the target is 30000 + 150 + 200 = 30350. An exception during a live seek resets it
     * to -1.
     */
    private static long LAST_SEEK_DELAY = -1;

    //Fields
    //--------------------------------------------------------------------------------
    final String TAG = RemoteSdkManager.class.getSimpleName();
    private IAudioManager audioManager;
    /**
     * Runs the commands posted through submit one at a time. submit and onCleared may shut it
     * down, so it is read through singleThreadExecutor(), which creates a new one when needed.
     */
    private ScheduledExecutorService singleThreadExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Injected from outside and never shut down here. It runs the blocking connection lookups for
     * accessRemoteSDKAsync, addSpotifyUsingComponentListener and wakeUpSpotify.
     */
    private ExecutorService executorService;
    /**
     * Started in the constructor and quit in onCleared.
     */
    private HandlerThread backgroundHandlerThread;
    private Handler backgroundHandler;
    /**
     * Bound to the main looper. Connect attempts, disconnects, mute and unmute all run here in
     * queue order, which is why disconnectFromSpotifyRemoteSDK and connectToRemoteSDK post instead
     * of running inline.
     */
    private Handler mainHandler;
    private ReactivePlayerStateHandler reactivePlayerStateHandler;
    IBitmapCacheManager bitmapCacheManager;
    private SpotifyWebApiRepository spotifyWebApiRepository;

    /**
     * Set to true only in onConnected. It is cleared on connect failure, disconnect and onCleared.
     * spotifySdk reads it both to decide whether to connect and to filter the subject.
     */
    public AtomicBoolean isConnected = new AtomicBoolean(false);
    /**
     * Claimed with compareAndSet in spotifySdk, so only one caller starts a connect while
     * disconnected. The connection callbacks, disconnect and onCleared reset it.
     */
    AtomicBoolean isConnecting = new AtomicBoolean(false);
    /**
     * Holds Playd.now() from the latest successful connection, and -1 until the first one.
     */
    public long lastConnectedTimestamp = -1;

    //Tasks
    private BroadcastReceiver spotifyEventsBroadcastReceiver;
    /**
     * Holds the most recently connected remote. It is never reset to empty on disconnect, so the
     * old remote remains its value until the next onNext. Because spotifySdk filters by
     * isConnected when each item arrives, the replayed stale value is dropped while disconnected,
     * and the caller waits for the next publish or its timeout.
     */
    BehaviorSubject<Optional<SpotifyAppRemote>> appRemote;
    /**
     * Marks the accessPlayerApiSync call that is still current. Each call clears the map and adds
     * its own millisecond id, so an older call finds its id gone after its blocking wait and
     * returns null. Two calls in the same millisecond share a key, and then neither is treated as
     * obsolete.
     */
    private ConcurrentHashMap<Long, Object> playerApiRequests;
    /**
     * Future of the latest submit. It is cancelled with interrupt by the next submit and by
     * onCleared.
     */
    private Future<?> lastExecution;
    /**
     * Tag for connect runnables on mainHandler, so they can be removed without touching other
     * posted work.
     */
    private final Object pendingConnectToken = new Object();

    //SpotifyAppRemote
    private Subscription<PlayerState> playerStateSubscription;
    /**
     * Identifiers of components that need the connection. While the list is non-empty, a connect
     * failure schedules a reconnect, and emptying it through removeSpotifyUsingComponentListener
     * disconnects.
     */
    CopyOnWriteArrayList<String> spotifyUsingComponentListener;
    /**
     * Notified from the connect failure handler and from playUntilSuccess. Copy-on-write lists let
     * these loops run while other threads add or remove listeners.
     */
    CopyOnWriteArrayList<RemoteSdkEvent> remoteSdkEventListener;
    private CopyOnWriteArrayList<PlaybackEvent> playbackEventListener;

    //Constructor
    //--------------------------------------------------------------------------------
    public RemoteSdkManager(IAudioManager audioManager,
                            IBitmapCacheManager bitmapCacheManager,
                            SpotifyWebApiRepository spotifyWebApiRepository,
                            ExecutorService executorService) {

        this.audioManager = audioManager;
        this.bitmapCacheManager = bitmapCacheManager;
        this.spotifyWebApiRepository = spotifyWebApiRepository;
        this.executorService = executorService;
        this.mainHandler = new Handler(Looper.getMainLooper());

        // The thread name includes the current time, so separate instances get distinct names. The
        // thread has to be started before getLooper, which returns the looper only once the thread
        // is running.
        this.backgroundHandlerThread = new HandlerThread(TAG + System.currentTimeMillis());
        this.backgroundHandlerThread.start();
        Looper handlerThreadLooper = this.backgroundHandlerThread.getLooper();
        this.backgroundHandler = new Handler(handlerThreadLooper);

        remoteSdkEventListener = new CopyOnWriteArrayList<>();
        playbackEventListener = new CopyOnWriteArrayList<>();
        spotifyUsingComponentListener = new CopyOnWriteArrayList<>();
        // Created without an initial value, so spotifySdk waits until the first onNext from
        // onConnected.
        this.appRemote = BehaviorSubject.create();

        // Starts empty; accessPlayerApiSync fills it with one entry per call.
        playerApiRequests = new ConcurrentHashMap<>();
    }

    //Implemented IManager Methods
    //--------------------------------------------------------------------------------
    @Override
    public void onCleared() {
        // Teardown order: player-state handler, then every runnable queued on mainHandler (pending
        // connects included), then the handler thread, then the connection, the subject and
        // finally the command executor.
        Log.e(TAG, "Clear Data");
        if (reactivePlayerStateHandler != null) {
            reactivePlayerStateHandler.unregister();
        }

        this.mainHandler.removeCallbacksAndMessages(null);
        this.backgroundHandlerThread.quit();

        try {
            // Disconnects inline on the calling thread. disconnectFromSpotifyRemoteSDK would post
            // the same work to mainHandler instead.
            Optional<SpotifyAppRemote> optionalRemote = appRemote.getValue();
            if (optionalRemote != null && optionalRemote.getVal() != null) {
                // The player-state subscription is cancelled only while still connected.
                if (isConnected.get()) {
                    unsubscribeFromPlaybackEvents();
                }
                SpotifyAppRemote.disconnect(optionalRemote.getVal());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when disconnect throws, so both flags always end up false after teardown.
            this.isConnected.set(false);
            this.isConnecting.set(false);
        }

        // Completing the subject ends any spotifySdk call blocked on it: the empty take(1) makes
        // blockingFirst throw, and because hasComplete() is now true, the catch block returns an
        // empty Optional. A completed subject ignores later onNext calls, so connections made
        // afterwards never reach waiting callers.
        this.appRemote.onComplete();

        if (lastExecution != null) {
            // Interrupts the running command. shutdownNow also drops queued tasks, and a later
            // submit gets a fresh executor through singleThreadExecutor().
            boolean resultCanceled = lastExecution.cancel(true);
            singleThreadExecutor.shutdownNow();
            if(resultCanceled) {
                Log.d(TAG, "Last Execution was canceled.");
            }
        }
    }

    //Private Methods
    //--------------------------------------------------------------------------------
    private ScheduledExecutorService singleThreadExecutor() {
        // submit and onCleared call shutdownNow, and a shut-down executor rejects new tasks, so it
        // is replaced here before use.
        if (singleThreadExecutor.isShutdown() || singleThreadExecutor.isTerminated()) {
            this.singleThreadExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        return singleThreadExecutor;
    }

    /**
     * Every caller passes true, so each new command interrupts the previous one. The interrupt
     * reaches the Thread.sleep calls in the retry loops, whose catch blocks return null. For
     * example, pause() sent during play()'s seek retries stops the seek loop and then pauses.
     * Because shutdownNow leaves the field shut down, the submit on the next line goes through
     * singleThreadExecutor(), which creates a new executor.
     */
    private void submit(boolean terminateOldTaskIfRunning, Runnable newTask) {
        //If there is still tasks in the executor, cancel the last one.
        if(terminateOldTaskIfRunning && lastExecution != null) {
            boolean resultCanceled = lastExecution.cancel(true);
            singleThreadExecutor.shutdownNow();
            if(resultCanceled) {
                Log.d(TAG, "Last Execution was canceled.");
            }
        }

        Log.d(TAG, "New Execution posted.");
        lastExecution = singleThreadExecutor().submit(newTask);
    }

    //Handle Connection to Spotify Remote SDK
    //--------------------------------------------------------------------------------
    private Optional<SpotifyAppRemote> spotifySdk(boolean connectNecessary) {
        // Uses the defaults: retry after a timeout, and a 10-second wait for the connection.
        return spotifySdk(connectNecessary, true, -1);
    }

    /**
     * Blocks the calling thread until a connected remote is available or the timeout path returns
     * an empty Optional. Connecting, waiting for the network, waiting on the subject and the
     * capability probe all happen here. Retries call the one-argument overload, so they go back to
     * the 10-second default even if a different timeout was given.
     */
    private Optional<SpotifyAppRemote> spotifySdk(boolean connectNecessary,
                                             boolean retryOnTimeout,
                                             int timeout) {

        try {
            // True for exactly one caller while disconnected; everyone else skips the connect and
            // only waits on the subject.
            final boolean connect = !isConnected.get() && isConnecting.compareAndSet(false, true);
            if (connect) {
                isConnecting.set(true);
                Log.d(TAG, "Connecting to Spotify Remote SDK");
                // A caller that starts a connect always waits for the network first, whatever
                // connectNecessary was.
                connectNecessary = true;
            }

            if (connectNecessary) {
                // Wait for an available Network Connection
                Boolean networkConnectivityAvailable = Playd.observeEnabledNetwork().take(1).blockingFirst();
                Log.d(TAG, "Connectivity available: " + networkConnectivityAvailable);
            }

            if (connect) {
                // A delay of 0 posts the connect at once, without the disconnect that
                // connectToRemoteSDK does for positive delays.
                connectToRemoteSDK(0);
            }
            else {
                Log.d(TAG, "Already connected to Spotify Remote SDK.");
            }

            // Waits for the first item that arrives while isConnected is true. An error in the
            // subject becomes an empty Optional, and if nothing arrives within the timeout
            // (timeout seconds if positive, otherwise 10; pause passes 1), the fallback also gives
            // an empty Optional. The result is never null, only possibly empty.
            Optional<SpotifyAppRemote> optionalRemote = appRemote.filter(o -> isConnected.get())
                    .take(1).onErrorReturnItem(new Optional<>(null))
                    .timeout(timeout > 0 ? timeout : 10, TimeUnit.SECONDS, Observable.just(new Optional<>(null)))
                    .blockingFirst();

            SpotifyAppRemote remote = optionalRemote.getVal();
            if(remote == null) {
                // Retries indefinitely while the remote stays unavailable; each round waits up to
                // another 10 seconds.
                if (retryOnTimeout) {
                    Log.e(TAG, "Not able to connect to SDK within 10 seconds. Try again.");
                    return spotifySdk(connectNecessary);
                }
                else {
                    Log.e(TAG, "Not able to connect to SDK within " + timeout + " seconds. Don't wait for the result. Return null Optional.");
                    return new Optional<>(null);
                }
            }

            // When the remote reports itself as not connected, a capabilities request is used as a
            // probe. A null result sleeps 3 or 5 seconds and retries even if retryOnTimeout is
            // false. Non-null capabilities let the remote be returned as it is.
            if (!remote.isConnected()) {
                Capabilities capabilities = remote.getUserApi().getCapabilities().await().getData();
                if (capabilities == null) {
                    Log.e(TAG, "Capabilities returned null-value. Retry in 3-5 seconds...");
                    long retrySleep = BasicToolkit.isHighEndDevice() ? 3000 : 5000;
                    Thread.sleep(retrySleep);
                    return spotifySdk(connectNecessary);
                }
            }

            Log.d(TAG, "Successfully connected to Spotify Remote SDK.");

            return optionalRemote;

        }
        catch (Exception e) {
            // Without retryOnTimeout, or once the subject has completed, the empty Optional is
            // returned. Otherwise any exception leads to a 3 or 5 second sleep and a fresh
            // attempt. An interrupt during that sleep only skips the sleep.
            e.printStackTrace();
            if (!retryOnTimeout || appRemote.hasComplete()) {
                return new Optional<>(null);
            }
            try {
                Log.e(TAG, "Retry in 3-5 seconds...");
                long retrySleep = BasicToolkit.isHighEndDevice() ? 3000 : 5000;
                Thread.sleep(retrySleep);
            } catch (InterruptedException sleepException) {
                sleepException.printStackTrace();
            }

            return spotifySdk(connectNecessary);
        }
    }

    /**
     * With a positive delay, a disconnect is posted first, which runs before the delayed connect
     * because it was queued for the current time. Every retry path inside passes 3000 or 5000 ms
     * depending on the device, so each retry disconnects before reconnecting.
     */
    final void connectToRemoteSDK(long delayMs) {
        if (delayMs > 0) {
            disconnectFromSpotifyRemoteSDK();
        }

        Runnable connectToSdkRunnable = () -> {
            try {
                // The SDK calls back into the listener with either onConnected or onFailure. Both
                // callbacks only set flags, notify listeners or post further attempts.
                SpotifyAppRemote.connect(Playd.context(), SpotifyHelper.CONNECTIONS_PARAMS, new Connector.ConnectionListener() {
                    @Override
                    public void onConnected(final SpotifyAppRemote spotifyAppRemote) {
                        try {
                            Log.e(TAG, "Connected to Spotify Remote SDK: " + spotifyAppRemote);

                            // A null remote resets both flags and publishes nothing, so waiting
                            // callers run into their timeout.
                            if (spotifyAppRemote == null) {
                                isConnecting.set(false);
                                isConnected.set(false);
                                return;
                            }

                            lastConnectedTimestamp = Playd.now();

                            // The flags are set before onNext because spotifySdk's filter checks
                            // isConnected when the item arrives; publishing first would drop the
                            // item for waiting callers.
                            isConnecting.set(false);
                            isConnected.set(true);

                            appRemote.onNext(new Optional<>(spotifyAppRemote));
                            // Subscribing to player state happens after publishing, so waiting
                            // callers are released even if subscribing fails. Its own failure path
                            // schedules a reconnect.
                            subscribeToPlaybackEvents(spotifyAppRemote);

                        } catch (Exception e) {
                            // Any exception after connecting leads to a delayed reconnect, which
                            // first posts a disconnect.
                            e.printStackTrace();
                            long reconnectDelay = BasicToolkit.isHighEndDevice() ? 3000 : 5000;
                            connectToRemoteSDK(reconnectDelay);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // Clearing both flags lets the next spotifySdk caller win the
                        // compareAndSet and start a fresh connect.
                        isConnecting.set(false);
                        isConnected.set(false);

                        long reconnectDelay = BasicToolkit.isHighEndDevice() ? 3000 : 5000;

                        // A failure without a throwable always reconnects, whether or not any
                        // component is registered.
                        if (throwable == null) {
                            connectToRemoteSDK(reconnectDelay);
                            return;
                        }

                        throwable.printStackTrace();
                        if (throwable instanceof SpotifyAppRemoteException) {
                            // The only failure matched by message text. It reconnects, notifies
                            // listeners with code 6 and returns before all the checks below.
                            if (throwable.getMessage() != null && throwable.getMessage().contains("Result was not delivered on time")) {
                                Log.e(TAG, "Spotify Remote SDK Result was not delivered on time. Reconnect.");
                                connectToRemoteSDK(reconnectDelay);

                                for (RemoteSdkEvent remoteSdkEvent : remoteSdkEventListener) {
                                    remoteSdkEvent.spotifyErrorOccurred(6);
                                }
                                return;
                            }
                        }
                        // Logged-out, unauthorized, offline and unsupported-version failures
                        // notify listeners and return without reconnecting, even while components
                        // are registered. Authentication failure notifies with code 5 but
                        // continues to the checks below.
                        if (throwable instanceof NotLoggedInException || throwable instanceof UserNotAuthorizedException) {
                            for (RemoteSdkEvent remoteSdkEvent : remoteSdkEventListener) {
                                remoteSdkEvent.spotifyLoggedOut();
                            }
                            return;
                        } else if (throwable instanceof OfflineModeException) {
                            for (RemoteSdkEvent remoteSdkEvent : remoteSdkEventListener) {
                                remoteSdkEvent.spotifyErrorOccurred(2);
                            }
                            return;
                        } else if (throwable instanceof UnsupportedFeatureVersionException) {
                            for (RemoteSdkEvent remoteSdkEvent : remoteSdkEventListener) {
                                remoteSdkEvent.spotifyErrorOccurred(3);
                            }
                            return;
                        } else if (throwable instanceof AuthenticationFailedException) {
                            for (RemoteSdkEvent remoteSdkEvent : remoteSdkEventListener) {
                                remoteSdkEvent.spotifyErrorOccurred(5);
                            }
                        }

                        // Termination and disconnection notify listeners and continue, so they can
                        // still reach the reconnect at the end.
                        if (throwable instanceof SpotifyConnectionTerminatedException ||
                                throwable instanceof SpotifyDisconnectedException) {
                            for (RemoteSdkEvent remoteSdkEvent : remoteSdkEventListener) {
                                remoteSdkEvent.spotifyTerminated();
                            }
                        }

                        // These three checks only record non-fatal reports to Crashlytics; they do
                        // not stop the handler.
                        if (throwable instanceof SecurityException) {
                            FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG, "connect/onFailure", "Catched SecurityException: " + throwable.getMessage()));
                        }
                        if (throwable instanceof IllegalStateException) {
                            FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG, "connect/onFailure", "Catched IllegalStateException: " + throwable.getMessage()));
                        }
                        if (throwable instanceof SpotifyRemoteServiceException) {
                            FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG, "connect/onFailure", "Catched SpotifyRemoteServiceException: " + throwable.getMessage()));
                        }

                        // For failures that reach this point, a reconnect happens only while some
                        // component is registered. Otherwise the connection stays down until the
                        // next spotifySdk call starts one.
                        if (spotifyUsingComponentListener.size() > 0) {
                            Log.e(TAG, "Spotify Remote SDK was terminated but there are still ComponentListener registered. Reconnect");
                            connectToRemoteSDK(reconnectDelay);
                        }
                    }
                });
            } catch (Exception exception) {
                // Catches exceptions thrown synchronously by connect itself, as opposed to those
                // delivered through onFailure.
                exception.printStackTrace();
                long reconnectDelay = BasicToolkit.isHighEndDevice() ? 3000 : 5000;
                connectToRemoteSDK(reconnectDelay);
            }
        };

        //Wait for the given delay, then connect
        mainHandler.removeCallbacksAndMessages(pendingConnectToken);
        // Earlier connect attempts were removed just above, so only the newest one stays pending.
        // Mute, unmute and disconnect runnables queued on mainHandler are kept.
        mainHandler.postAtTime(connectToSdkRunnable, pendingConnectToken, SystemClock.uptimeMillis() + delayMs);
    }

    /**
     * Posted to the main looper, so it runs in order with queued connect attempts. The flags are
     * cleared in finally even if disconnect throws. appRemote keeps the old remote as its value.
     */
    public void disconnectFromSpotifyRemoteSDK() {
        mainHandler.post(() -> {
            try {
                Optional<SpotifyAppRemote> optionalRemote = appRemote.getValue();
                if (optionalRemote != null) {
                    SpotifyAppRemote remote = optionalRemote.getVal();
                    if (remote != null) {
                        Log.e(TAG, "Disconnecting from Spotify RemoteSDK...");
                        // The player-state subscription is cancelled only while still marked as
                        // connected.
                        if (isConnected.get()) {
                            unsubscribeFromPlaybackEvents();
                        }
                        SpotifyAppRemote.disconnect(remote);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.isConnected.set(false);
                this.isConnecting.set(false);
            }
        });
    }

    /**
     * Runs on executorService. It returns early when Spotify is already playing. Otherwise
     * (paused, or the state could not be read) it mutes directly on this thread, waits 300 ms, and
     * calls resume and then pause, each awaited. The finally block clears every queued mainHandler
     * runnable, pending connects included, before posting the unmute for 300 ms later.
     */
    private void wakeUpSpotify(SpotifyAppRemote spotifyAppRemote) {
        executorService.execute(() -> {
        PlayerApi playerApi = spotifyAppRemote.getPlayerApi();

        PlayerState playerState = playerApi.getPlayerState().await().getData();
        if (playerState != null) {
            if (!playerState.isPaused) {
                return;
            }
        }

        try {
            mute().run();
            Thread.sleep(300);
            playerApi.resume().await().getData();
            playerApi.pause().await().getData();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.postDelayed(unmute(), 300);
        }});
    }

    //Receive PlaybackEvent
    //--------------------------------------------------------------------------------
    final void subscribeToPlaybackEvents(SpotifyAppRemote spotifyAppRemote) {
        Log.d(TAG, "Subscribe to Spotify Player Events");
        try {
            if (playerStateSubscription == null) {
                this.playerStateSubscription = spotifyAppRemote.getPlayerApi().subscribeToPlayerState();
            } else {
                playerStateSubscription.cancel();
                this.playerStateSubscription = spotifyAppRemote.getPlayerApi().subscribeToPlayerState();
            }

            Log.d(TAG, "Successfully subscribed to Spotify Player Events");
        } catch (Exception playerStateException) {
            FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG, "subscribeToPlaybackEvents", "Catched Exception: " + playerStateException.getMessage()));
            Log.e(TAG, "Error while subscribing to PlaybackEvents. Reconnect to Remote SDK");
            long timeout = BasicToolkit.isHighEndDevice() ? 3000 : 5000;
            connectToRemoteSDK(timeout);
        }
    }

    /**
     * The subscription is cancelled only while connected, but the field is nulled either way, so
     * the next subscribe starts fresh. Failures to unregister the receiver are ignored, and any
     * other exception is only printed.
     */
    private void unsubscribeFromPlaybackEvents() {
        try {
            Log.d(TAG, "Unsubscribe from Player Events");
            if (playerStateSubscription != null) {
                if (isConnected.get()) {
                    playerStateSubscription.cancel();
                }
                playerStateSubscription = null;
            }

            if (reactivePlayerStateHandler != null) {
                reactivePlayerStateHandler.unregister();
            }

            if (spotifyEventsBroadcastReceiver != null) {
                try {
                    Playd.context().unregisterReceiver(spotifyEventsBroadcastReceiver);
                } catch (Exception ignored) {
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards to the player-state handler when one exists; disable is called by
     * accessPlayerApiSync before it hands out a PlayerApi.
     */
    public void enable() {
        if (reactivePlayerStateHandler != null) {
            reactivePlayerStateHandler.enable();
        }
    }

    private void disable() {
        if (reactivePlayerStateHandler != null) {
            reactivePlayerStateHandler.disable();
        }
    }

    /**
     * Blocking, and it retries without limit until a remote is available. It returns null only
     * when the subject has completed.
     */
    private SpotifyAppRemote accessRemoteSDK(boolean connectNecessary) {
        return spotifySdk(connectNecessary).getVal();
    }

    /**
     * Cold: each subscription runs one blocking lookup on executorService. It emits the remote
     * once and does not complete afterwards; with no remote it completes without emitting. Callers
     * therefore use take(1) or dispose to end the stream.
     */
    public Observable<SpotifyAppRemote> accessRemoteSDKAsync(boolean connectNecessary) {
        return Observable.create(new ObservableOnSubscribe<SpotifyAppRemote>() {
            @Override
            public void subscribe(ObservableEmitter<SpotifyAppRemote> emitter) throws Exception {
                executorService.execute(() -> {
                    SpotifyAppRemote remote = accessRemoteSDK(connectNecessary);
                    if(remote == null) {
                        emitter.onComplete();
                    }
                    else {
                        emitter.onNext(remote);
                    }
                });
            }
        });
    }

    private PlayerApi accessPlayerApiSync(boolean playbackAction, boolean connectNecessary) {
        // -1 selects spotifySdk's default 10-second wait.
        return accessPlayerApiSync(playbackAction, connectNecessary, -1);
    }

    /**
     * Returns null when no remote arrives in time, when a newer call has started meanwhile, or
     * when a playback action is requested and the user cannot play on demand. Non-playback actions
     * skip the blocking capability check.
     */
    private PlayerApi accessPlayerApiSync(boolean playbackAction, boolean connectNecessary, int timeoutSeconds) {
        //1. Clear obsolete tasks
        playerApiRequests.clear();

        //2. Set valid background task
        long timeId = System.currentTimeMillis();
        playerApiRequests.put(timeId, new Object());

        //3. Try so access spotify api
        SpotifyAppRemote remote = spotifySdk(connectNecessary, false, timeoutSeconds).getVal();

        //4. Abort if newer execution posted
        if (!playerApiRequests.containsKey(timeId)) {
            Log.e(TAG, "Abort obsolete call with id " + timeId);
            return null;
        }

        if(remote == null) {
            return null;
        }

        if(!playbackAction || isPremium(remote)) {
            // The player-state handler is disabled each time a PlayerApi is handed out.
            disable();
            return remote.getPlayerApi();
        }
        else {
            Log.e(TAG, "Spotify User NOT Premium, don't access PlayerAPI");
            return null;
        }
    }

    //Receive Event if Spotify Remote SDK changes PlayerContext
    //--------------------------------------------------------------------------------
    public Observable<PlayerContext> observePlayerContext() {
        // For the remote emitted by accessRemoteSDKAsync, subscribes to SDK player-context events
        // and forwards each one. SDK errors are only printed and do not end the stream. Disposing
        // cancels the SDK subscription, which is created as soon as apply runs.
        return accessRemoteSDKAsync(true).switchMap(new Function<SpotifyAppRemote, ObservableSource<PlayerContext>>() {
            @Override
            public ObservableSource<PlayerContext> apply(SpotifyAppRemote spotifyAppRemote) throws Exception {
                if(spotifyAppRemote == null) {
                    return null;
                }

                final Subscription<PlayerContext> subscription = spotifyAppRemote.getPlayerApi().subscribeToPlayerContext();
                return Observable.create(new ObservableOnSubscribe<PlayerContext>() {
                    @Override
                    public void subscribe(ObservableEmitter<PlayerContext> emitter) throws Exception {
                        subscription.setEventCallback((playerContext) -> {
                                    emitter.onNext(playerContext);
                                })
                                .setErrorCallback(throwable -> {
                                    throwable.printStackTrace();
                                });
                    }
                }).doOnDispose(() -> subscription.cancel());
            }
        }).doOnError(Throwable::printStackTrace);
    }

    //Observers
    //--------------------------------------------------------------------------------
    public Observable<Boolean> addToPlaybackQueue(String trackId) {
        // take(1) limits the work to the first remote. The inner observable emits one Boolean per
        // SDK result and never completes, so subscribers finish it with take(1) or dispose. The
        // same holds for addToFavourites and isTrackAlreadyInFavourites.
        return accessRemoteSDKAsync(true).take(1).switchMap(new Function<SpotifyAppRemote, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(SpotifyAppRemote spotifyAppRemote) throws Exception {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        spotifyAppRemote.getPlayerApi().queue(SpotifyHelper.completeTrackId(trackId))
                        .setResultCallback(empty -> {
                            Log.d(TAG, "Successfully added track with id " + trackId + " to Spotify Playback Queue");
                            emitter.onNext(true);})
                        .setErrorCallback(throwable -> {
                            throwable.printStackTrace();
                            // SDK errors are emitted as false instead of onError, so the stream
                            // itself does not fail.
                            emitter.onNext(false);
                        });
                    }
                });
            }
        });
    }

    public Observable<Boolean> addToFavourites(String trackId) {
        return accessRemoteSDKAsync(true).take(1).switchMap(new Function<SpotifyAppRemote, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(SpotifyAppRemote spotifyAppRemote) throws Exception {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        // Emits true when the SDK accepts the library add, and false on error.
                        spotifyAppRemote.getUserApi().addToLibrary(SpotifyHelper.completeTrackId(trackId))
                        .setResultCallback(empty -> {
                            emitter.onNext(true);
                        })
                        .setErrorCallback(throwable -> {
                            throwable.printStackTrace();
                            emitter.onNext(false);
                        });
                    }
                });
            }
        });
    }

    public Observable<Boolean> isTrackAlreadyInFavourites(String trackId) {
        return accessRemoteSDKAsync(true).take(1).switchMap(new Function<SpotifyAppRemote, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(SpotifyAppRemote spotifyAppRemote) throws Exception {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        // Both "not in library" and an SDK error emit false, so callers cannot
                        // tell the two apart.
                        spotifyAppRemote.getUserApi().getLibraryState(SpotifyHelper.completeTrackId(trackId))
                        .setResultCallback(libraryState -> {
                            emitter.onNext(libraryState.isAdded);
                        })
                        .setErrorCallback(throwable -> {
                            throwable.printStackTrace();
                            emitter.onNext(false);
                        });
                    }
                });
            }
        });
    }

    /**
     * Uses getRealtimePlayerState, which does not force a network wait. The listener is called
     * only when a track is emitted: without a remote, on failure, for an ad or with no track, the
     * stream completes empty and the listener is never called.
     */
    public void refreshConnection(SimpleCallback<Void> listener) {
        getRealtimePlayerState().subscribe(spotifyTrackOptional -> {
            Log.d(TAG, "Refreshed Connection: " + (spotifyTrackOptional == null ? "null" : spotifyTrackOptional.toString()));

            if (listener != null) {
                listener.onResult(null);
            }
        });
    }

    //Register Listeners
    //--------------------------------------------------------------------------------
    public void addPlaybackEventListener(RemoteSdkManager.PlaybackEvent listener) {
        // The logged new size is computed rather than read back. Duplicate listeners are allowed.
        int oldSize = playbackEventListener.size();
        int newSize = oldSize + 1;
        Log.d(TAG, "Add Playback Event Listener: Old size: " + oldSize + ", New size: " + newSize);
        playbackEventListener.add(listener);
    }

    public void removePlaybackListener(RemoteSdkManager.PlaybackEvent listener) {
        int oldSize = playbackEventListener.size();
        int newSize = oldSize - 1;
        Log.d(TAG, "Remove Playback Event Listener: Old size: " + oldSize + ", New size: " + newSize);
        // Matches by getIdentifier rather than by reference, and removes only the first entry with
        // an equal identifier.
        for (int i = 0; i < playbackEventListener.size(); i++) {
            if (playbackEventListener.get(i).getIdentifier().equals(listener.getIdentifier())) {
                playbackEventListener.remove(i);
                break;
            }
        }
    }

    public void addSpotifyRemoteListener(RemoteSdkEvent listener) {
        int oldSize = remoteSdkEventListener.size();
        int newSize = oldSize + 1;
        Log.d(TAG, "Add RemoteEventListener: Old size: " + oldSize + ", New size: " + newSize);
        remoteSdkEventListener.add(listener);
    }

    /**
     * Matches by identifier and removes only the first match, in the same way as
     * removePlaybackListener.
     */
    public void removeSpotifyRemoteListener(RemoteSdkEvent listener) {
        for (int i = 0; i < remoteSdkEventListener.size(); i++) {
            if (remoteSdkEventListener.get(i).getIdentifier().equals(listener.getIdentifier())) {
                remoteSdkEventListener.remove(i);
                break;
            }
        }
    }

    //Register Listeners
    //--------------------------------------------------------------------------------
    public void addSpotifyUsingComponentListener(String listenerIdentifier) {
        // The identifier is added at once, before the blocking connect runs on executorService.
        // Duplicates are allowed, so each add needs its own remove.
        int oldSize = spotifyUsingComponentListener.size();
        int newSize = oldSize + 1;
        Log.d(TAG, "Add SpotifyUsingComponentListener: Old size: " + oldSize + ", New size: " + newSize);
        spotifyUsingComponentListener.add(listenerIdentifier);

        // spotifySdk(true) waits for the network, connects if needed and blocks until connected;
        // its result is discarded.
        executorService.execute(() -> {
            spotifySdk(true);
        });
    }

    public void removeSpotifyUsingComponentListener(String listenerIdentifier) {
        // Removes only the first equal identifier, so one of each duplicate pair stays.
        for (int i = 0; i < spotifyUsingComponentListener.size(); i++) {
            if (spotifyUsingComponentListener.get(i).equals(listenerIdentifier)) {
                spotifyUsingComponentListener.remove(i);
                break;
            }
        }
        // The list is checked even when nothing was removed, so removing an unknown identifier
        // while the list is empty also posts a disconnect.
        if (spotifyUsingComponentListener.size() == 0) {
            Log.d(TAG, "This was the last SpotifyUsingComponentListener. Disconnect from Spotify Remote SDK");
            disconnectFromSpotifyRemoteSDK();
        }
    }

    //Spotify Commands
    //--------------------------------------------------------------------------------
    private Result<Empty> seekUntilSuccess(PlayerApi api, LivePlaybackPosition livePlaybackPosition) {
        if(LAST_SEEK_DELAY < 0) {
            LAST_SEEK_DELAY = BasicToolkit.isHighEndDevice() ? 150 : 300;
        }

        int retry = 0;
        try {
            while (true) {
                long actionBefore = System.currentTimeMillis();

                long newPosition = livePlaybackPosition.calculateLivePlaybackPosition(Playd.now()) + LAST_SEEK_DELAY + ADDITIONAL_SEEK_DELAY;
                Result<Empty> result = callToSpotify(api.seekTo(newPosition), "seekTo");
                if (result == null) {
                    retry++;
                    Log.e(TAG, "Spotify-Call seekTo failed. Result is null. Cancel & Retry, current retryCount = " + retry);
                } else if (result.isSuccessful()) {
                    Log.e(TAG, "Spotify-Call-Result seekTo is successful");

                    // Measures from just before this attempt's target was computed, so only the
                    // successful attempt's round trip is stored, not the earlier failures.
                    LAST_SEEK_DELAY = System.currentTimeMillis() - actionBefore;
                    return result;
                } else {
                    retry++;
                    Log.e(TAG, "Spotify-Call seekTo failed. Result is false. Cancel & Retry, current retryCount = " + retry);
                }

                Thread.sleep(RETRY_SLEEPING_TIME_SHORT);
                if (retry == RETRY_MAX_COUNT) {
                    break;
                }
            }

            Thread.sleep(RETRY_SLEEPING_TIME_LONG);
        } catch (Exception exception) {
            exception.printStackTrace();
            LAST_SEEK_DELAY = -1;
            return null;
        }

        long newPosition = livePlaybackPosition.calculateLivePlaybackPosition(Playd.now());
        return callToSpotify(api.seekTo(newPosition), "seekTo");
    }

    /**
     * Same retry pattern as the live overload, but with a fixed position and without touching
     * LAST_SEEK_DELAY. The final call's result may be unsuccessful, and null comes only from a
     * failed call or an exception.
     */
    private Result<Empty> seekUntilSuccess(PlayerApi api, long position) {
        int retry = 0;
        try {
            while (true) {
                Result<Empty> result = callToSpotify(api.seekTo(position), "seekTo");
                if (result == null) {
                    retry++;
                    Log.e(TAG, "Spotify-Call seekTo failed. Result is null. Cancel & Retry, current retryCount = " + retry);
                } else if (result.isSuccessful()) {
                    Log.e(TAG, "Spotify-Call-Result seekTo is successful");
                    return result;
                } else {
                    retry++;
                    Log.e(TAG, "Spotify-Call seekTo failed. Result is false. Cancel & Retry, current retryCount = " + retry);
                }

                Thread.sleep(RETRY_SLEEPING_TIME_SHORT);
                if (retry == RETRY_MAX_COUNT) {
                    break;
                }
            }

            Thread.sleep(RETRY_SLEEPING_TIME_LONG);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }

        return callToSpotify(api.seekTo(position), "seekTo");
    }

    private Result<Empty> playUntilSuccess(PlayerApi api, String spotifyTrackUri) {
        return playUntilSuccess(api, spotifyTrackUri, false);
    }

    /**
     * After ten failed attempts, a 2-second sleep and an eleventh attempt, the first round
     * disconnects, notifies listeners with code 6, sleeps 3 or 5 s, gets a fresh PlayerApi
     * (connecting if needed) and recurses once with isRetryAfterReconnection set. The second round
     * only records a Crashlytics report, so recursion is at most one level deep. Unlike the seek
     * loops, every failure ends in null, never in an unsuccessful result.
     */
    private Result<Empty> playUntilSuccess(PlayerApi api, String spotifyTrackUri, boolean isRetryAfterReconnection) {
        try {
            int retry = 0;
            while (true) {
                Result<Empty> result = callToSpotify(api.play(spotifyTrackUri), "play");
                if (result == null) {
                    retry++;
                    Log.e(TAG, "Spotify-Call play failed. Result is null. Cancel & Retry, current retryCount = " + retry);
                } else if (result.isSuccessful()) {
                    Log.e(TAG, "Spotify-Call-Result play is successful");
                    return result;
                } else {
                    retry++;
                    Log.e(TAG, "Spotify-Call play failed. Result is false. Cancel & Retry, current retryCount = " + retry);
                }

                Thread.sleep(RETRY_SLEEPING_TIME_SHORT);
                if (retry == RETRY_MAX_COUNT) {
                    break;
                }
            }

            Thread.sleep(RETRY_SLEEPING_TIME_LONG);
            Result<Empty> result = callToSpotify(api.play(spotifyTrackUri), "play");
            if (result == null) {
                Log.e(TAG, "Spotify-Call play failed. Result is null. Cancel & Retry, current retryCount = " + (retry+1));
            } else if (result.isSuccessful()) {
                Log.e(TAG, "Spotify-Call-Result play is successful");
                return result;
            } else {
                Log.e(TAG, "Spotify-Call play failed. Result is false. Cancel & Retry, current retryCount = " + (retry+1));
            }

            if(isRetryAfterReconnection) {
                FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG, "playUntilSuccess", "No Success even after reconnecting"));
            }
            else {
                disconnectFromSpotifyRemoteSDK();
                for(RemoteSdkEvent event : remoteSdkEventListener) {
                    event.spotifyErrorOccurred(6);
                }

                Thread.sleep(BasicToolkit.isHighEndDevice() ? 3000 : 5000);

                // Goes back through accessPlayerApiSync, so this nested lookup also replaces the
                // request marker and checks premium again.
                PlayerApi playerApi = accessPlayerApiSync(true, true);
                if(playerApi == null) {
                    FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG, "playUntilSuccess", "No Success after received null-playerApi after reconnecting"));
                }
                else {
                    return playUntilSuccess(playerApi, spotifyTrackUri, true);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }

        return null;
    }

    /**
     * Same retry pattern as the fixed-position seek: ten attempts, a 2-second sleep, then a final
     * call whose result is returned as it is.
     */
    private Result<Empty> skipToIndexUntilSuccess(PlayerApi api, String trackId, int index) {
        int retry = 0;
        try {
            while (true) {
                Result<Empty> result = callToSpotify(api.skipToIndex(trackId, index), "skipToIndex");
                if (result == null) {
                    retry++;
                    Log.e(TAG, "Spotify-Call skipToIndex failed. Result is null. Cancel & Retry, current retryCount = " + retry);
                } else if (result.isSuccessful()) {
                    Log.e(TAG, "Spotify-Call-Result skipToIndex is successful");
                    return result;
                } else {
                    retry++;
                    Log.e(TAG, "Spotify-Call skipToIndex failed. Result is false. Cancel & Retry, current retryCount = " + retry);
                }

                Thread.sleep(RETRY_SLEEPING_TIME_SHORT);
                if (retry == RETRY_MAX_COUNT) {
                    break;
                }
            }

            Thread.sleep(RETRY_SLEEPING_TIME_LONG);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }

        return callToSpotify(api.skipToIndex(trackId, index), "skipToIndex");
    }

    /**
     * Blocks until the SDK delivers the result of the call.
     */
    private Result<Empty> callToSpotify(CallResult<Empty> call, String callName) {
        Log.e(TAG, "Starting Spotify-Call: " + callName);
        return call.await();
    }

    //Spotify Remote SDK Interface
    //--------------------------------------------------------------------------------
    public void play(String trackId, long playbackPositionMs, long liveTimestamp, boolean checkPlayerState, SimpleCallback<Boolean> listener) {
        submit(true, () -> {
            PlayerApi api = accessPlayerApiSync(true, true);
            if(api == null) {
                return;
            }

            String fullTrackId = SpotifyHelper.completeTrackId(trackId);
            if (checkPlayerState) {
                Log.e(TAG, "Play SAFE Spotify track with trackId " + trackId);
                PlayerState playerState = api.getPlayerState().await().getData();
                if (playerState == null) {
                    playWithRemoteSDK(api, fullTrackId, playbackPositionMs, liveTimestamp, listener);
                }
                else if (playerState.isPaused) {
                    playWithRemoteSDK(api, fullTrackId, playbackPositionMs, liveTimestamp, listener);
                }
                else if (playerState.track == null || !fullTrackId.equals(playerState.track.uri)) {
                    playWithRemoteSDK(api, fullTrackId, playbackPositionMs, liveTimestamp, listener);
                }
                else {
                    long newPosition = new LivePlaybackPosition(playbackPositionMs, liveTimestamp).calculateLivePlaybackPosition(Playd.now());
                    Log.d(TAG, "New Position " + newPosition);
                    Log.d(TAG, "Current Position " + playerState.playbackPosition);
                    // No seek is needed in this case, and the listener gets no result.
                    if (LivePlaybackPosition.isPlaybackPositionCorrect(newPosition, playerState.playbackPosition)) {
                        Log.d(TAG, "No need to play " + fullTrackId + ", it's already running");
                    }
                    else {
                        Log.d(TAG, "Same track but different position. Just seek");
                        Result<Empty> seekResult = seekUntilSuccess(api, new LivePlaybackPosition(playbackPositionMs, liveTimestamp));
                        if(seekResult == null) {
                            if(listener != null) {
                                listener.onResult(false);
                            }
                        }
                        else {
                            if(listener != null) {
                                listener.onResult(true);
                            }
                        }
                    }
                }
            } else {
                Log.e(TAG, "Play Spotify track with trackId " + fullTrackId);
                playWithRemoteSDK(api, fullTrackId, playbackPositionMs, liveTimestamp, listener);
            }
        });
    }

    /**
     * Blocks the caller's thread and bypasses submit, so it neither cancels nor is cancelled by
     * queued commands. The mute is posted to the front of the main queue, and the unmute is posted
     * 120 or 200 ms after all calls finish, whatever the outcome. A position of 0 skips both seek
     * and resume.
     */
    public boolean play(String spotifyTrackUri, long playbackPositionMs) {
        PlayerApi api = accessPlayerApiSync(true, true);
        if(api == null) {
            return false;
        }

        boolean success = true;

        mainHandler.postAtFrontOfQueue(mute());
        if (playUntilSuccess(api, spotifyTrackUri) == null) {
            success = false;
        }
        else if (playbackPositionMs != 0) {
            Result<Empty> seekResult = seekUntilSuccess(api, playbackPositionMs);
            if (seekResult != null) {
                Result<Empty> result = callToSpotify(api.resume(), "resume");
                if (result == null || !result.isSuccessful()) {
                    success = false;
                }
            } else {
                success = false;
            }
        }
        mainHandler.postDelayed(unmute(), BasicToolkit.isHighEndDevice() ? 120 : 200);

        return success;
    }

    /**
     * Computes the live position once and casts it to int, so values above Integer.MAX_VALUE
     * milliseconds wrap. If the Web API call fails, it falls back to the Remote SDK play, which
     * recomputes the position at that later time and keeps checkPlayerState.
     */
    public void playWithWebAPI(String trackId,
                               long playbackPositionMs,
                               long liveTimestamp,
                               boolean checkPlayerState,
                               SimpleCallback<Boolean> listener) {

        long newPosition = new LivePlaybackPosition(playbackPositionMs, liveTimestamp).calculateLivePlaybackPosition(Playd.now());

        spotifyWebApiRepository.playFromPosition(trackId, (int) newPosition, success -> {
            if(success) {
                Log.d(TAG, "Successfully played the track by using Spotify WEB API");
                if(listener != null) {
                    listener.onResult(true);
                }
            }
            else {
                Log.d(TAG, "Spotify WEB API not accessible. Use the Remote SDK");
                play(trackId, playbackPositionMs, liveTimestamp, checkPlayerState, listener);
            }
        });


    }

    private void playWithRemoteSDK(PlayerApi api, String fullTrackId, long playbackPositionMs, long liveTimestamp, SimpleCallback<Boolean> listener) {
        // The seek is done only when the live position is at least 6000 ms; for example 5999 plays
        // from the start and reports true right away, while 6000 mutes, plays, seeks and resumes.
        boolean withSeek = new LivePlaybackPosition(playbackPositionMs, liveTimestamp).calculateLivePlaybackPosition(Playd.now()) >= 6000;
        if (withSeek) {
            mainHandler.postAtFrontOfQueue(mute());
        }

        //Play
        Result<Empty> playResult = playUntilSuccess(api, fullTrackId);
        if (playResult == null) {
            if (listener != null) {
                listener.onResult(false);
            }
        }
        //Seek
        else if(withSeek) {
            Result<Empty> seekResult = seekUntilSuccess(api, new LivePlaybackPosition(playbackPositionMs, liveTimestamp));
            if (seekResult == null) {
                if (listener != null) {
                    listener.onResult(false);
                }
            } else {
                Result<Empty> result = callToSpotify(api.resume(), "resume");
                if (result != null && result.isSuccessful()) {
                    if (listener != null) {
                        listener.onResult(true);
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(false);
                    }
                }
            }
            // In the seek path, the unmute is posted after seek and resume have finished, whether
            // they succeeded or not.
            mainHandler.postDelayed(unmute(), BasicToolkit.isHighEndDevice() ? 120 : 200);
        }
        //Already playing from the start
        else {
            if(listener != null) {
                listener.onResult(true);
            }
        }
    }

    /**
     * Makes a single skipToIndex attempt without retries, and passes the playlist id unchanged,
     * unlike playLoop, which completes it first. The listener is called without a null check on
     * every path except a missing PlayerApi, so callers pass a non-null listener.
     */
    public void playFromPlaylist(String spotifyPlaylistId, int index, SimpleCallback<Boolean> listener) {
        submit(true, () -> {
            PlayerApi api = accessPlayerApiSync(true, true);
            if (api == null) {
                return;
            }

            CallResult<Empty> resultCallResult = api.skipToIndex(spotifyPlaylistId, index);
            Result<Empty> result = resultCallResult.await();
            if (result == null) {
                Log.e(TAG, "SkipToIndexResult result is null");
                listener.onResult(false);
            } else if (result.isSuccessful()) {
                listener.onResult(true);
            } else {
                Throwable throwable = result.getError();
                throwable.printStackTrace();
                listener.onResult(false);
            }
        });
    }

    /**
     * Blocks the caller's thread like play(String, long). Shuffle and repeat are sent without
     * awaiting their results, then skip, seek and resume run in order, and any failure stops the
     * remaining steps. The unmute is posted whatever the outcome.
     */
    public boolean playLoop(String spotifyPlaylistId, int index, long playbackPositionMs) {
        Log.d(TAG, "Play playlist with ID " + spotifyPlaylistId + " at Index " + index + " at position " + playbackPositionMs);
        PlayerApi api = accessPlayerApiSync(true, true);
        if(api == null) {
            return false;
        }

        boolean success = true;

        mainHandler.postAtFrontOfQueue(mute());

        api.setShuffle(false);
        api.setRepeat(2);
        if (skipToIndexUntilSuccess(api, SpotifyHelper.completePlaylistId(spotifyPlaylistId), index) == null) {
            success = false;
        }
        else if(seekUntilSuccess(api, playbackPositionMs) == null) {
            success = false;
        }
        else {
            Result<Empty> result = callToSpotify(api.resume(), "resume");
            if (result == null || !result.isSuccessful()) {
                success = false;
            }
        }
        mainHandler.postDelayed(unmute(), BasicToolkit.isHighEndDevice() ? 120 : 200);

        return success;
    }

    public void resume(SimpleCallback<Boolean> listener) {
        submit(true, () -> {
            // Neither a playback action nor a forced connect, so there is no premium check. The
            // listener is not called when no PlayerApi is obtained.
            PlayerApi api = accessPlayerApiSync(false, false);
            if(api == null) {
                return;
            }

            Result<Empty> resumeResult = callToSpotify(api.resume(), "resume");
            if (resumeResult == null) {
                Log.e(TAG, "Resume result is null");
                if (listener != null) {
                    listener.onResult(false);
                }
            } else if (resumeResult.isSuccessful()) {
                if (listener != null) {
                    listener.onResult(true);
                }
            } else {
                Throwable throwable = resumeResult.getError();
                throwable.printStackTrace();
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
    }

    public void pause(SimpleCallback<Boolean> listener) {
        submit(true, () -> {
            // Waits only 1 second for a remote, and on a null result tries once more after 20 ms.
            // An interrupt during that wait counts as failure.
            PlayerApi api = accessPlayerApiSync(false, false, 1);
            if(api == null) {
                return;
            }

            Result<Empty> pauseResult = callToSpotify(api.pause(), "pause");
            if(pauseResult == null) {
                Log.e(TAG, "Pause result is null. Retry");
                try {
                    Thread.sleep(20);
                    pauseResult = callToSpotify(api.pause(), "pause");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    pauseResult = null;
                }
            }

            if (pauseResult == null) {
                Log.e(TAG, "Pause result is null");
                if (listener != null) {
                    listener.onResult(false);
                }
            } else if (pauseResult.isSuccessful()) {
                if (listener != null) {
                    listener.onResult(true);
                }
            } else {
                Throwable throwable = pauseResult.getError();
                throwable.printStackTrace();
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
    }

    /**
     * Reports true when capabilities cannot be read, while isPremium reports false in the same
     * case. With no remote, accessRemoteSDKAsync completes and this emits nothing.
     */
    public Observable<Boolean> isUserSpotifyPremium() {
        return accessRemoteSDKAsync(true).switchMap(new Function<SpotifyAppRemote, ObservableSource<? extends Boolean>>() {
            @Override
            public ObservableSource<? extends Boolean> apply(SpotifyAppRemote spotifyAppRemote) throws Exception {
                if(spotifyAppRemote == null) {
                    return Observable.just(true);
                }

                Capabilities capabilities = spotifyAppRemote.getUserApi().getCapabilities().await().getData();
                if(capabilities == null) {
                    return Observable.just(true);
                }

                return Observable.just(capabilities.canPlayOnDemand);
            }
        }).take(1).doOnError(Throwable::printStackTrace);
    }

    /**
     * Blocks on the SDK; null capabilities count as not premium, which stops playback actions in
     * accessPlayerApiSync.
     */
    private boolean isPremium(SpotifyAppRemote spotifyAppRemote) {
        Capabilities capabilities = spotifyAppRemote.getUserApi().getCapabilities().await().getData();
        return capabilities == null ? false : capabilities.canPlayOnDemand;
    }

    /**
     * Emits at most one item and does not force a network wait. A null or failed result, a missing
     * state or track, a zero duration and an ad URI all complete empty. The position is paired
     * with Playd.now() taken after the await returns.
     */
    public Observable<Optional<SpotifyTrack>> getRealtimePlayerState() {
        return accessRemoteSDKAsync(false).switchMap(spotifyAppRemote -> {
            if(spotifyAppRemote == null) {
                return Observable.empty();
            }

            Log.d(TAG, "GetRealtimePlayerState: Retrieved SpotifyAppRemote Object: " + spotifyAppRemote.toString());
            long timeBefore = System.currentTimeMillis();
            Result<PlayerState> playerStateResult = spotifyAppRemote.getPlayerApi().getPlayerState().await();
            if (playerStateResult == null) {
                Log.d(TAG, "GetRealtimePlayerState returned Null-Result.");
                return Observable.empty();
            } else if (!playerStateResult.isSuccessful()) {
                Log.d(TAG, "GetRealtimePlayerState Request was not successful. Reconnect with Remote SDK");
                return Observable.empty();
            }

            Log.d(TAG, "GetRealtimePlayerState: Retrieved PlayerState Object successfully: " + playerStateResult.toString());
            PlayerState playerState = playerStateResult.getData();
            Optional<SpotifyTrack> optionalSpotifyTrack = null;
            if (playerState == null) {
                Log.e(TAG, "GetRealtimePlayerState: PlayerState was null");
            } else if (playerState.track == null) {
                Log.e(TAG, "GetRealtimePlayerState: Spotify Track was null");
            } else if (playerState.track.duration == 0) {
                Log.e(TAG, "GetRealtimePlayerState: Spotify Duration Track was 0");
            } else if (playerState.track.uri.startsWith("spotify:ad")) {
                Log.d(TAG, "Incoming Spotify Ad - Ignore");
            } else {
                long projectedTimestamp = Playd.now();
                LivePlaybackPosition newLivePlaybackPosition = new LivePlaybackPosition(playerState.playbackPosition, projectedTimestamp);

                optionalSpotifyTrack = new Optional<>(new SpotifyTrack(playerState.track, playerState.isPaused, newLivePlaybackPosition));
            }

            if(optionalSpotifyTrack == null) {
                return Observable.empty();
            }
            else {
                return Observable.just(optionalSpotifyTrack);
            }
        }).take(1).doOnError(Throwable::printStackTrace);
    }

    /**
     * Waits for the first foreground-state item, whatever its value, and then for a remote. It
     * looks in the bitmap cache first, blocking on the cache future, then asks the SDK, and
     * finally falls back to the bundled default artwork, so every path with a remote emits one
     * item. The cache key adds the dimension value, but the emitted key is the raw URI alone.
     */
    public Observable<KeyValue<BitmapDrawable>> fetchImage(ImageUri imageUri, Image.Dimension dimension) {
        if(imageUri == null) {
            return Observable.empty();
        }

        return Playd.observeAppForegroundState().take(1).switchMap(isForegroundState -> {
            return accessRemoteSDKAsync(true).switchMap(new Function<SpotifyAppRemote, ObservableSource<KeyValue<BitmapDrawable>>>() {
                @Override
                public ObservableSource<KeyValue<BitmapDrawable>> apply(SpotifyAppRemote spotifyAppRemote) throws Exception {
                    if(spotifyAppRemote == null) {
                        return Observable.empty();
                    }

                    String cacheKey = imageUri.raw + dimension.getValue();

                    Bitmap liveBitmap = null;
                    try {
                        liveBitmap = bitmapCacheManager.get(cacheKey).get();
                    } catch (ExecutionException | InterruptedException exception) {
                        exception.printStackTrace();
                    }
                    if(liveBitmap == null) {
                        Result<Bitmap> bitmapResult = spotifyAppRemote.getImagesApi().getImage(imageUri, dimension).await();
                        if(bitmapResult != null) {
                            liveBitmap = bitmapResult.getData();
                        }
                    }

                    if (liveBitmap == null) {
                        Log.e(TAG, "Error while fetching image. Reconnect to Remote SDK");
                        liveBitmap = BitmapFactory.decodeResource(Playd.context().getResources(), R.drawable.default_albumart_500);
                    }

                    return Observable.just(new KeyValue<>(imageUri.raw, new BitmapDrawable(Playd.context().getResources(), liveBitmap)));
                }
            }).take(1).doOnError(Throwable::printStackTrace);
        });
    }

    /**
     * Same lookup order as fetchImage, with the bitmap rounded by DisplayToolkit.roundBitmap as a
     * circle or not. Here take(1) comes before switchMap on the remote stream.
     */
    public Observable<KeyValue<RoundedBitmapDrawable>> fetchRoundedImage(ImageUri imageUri, Image.Dimension dimension, boolean asCircle) {
        if(imageUri == null) {
            return Observable.empty();
        }

        return Playd.observeAppForegroundState().take(1).switchMap(isForegroundState -> {
            return accessRemoteSDKAsync(true).take(1).switchMap(new Function<SpotifyAppRemote, ObservableSource<KeyValue<RoundedBitmapDrawable>>>() {
                @Override
                public ObservableSource<KeyValue<RoundedBitmapDrawable>> apply(SpotifyAppRemote spotifyAppRemote) throws Exception {
                    if(spotifyAppRemote == null) {
                        return Observable.empty();
                    }

                    String cacheKey = imageUri.raw + dimension.getValue();

                    Bitmap liveBitmap = null;
                    try {
                        liveBitmap = bitmapCacheManager.get(cacheKey).get();
                    } catch (ExecutionException | InterruptedException exception) {
                        exception.printStackTrace();
                    }
                    if(liveBitmap == null) {
                        Result<Bitmap> bitmapResult = spotifyAppRemote.getImagesApi().getImage(imageUri, dimension).await();
                        if(bitmapResult != null) {
                            liveBitmap = bitmapResult.getData();
                        }
                    }

                    if (liveBitmap == null) {
                        Log.e(TAG, "Error while fetching round image. Reconnect to Remote SDK");
                        liveBitmap = BitmapFactory.decodeResource(Playd.context().getResources(), R.drawable.default_albumart_500);
                    }

                    return Observable.just(new KeyValue<>(imageUri.raw, DisplayToolkit.roundBitmap(liveBitmap, asCircle)));
                }
            }).doOnError(Throwable::printStackTrace);
        });
    }

    /**
     * Static, so it needs no connection. After the first foreground-state and network items it
     * downloads the page with Jsoup on the subscribing thread. It looks at the og:image and
     * og:description properties only among the children of the first element inside the document's
     * first element (the head, in a normal page). Every failure emits the default metadata, and
     * take(1) completes the stream after the single item.
     */
    public static Observable<LinkMetaData> fetchMetaDataFromSpotifyLink(String spotifyLink) {
        LinkMetaData defaultLinkMetaData = new LinkMetaData(spotifyLink, DisplayToolkit.getInternalImagePathAsUri(R.drawable.default_albumart_500).toString(), "Spotify");

        if(spotifyLink == null) {
            return Observable.just(defaultLinkMetaData);
        }

        return Playd.observeAppForegroundState().take(1).switchMap(isForegroundState -> {
            return Playd.observeEnabledNetwork().take(1).switchMap(hasBeenConnected -> Observable.<LinkMetaData>create(emitter -> {
                try {
                    Document doc = Jsoup.connect(spotifyLink).get();
                    if (doc == null || doc.childNodeSize() == 0) {
                        emitter.onNext(defaultLinkMetaData);
                        return;
                    }

                    // child() counts only elements, so a node whose children are all text throws
                    // here; the catch block then emits the default.
                    Element child1 = doc.child(0);
                    if (child1 == null || child1.childNodeSize() == 0) {
                        emitter.onNext(defaultLinkMetaData);
                        return;
                    }

                    Element child2 = child1.child(0);
                    if (child2 == null || child2.childNodeSize() == 0) {
                        emitter.onNext(defaultLinkMetaData);
                        return;
                    }

                    String image = null;
                    String songTitle = null;

                    for (Element e : child2.children()) {
                        if ("og:image".equals(e.attr("property"))) {
                            image = e.attr("content");
                        }
                        if ("og:description".equals(e.attr("property"))) {
                            songTitle = e.attr("content");
                        }
                        // Stops at the first point where both properties have been found; later
                        // duplicates are ignored.
                        if (image != null && songTitle != null) {
                            break;
                        }
                    }

                    if (songTitle == null) {
                        songTitle = defaultLinkMetaData.getDescription();
                    }
                    if (image == null) {
                        image = defaultLinkMetaData.getImageUrl();
                    }

                    emitter.onNext(new LinkMetaData(spotifyLink, image, songTitle));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onNext(defaultLinkMetaData);
                }
            }));
        }).take(1);
    }

    /**
     * A new Runnable is built on each call, so it can be posted and run independently. mute and
     * unmute pass the same value 3 to the audio manager.
     */
    private Runnable mute() {
        return () -> audioManager.mute(3);
    }

    private Runnable unmute() {
        return () -> audioManager.unmute(3);
    }

    //Inner IListener / Callbacks / DTOs
    //--------------------------------------------------------------------------------

    //Inner Callbacks
    public interface RemoteSdkEvent extends IListener {
        void spotifyLoggedOut();

        void spotifyErrorOccurred(int errorType);

        void spotifyTerminated();
    }

    /**
     * Listeners are added with addPlaybackEventListener and removed by identifier with
     * removePlaybackListener.
     */
    public interface PlaybackEvent extends IListener {
        void musicStarted(RemoteSdkManager.PlayerStateEvent songStateEvent);

        void musicResumed(RemoteSdkManager.PlayerStateEvent songStateEvent);

        void musicEnded(RemoteSdkManager.PlayerStateEvent songStateEvent);

        void musicPaused(RemoteSdkManager.PlayerStateEvent songStateEvent);

        void musicChanged(RemoteSdkManager.PlayerStateEvent songStateEvent);

        void musicPositionChanged(RemoteSdkManager.PlayerStateEvent songStateEvent);

        void musicTicked(RemoteSdkManager.PlayerStateEvent songStateEvent);
    }

    //Inner DTOs
    public static class PlayerStateEvent {
        private RemoteSdkManager.SpotifyTrack oldTrack;
        private RemoteSdkManager.SpotifyTrack newTrack;
        private boolean actionPerformedByUser;

        public PlayerStateEvent(RemoteSdkManager.SpotifyTrack oldTrack, RemoteSdkManager.SpotifyTrack newTrack, boolean actionPerformedByUser) {
            this.oldTrack = oldTrack;
            this.newTrack = newTrack;
            this.actionPerformedByUser = actionPerformedByUser;
        }

        public RemoteSdkManager.SpotifyTrack getOldTrack() {
            return oldTrack;
        }

        public RemoteSdkManager.SpotifyTrack getNewTrack() {
            return newTrack;
        }

        public boolean isActionPerformedByUser() {
            return actionPerformedByUser;
        }
    }

    @Data
    public static class SpotifyTrack {
        private Track track;
        private boolean isPaused;
        private LivePlaybackPosition newLivePlaybackPosition;

        /**
         * Built by getRealtimePlayerState, with the position stamped at the local time after the
         * player-state read.
         */
        public SpotifyTrack(Track track, boolean isPaused, LivePlaybackPosition newLivePlaybackPosition) {
            this.track = track;
            this.isPaused = isPaused;
            this.newLivePlaybackPosition = newLivePlaybackPosition;
        }

        @Override
        public String toString() {
            return "SpotifyTrack{track=" + track + ", isPaused=" + isPaused + ", newLivePlaybackPosition="
                    + newLivePlaybackPosition + "}";
        }
    }
}
