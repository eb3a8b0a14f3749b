/*
 * Connects the app to the Spotify App Remote SDK and turns its callbacks and blocking awaits into
 * RxJava observables. The current connection lives in a BehaviorSubject, and every operation waits
 * on it through accessAppRemote, which can also start a connection. The first registered using
 * component triggers a connect and the last one a disconnect. The first playback listener starts
 * player-state subscriptions that are forwarded to all playback listeners. Player commands pass a
 * premium check on the playback executor and run blocking retry loops, and SDK errors become
 * numeric codes for listeners plus delayed reconnects.
 */
package com.pelralia.android.spotify.interactors;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.managers.base.IAudioManager;
import com.pelralia.android.managers.base.IBitmapCacheManager;
import com.pelralia.android.model.KeyValue;
import com.pelralia.android.model.LinkMetaData;
import com.pelralia.android.model.Optional;
import com.pelralia.android.spotify.interactors.util.PlaybackEvent;
import com.pelralia.android.spotify.interactors.util.RemoteSdkEvent;
import com.pelralia.android.spotify.interactors.util.ScheduledSingleThreadAutoCancelExecutor;
import com.pelralia.android.spotify.interactors.util.SpotifyInterface;
import com.pelralia.android.spotify.model.LivePlaybackPosition;
import com.pelralia.android.spotify.model.PlayerStateEvent;
import com.pelralia.android.spotify.model.SpotifyTrack;
import com.pelralia.android.spotify.util.SpotifyHelper;
import com.pelralia.android.util.exceptions.FirebaseNonFatalException;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.util.toolkits.NotificationToolkit;
import com.spotify.android.appremote.api.Connector;
import com.spotify.android.appremote.api.ImagesApi;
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
import com.spotify.protocol.client.ErrorCallback;
import com.spotify.protocol.client.Result;
import com.spotify.protocol.client.Subscription;
import com.spotify.protocol.error.SpotifyAppRemoteException;
import com.spotify.protocol.types.Capabilities;
import com.spotify.protocol.types.Empty;
import com.spotify.protocol.types.Image;
import com.spotify.protocol.types.ImageUri;
import com.spotify.protocol.types.LibraryState;
import com.spotify.protocol.types.PlayerContext;
import com.spotify.protocol.types.PlayerState;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * One instance owns a background HandlerThread and an executor for its whole life, so onCleared
 * must be called once when it is no longer needed. After that call the connection subject is
 * terminated and no further operation can reach the remote.
 */
public class SpotifySDKManager {

    /**
     * The HandlerThread is started before getLooper() is called, because getLooper() returns null
     * for a thread that is not alive. The thread name is TAG plus the current time in
     * milliseconds, so several instances get distinct thread names.
     */
    public SpotifySDKManager(final IBitmapCacheManager bitmapCacheManager, final IAudioManager audioManager) {
        this.bitmapCacheManager = bitmapCacheManager;
        this.audioManager = audioManager;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.backgroundHandlerThread = new HandlerThread(TAG + System.currentTimeMillis());
        this.backgroundHandlerThread.start();
        this.backgroundHandler = new Handler(backgroundHandlerThread.getLooper());
        this.playbackExecutor = new ScheduledSingleThreadAutoCancelExecutor();
    }

    /**
     * Pending posts are removed before the looper quits, which drops any delayed reconnect
     * scheduled by onSpotifyError. No disconnect of the remote happens here.
     */
    public void onCleared() {
        this.mainHandler.removeCallbacksAndMessages(null);
        this.backgroundHandler.removeCallbacksAndMessages(null);
        this.backgroundHandlerThread.quit();
        this.playbackExecutor.shutdownNow();
        // Once the subject has completed, its getValue() returns null. From then on disconnectSync
        // returns false, notifyDisconnected does nothing, and waiting accessAppRemote chains end
        // without emitting.
        this.spotifyInterface.onComplete();
    }

    private final static String TAG = SpotifySDKManager.class.getSimpleName();
    private final HandlerThread backgroundHandlerThread;
    private final Handler backgroundHandler;
    private final Handler mainHandler;
    private final ScheduledExecutorService playbackExecutor;
    /**
     * The retry loops sleep 10 ms after a failed attempt, and 2000 ms after the attempt that
     * brings the count to RETRY_MAX_COUNT (20). Because a loop continues while retries <= 20, it
     * makes at most 21 attempts. The same 20 is the RxJava retry limit in the play methods.
     */
    private final long RETRY_SLEEPING_TIME_SHORT = 10L;
    private final long RETRY_SLEEPING_TIME_LONG = 2000L;
    private final long RETRY_MAX_COUNT = 20L;
    /**
     * Starts as true, so player commands are allowed until a capability check reports that the
     * user cannot play on demand.
     */
    private final AtomicBoolean isUserSpotifyPremium = new AtomicBoolean(true);
    /**
     * This value is added to the live target of each live seek. It starts as a guess of 150 or 300
     * ms and is then replaced by the measured duration of the last successful live seek.
     */
    private long LAST_SEEK_DELAY = (BasicToolkit.isHighEndDevice()) ? 150L : 300L;
    private final IBitmapCacheManager bitmapCacheManager;
    private final IAudioManager audioManager;

    /**
     * The subject replays its latest SpotifyInterface to every new subscriber, so accessAppRemote
     * sees the current state immediately. Later connects and disconnects push new values. It
     * starts with a no-argument instance, whose connected flag decides whether the first access
     * triggers connect().
     */
    private final BehaviorSubject<SpotifyInterface> spotifyInterface = BehaviorSubject.createDefault(new SpotifyInterface());
    /**
     * This flag is true from the moment connect() claims it until the connection succeeds, fails,
     * or notifyDisconnected runs. While it is true, further connect() calls return at once and
     * accessAppRemote waits instead of starting another connection.
     */
    private final AtomicBoolean isConnecting = new AtomicBoolean(false);
    /**
     * Makes sure error code 6 for the "not delivered on time" failure reaches listeners only once
     * per streak of failures. A successful connect resets it.
     */
    private final AtomicBoolean connectingFailedErrorNotificationShown = new AtomicBoolean(false);
    /**
     * CopyOnWriteArrayList lets the SDK, main and background threads iterate these lists while
     * other code adds or removes entries, because each loop walks a snapshot.
     */
    private final CopyOnWriteArrayList<RemoteSdkEvent> remoteSdkEventListener = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<PlaybackEvent> playbackEventListener = new CopyOnWriteArrayList<>();
    /**
     * Holds plain component names, and duplicates are kept. The size of this list decides when to
     * connect, when to disconnect, and whether a terminated connection is re-established.
     */
    private final CopyOnWriteArrayList<String> spotifyUsingComponentListener = new CopyOnWriteArrayList<>();
    /**
     * These three objects belong to the playback-event subscription. subscribeToPlaybackEvents
     * replaces them and unsubscribeFromPlaybackEvents releases them.
     */
    private ReactivePlayerStateHandler reactivePlayerStateHandler;
    private Subscription<PlayerState> playerStateSubscription;
    private BroadcastReceiver playerEventBroadcastReceiver;

    // <---> Spotify Remote SDK Proxy <--->
    public void connect() {
        // getAndSet makes the check and the claim one atomic step, so only the first of several
        // concurrent callers starts a connection and the others return while it is in flight.
        if (this.isConnecting.getAndSet(true)) return;
        // Any remote held in the current subject value is disconnected before a new one is
        // requested, so two remotes are not active at once.
        this.disconnectSync();
        Log.e(TAG, "Now connecting to Spotify.");
        // The connect call returns at once, and the listener below is invoked later with either a
        // remote or a failure.
        SpotifyAppRemote.connect(
                Playd.context(),
                SpotifyHelper.CONNECTIONS_PARAMS,
                new Connector.ConnectionListener() {
                    @Override
                    public void onConnected(final SpotifyAppRemote appRemote) {
                        // A null remote is passed to onFailure with a
                        // SpotifyRemoteServiceException. It then follows the normal failure path:
                        // it is marked disconnected, listeners receive code 6, and a reconnect is
                        // scheduled if components are still registered.
                        if (appRemote != null) {
                            Log.e(TAG, "Connected to Spotify.");
                            isConnecting.set(false);
                            connectingFailedErrorNotificationShown.set(false);
                            // Check if User is Spotify Premium
                            backgroundHandler.post(() -> {
                                final Capabilities capabilities = appRemote.getUserApi().getCapabilities().await().getData();
                                if (capabilities == null) Log.e(TAG, "Spotify Capabilities Request returned null.");
                                boolean userIsSpotifyPremium = (capabilities != null && capabilities.canPlayOnDemand);
                                Log.d(TAG, "Has User Spotify Premium: " + userIsSpotifyPremium);
                                isUserSpotifyPremium.set(userIsSpotifyPremium);
                            });
                            // The connected interface is published right after the capability
                            // check is posted. Subscribers can therefore act before
                            // isUserSpotifyPremium has been updated and may still see its previous
                            // value.
                            spotifyInterface.onNext(new SpotifyInterface(appRemote, true));
                        } else {
                            onFailure(new SpotifyRemoteServiceException("appRemote was null in connected", new Exception()));
                        }
                    }

                    @Override
                    public void onFailure(final Throwable throwable) {
                        // The state is marked disconnected before the error is classified, so
                        // waiting subscribers see connected == false before any reconnect is
                        // scheduled.
                        throwable.printStackTrace();
                        notifyDisconnected();
                        onSpotifyError(throwable);
                    }
                }
        );
    }

    /**
     * Clearing isConnecting first lets the delayed connect() calls below proceed. A null error
     * simply retries after 2 s. A timeout message retries and reports code 6 once. Being logged
     * out or unauthorized notifies spotifyLoggedOut with no retry. Offline mode reports code 2 and
     * an unsupported version reports code 3. In the final branch the checks are independent ifs,
     * so one error can trigger several of them.
     */
    private void onSpotifyError(final Throwable error) {
        isConnecting.set(false);
        if (error == null) {
            this.mainHandler.postDelayed(this::connect, 2000L);
        } else {
            error.printStackTrace();
            // A timeout is recognised only by a substring of the exception message, on top of the
            // SpotifyAppRemoteException type check.
            if (error instanceof SpotifyAppRemoteException && error.getMessage() != null && error.getMessage().contains("Result was not delivered on time")) {
                Log.e(TAG, "Spotify Remote SDK Result was not delivered on time. Reconnect.");
                this.mainHandler.postDelayed(this::connect, 2000L);
                // getAndSet sends code 6 only on the first timeout after a successful connect.
                // Later timeouts still reconnect but stay silent.
                if (!this.connectingFailedErrorNotificationShown.getAndSet(true)) for (RemoteSdkEvent event : remoteSdkEventListener) event.spotifyErrorOccurred(6);
            } else if (error instanceof NotLoggedInException || error instanceof UserNotAuthorizedException) for (RemoteSdkEvent event : remoteSdkEventListener) event.spotifyLoggedOut();
            else if (error instanceof OfflineModeException) for (RemoteSdkEvent event : remoteSdkEventListener) event.spotifyErrorOccurred(2);
            else if (error instanceof UnsupportedFeatureVersionException) for (RemoteSdkEvent event : remoteSdkEventListener) event.spotifyErrorOccurred(3);
            else {
                // Because this branch only runs when none of the checks above matched, the
                // subclasses handled there never reach these reports.
                if (error instanceof AuthenticationFailedException) for (RemoteSdkEvent event : remoteSdkEventListener) event.spotifyErrorOccurred(5);
                if (error instanceof SpotifyConnectionTerminatedException || error instanceof SpotifyDisconnectedException) for (RemoteSdkEvent event : remoteSdkEventListener) event.spotifyTerminated();
                // SecurityException and IllegalStateException are only recorded as non-fatal
                // Crashlytics reports, and listeners hear nothing about them.
                if (error instanceof SecurityException) FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG, "connect/onFailure", "Catched SecurityException: " + error.getMessage()));
                if (error instanceof IllegalStateException) FirebaseCrashlytics.getInstance().recordException((new FirebaseNonFatalException(TAG, "connect/onFailure", "Catched IllegalStateException: " + error.getMessage())));
                if (error instanceof SpotifyRemoteServiceException) {
                    FirebaseCrashlytics.getInstance().recordException((new FirebaseNonFatalException(TAG, "connect/onFailure", "Catched SpotifyRemoteServiceException: " + error.getMessage())));
                    for (RemoteSdkEvent event : remoteSdkEventListener) event.spotifyErrorOccurred(6);
                }
                // A reconnect follows only while some component still uses Spotify. Otherwise the
                // manager stays disconnected until a component registers or accessAppRemote
                // triggers connect().
                if (spotifyUsingComponentListener.size() > 0) {
                    Log.e(TAG, "Spotify Remote SDK was terminated but there are still ComponentListener registered. Reconnect.");
                    this.mainHandler.postDelayed(this::connect, 2000L);
                }
            }
        }
    }

    // <---> Disconnect & Connect <--->
    public boolean disconnect() {
        // While a connect is in flight there is no remote to drop yet, so this waits through
        // accessAppRemote for the connected interface and disconnects it on the main thread. It
        // returns false at once. That wait has no timeout, so if the connection never succeeds the
        // teardown never runs.
        if (isConnecting.get()) {
            Log.d(TAG, "Currently connecting while trying to disconnect. Wait for connection result and disconnect afterwards.");
            this.accessAppRemote(false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(si -> {
                        SpotifyAppRemote.disconnect(si.appRemote);
                        notifyDisconnected();
                        unsubscribeFromPlaybackEvents();
                    });
            return false;
        }
        // The synchronous path returns true once the remote has been disconnected, the subject has
        // been marked disconnected, and the playback subscriptions have been released.
        if (disconnectSync()) {
            notifyDisconnected();
            unsubscribeFromPlaybackEvents();
            return true;
        }
        return false;
    }

    /**
     * Disconnects whatever remote the current value holds, including the initial no-argument
     * instance. It returns false only when the subject has no value, which happens after
     * onCleared. It neither changes the connected flag nor notifies anyone, so callers pair it
     * with notifyDisconnected.
     */
    private boolean disconnectSync() {
        final SpotifyInterface si = this.spotifyInterface.getValue();
        if (si == null) return false;
        SpotifyAppRemote.disconnect(si.appRemote);
        return true;
    }

    /**
     * The current SpotifyInterface is changed in place and the same object is re-emitted. Every
     * holder of that instance sees connected == false, and subscribers waiting in accessAppRemote
     * re-run their filter.
     */
    private void notifyDisconnected() {
        this.isConnecting.set(false);
        final SpotifyInterface si = this.spotifyInterface.getValue();
        if (si != null) {
            si.connected = false;
            this.spotifyInterface.onNext(si);
            if (si.appRemote != null) Log.e(TAG, "Disconnected from Spotify.");
        }
    }

    // <---> PlaybackEvents <--->
    private void subscribeToPlaybackEvents(final SpotifyAppRemote appRemote) {
        // On the first call a broadcast receiver is created. On later calls it is unregistered
        // before registering again, so it is never registered twice. Each
        // "com.spotify.music.active" broadcast pulls the player state and feeds it to the current
        // handler.
        try {
            if (playerEventBroadcastReceiver == null) playerEventBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    accessAppRemote(false)
                            .subscribe((SpotifyInterface si) -> {
                                final Result<PlayerState> playerStateResult = si.appRemote.getPlayerApi().getPlayerState().await();
                                // The handler field is read when a broadcast arrives, so the
                                // newest handler gets the state even after a resubscribe. The
                                // await() blocks on the io thread used by accessAppRemote.
                                if (playerStateResult != null && playerStateResult.getData() != null) reactivePlayerStateHandler.onPlayerStateChanged(playerStateResult.getData());
                            });
                }
            };
            else try {Playd.context().unregisterReceiver(playerEventBroadcastReceiver);} catch (Exception ignore) {}
            // Passing backgroundHandler makes onReceive run on the background thread instead of
            // the main thread. Registration failures are ignored.
            try {Playd.context().registerReceiver(playerEventBroadcastReceiver, new IntentFilter("com.spotify.music.active"), null, backgroundHandler);} catch (Exception ignore) {}
            // An existing subscription is cancelled and replaced, so player-state events come only
            // from the remote passed in now.
            if (playerStateSubscription == null) playerStateSubscription = appRemote.getPlayerApi().subscribeToPlayerState();
            else {
                playerStateSubscription.cancel();
                playerStateSubscription = appRemote.getPlayerApi().subscribeToPlayerState();
            }
            Log.d(TAG, "Successfully subscribed to Spotify Player Events.");
            // The previous handler is unregistered before it is replaced, so no playback listener
            // receives an event twice.
            if (reactivePlayerStateHandler != null) reactivePlayerStateHandler.unregister();
            // The handler is built on the new subscription. Each callback logs the track and
            // forwards the event to every playback listener in list order.
            reactivePlayerStateHandler = new ReactivePlayerStateHandler(playerStateSubscription) {
                @Override
                public void onMusicStarted(final PlayerStateEvent event) {
                    Log.d(TAG, "onMusicStarted, Track: " + event.getNewTrack());
                    for (PlaybackEvent listener : playbackEventListener) listener.musicStarted(event);
                }

                @Override
                public void onMusicChanged(final PlayerStateEvent event) {
                    Log.d(TAG, "onMusicChanged, Track: " + event.getNewTrack());
                    for (PlaybackEvent listener : playbackEventListener) listener.musicChanged(event);
                }

                @Override
                public void onMusicPaused(final PlayerStateEvent event) {
                    Log.d(TAG, "onMusicPaused, Track: " + event.getNewTrack());
                    for (PlaybackEvent listener : playbackEventListener) listener.musicPaused(event);
                }

                @Override
                public void onMusicResumed(final PlayerStateEvent event) {
                    Log.d(TAG, "onMusicResumed, Track: " + event.getNewTrack());
                    for (PlaybackEvent listener : playbackEventListener) listener.musicResumed(event);
                }

                @Override
                public void onMusicEnded(final PlayerStateEvent event) {
                    Log.d(TAG, "onMusicEnded, Track: " + event.getNewTrack());
                    for (PlaybackEvent listener : playbackEventListener) listener.musicEnded(event);
                }

                @Override
                public void onMusicPositionChanged(final PlayerStateEvent event) {
                    Log.d(TAG, "onMusicPositionChanged, Track: " + event.getNewTrack());
                    for (PlaybackEvent listener : playbackEventListener) listener.musicPositionChanged(event);
                }
            };
        } catch (Exception e) {
            // An exception here leaves the setup partly done, for example with the receiver
            // registered but no handler replaced. It is only printed.
            e.printStackTrace();
        }
    }

    /**
     * The handler, the subscription and the receiver are released in that order. The fields keep
     * their objects, so the next subscribeToPlaybackEvents reuses the receiver and replaces the
     * subscription and handler.
     */
    private void unsubscribeFromPlaybackEvents() {
        try {
            if (reactivePlayerStateHandler != null) reactivePlayerStateHandler.unregister();
            if (playerStateSubscription != null) playerStateSubscription.cancel();
            if (playerEventBroadcastReceiver != null) {
                try {Playd.context().unregisterReceiver(playerEventBroadcastReceiver);} catch (Exception ignore) {}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-enables the player-state handler, which accessPlayerApi disables before every player
     * command. Nothing in this class calls it, so turning it back on is up to outside callers.
     */
    public void enable() {
        if (this.reactivePlayerStateHandler != null) this.reactivePlayerStateHandler.enable();
    }

    private void disable() {
        if (this.reactivePlayerStateHandler != null) this.reactivePlayerStateHandler.disable();
    }

    /**
     * Only reason 6 produces a notification; any other reason returns null. If the Spotify app has
     * no launch intent, the notification is built without a title or tap action. When the intent
     * exists, tapping opens it and dismisses the notification.
     */
    public static Notification createNotification(final Context context, final int reason) {
        final NotificationCompat.Builder builder = NotificationToolkit.build(context, TAG + "101", false);
        switch (reason) {
            case 6:
                Intent intent = null;
                final PackageManager pm = context.getPackageManager();
                if (pm != null) intent = pm.getLaunchIntentForPackage("com.spotify.music");
                if (intent != null) {
                    final PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
                    builder.setContentTitle(BasicToolkit.getString(R.string.playdTryingToConnectToSpotify));
                    builder.setContentIntent(pi);
                    builder.setAutoCancel(true);
                }
                break;
            default:
                return null;
        }
        return builder.build();
    }

    // <--> Access Players Caps <-->
    private Observable<SpotifyInterface> accessAppRemote(final boolean requireInternet) {
        // No executor means results arrive on Schedulers.io().
        return this.accessAppRemote(requireInternet, null);
    }

    private Observable<SpotifyInterface> accessAppRemote(final boolean requireInternet, final ExecutorService executorService) {
        // A timeout of 0 means the wait for a connected interface has no time limit.
        return this.accessAppRemote(requireInternet, executorService, 0L, null);
    }

    /**
     * First it waits for network state and keeps the first acceptable value, which is any value,
     * or only a true one when requireInternet is set. It then waits on the subject for a connected
     * interface, triggering connect() when nothing is connecting. At most one interface is emitted
     * before completing, delivered on the given executor or io.
     */
    private Observable<SpotifyInterface> accessAppRemote(final boolean requireInternet, final ExecutorService executorService, final long timeout, final TimeUnit unit) {
        return Playd.observeRawNetwork()
                .observeOn(executorService == null ? Schedulers.io() : Schedulers.from(executorService))
                .filter(connected -> {
                    if (requireInternet) {
                        if (connected) {
                            Log.d(TAG, "Internet connection is established.");
                            return true;
                        } else {
                            Log.d(TAG, "Not connected to Internet. Wait.");
                            return false;
                        }
                    } else {
                        Log.d(TAG, "No internet connection required.");
                        return true;
                    }
                })
                .take(1L)
                .switchMap(connectedState -> {
                    // With a positive timeout, a wait longer than timeout is retried twice on
                    // TimeoutException and then becomes an empty stream. Because the subject
                    // replays its current value immediately, the timer effectively measures the
                    // gap until the next emission, which matters when the filter below rejects a
                    // disconnected value.
                    final Observable<SpotifyInterface> spotifyInterfaceObservable = (timeout <= 0L) ? this.spotifyInterface.subscribeOn(Schedulers.io()) : this.spotifyInterface.subscribeOn(Schedulers.io())
                            .timeout(timeout, unit)
                            .doOnError(Throwable::printStackTrace)
                            .retry(2L, e -> {
                                if (e instanceof TimeoutException) {
                                    Log.e(TAG, "Timeout. Retry.");
                                    return true;
                                } else {
                                    Log.e(TAG, "Don't Retry.");
                                    return false;
                                }
                            })
                            .onErrorResumeNext(e -> {
                                Log.e(TAG, "Connection failed.");
                                return Observable.empty();
                            });
                    return spotifyInterfaceObservable
                            .observeOn(AndroidSchedulers.mainThread())
                            .filter((SpotifyInterface si) -> {
                                if (si.connected) {
                                    Log.d(TAG, "Connected. Go.");
                                    return true;
                                } else {
                                    if (isConnecting.get()) {
                                        Log.d(TAG, "Currently connecting to Spotify. Wait.");
                                        return false;
                                    } else {
                                        Log.d(TAG, "Not connected or connecting yet. Connect.");
                                        this.connect();
                                        return false;
                                    }
                                }
                            })
                            .take(1L);
                })
                .observeOn(executorService == null ? Schedulers.io() : Schedulers.from(executorService))
                .take(1L);
    }

    /**
     * Runs on playbackExecutor, so the blocking player calls downstream run there and not on io. A
     * true premium flag is trusted without a new check. A false flag is re-checked with a blocking
     * capability request, so a user who has upgraded passes on their next command.
     */
    private Observable<PlayerApi> accessPlayerApi(final boolean requireInternet, final boolean requirePremium) {
        return this.accessAppRemote(requireInternet, playbackExecutor)
                .switchMap(si -> {
                    boolean allowToCallPlayerApi = isUserSpotifyPremium.get();
                    // Check whether user is Spotify premium subscriber or not
                    if (!allowToCallPlayerApi) {
                        final Capabilities capabilities = si.appRemote.getUserApi().getCapabilities().await().getData();
                        if (capabilities == null) {
                            // If capabilities cannot be read, the user is treated as premium, and
                            // the flag is also set to true for later calls.
                            allowToCallPlayerApi = true;
                            isUserSpotifyPremium.set(true);
                        } else {
                            allowToCallPlayerApi = capabilities.canPlayOnDemand;
                            isUserSpotifyPremium.set(capabilities.canPlayOnDemand);
                        }
                    }
                    if (allowToCallPlayerApi) {
                        // The player-state handler is disabled before the PlayerApi is handed out
                        // for a command. Re-enabling is left to callers of enable().
                        disable();
                        return Observable.just(si.appRemote.getPlayerApi());
                    }
                    else {
                        Log.d(TAG, "Don't allow to access PlayerApi, User is not Premium.");
                        // For non-premium users the stream completes empty, so the play, pause and
                        // resume chains simply do nothing.
                        return Observable.empty();
                    }
                });
    }

    // <---> Listener Methods for outside Components <--->
    public void addSpotifyRemoteListener(final RemoteSdkEvent event) {
        // No duplicate check is made, so a listener added twice receives every event twice and
        // needs two removals.
        final int sizeBefore = this.remoteSdkEventListener.size();
        Log.d(TAG, "Add RemoteEventListener: Old size: " + sizeBefore + ", New size: " + (sizeBefore + 1));
        this.remoteSdkEventListener.add(event);
    }

    /**
     * Matches by getIdentifier() rather than by reference and removes only the first match.
     * Breaking right after remove keeps the index loop valid.
     */
    public void removeSpotifyRemoteListener(final RemoteSdkEvent event) {
        for (int b=0; b<this.remoteSdkEventListener.size(); b++) {
            if (this.remoteSdkEventListener.get(b).getIdentifier().equals(event.getIdentifier())) {
                this.remoteSdkEventListener.remove(b);
                break;
            }
        }
    }

    /**
     * Only the transition from zero to one listener starts a subscription. It waits for internet
     * and a connected remote, then runs on an io thread. Later listeners just join the list.
     */
    public void addPlaybackEventListener(final PlaybackEvent event) {
        final int sizeBefore = this.playbackEventListener.size();
        Log.d(TAG, "Add Playback Event Listener: Old size: " + sizeBefore + ", New size: " + (sizeBefore + 1));
        this.playbackEventListener.add(event);
        if (sizeBefore == 0) {
            Log.d(TAG, "This is the first PlaybackEventListener. Subscribe to Spotify PlaybackEvents");
            this.accessAppRemote(true)
                    .subscribe(si -> subscribeToPlaybackEvents(si.appRemote));
        }
    }

    /**
     * The logged "new size" assumes a match was found. Teardown runs whenever the list ends up
     * empty, including when it was already empty.
     */
    public void removePlaybackListener(final PlaybackEvent event) {
        final int sizeBefore = this.playbackEventListener.size();
        Log.d(TAG, "Remove Playback Event Listener: Old size: " + sizeBefore + ", New size: " + (sizeBefore - 1));
        for (int b=0; b<this.playbackEventListener.size(); b++) {
            if (this.playbackEventListener.get(b).getIdentifier().equals(event.getIdentifier())) {
                this.playbackEventListener.remove(b);
                break;
            }
        }
        if (this.playbackEventListener.size() == 0) {
            Log.d(TAG, "This was the last PlaybackEventListener. Unsubscribe from Spotify PlaybackEvents");
            this.unsubscribeFromPlaybackEvents();
        }
    }

    /**
     * A size of 0 before the add marks the first user, which starts the connection. Later
     * components only increase the count.
     */
    public void addSpotifyUsingComponentListener(final String com) {
        final int sizeBefore = this.spotifyUsingComponentListener.size();
        Log.d(TAG, "Add SpotifyUsingComponentListener: Old size: " + sizeBefore + ", New size: " + (sizeBefore + 1));
        this.spotifyUsingComponentListener.add(com);
        if (sizeBefore == 0) {
            Log.d(TAG, "This is the first Spotify using component. Connect to Remote SDK");
            this.connect();
        }
    }

    /**
     * One occurrence is removed per call, so each add needs its own matching remove before the
     * disconnect below runs.
     */
    public void removeSpotifyUsingComponentListener(final String com) {
        for (int b=0; b<this.spotifyUsingComponentListener.size(); b++) {
            if (this.spotifyUsingComponentListener.get(b).equals(com)) {
                this.spotifyUsingComponentListener.remove(b);
                break;
            }
        }
        if (this.spotifyUsingComponentListener.size() == 0) {
            Log.d(TAG, "This is the first last Spotify using component. Disconnect from Remote SDK");
            this.disconnect();
        }
    }

    // <--> Checking User Spotify information <-->
    public Observable<Boolean> isUserSpotifyPremium() {
        // A fresh blocking capability request is made on io for every subscription. A null answer
        // yields true, and the shared premium flag is not updated.
        return this.accessAppRemote(true)
                .switchMap(new Function<SpotifyInterface, ObservableSource<? extends Boolean>>() {
                    @Override
                    public ObservableSource<? extends Boolean> apply(SpotifyInterface si) throws Exception {
                        final Capabilities capabilities = si.appRemote.getUserApi().getCapabilities().await().getData();
                        if (capabilities == null) return Observable.just(true);
                        return Observable.just(capabilities.canPlayOnDemand);
                    }
                })
                .doOnError(Throwable::printStackTrace);
    }

    // <--> Player Context <-->
    public Observable<PlayerContext> observePlayerContext() {
        // One SDK player-context subscription is created per connected interface, and every
        // context it reports is emitted. SDK errors are only printed and never reach the stream,
        // which ends only on disposal. Disposing also cancels the SDK subscription.
        return this.accessAppRemote(true)
                .switchMap(new Function<SpotifyInterface, ObservableSource<? extends PlayerContext>>() {
                    @Override
                    public ObservableSource<? extends PlayerContext> apply(SpotifyInterface si) throws Exception {
                        final Subscription<PlayerContext> sub = si.appRemote.getPlayerApi().subscribeToPlayerContext();
                        return Observable.create(new ObservableOnSubscribe<PlayerContext>() {
                            @Override
                            public void subscribe(ObservableEmitter<PlayerContext> e) throws Exception {
                                sub.setEventCallback(e::onNext).setErrorCallback(Throwable::printStackTrace);
                            }
                        }).doOnDispose(sub::cancel);
                    }
                })
                .doOnError(Throwable::printStackTrace);
    }

    // <--> Player API <-->
    public Observable<Boolean> addToPlaybackQueue(final String trackId) {
        // The track id is completed with SpotifyHelper before queueing. The stream emits true on
        // success and false on an SDK error. The emitter is never completed, so callers end it by
        // disposing or taking one item.
        return this.accessAppRemote(true)
                .switchMap(new Function<SpotifyInterface, ObservableSource<? extends Boolean>>() {
                    @Override
                    public ObservableSource<? extends Boolean> apply(final SpotifyInterface si) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                                si.appRemote.getPlayerApi()
                                        .queue(SpotifyHelper.completeTrackId(trackId))
                                        .setResultCallback(new CallResult.ResultCallback<Empty>() {
                                            @Override
                                            public void onResult(Empty empty) {
                                                Log.d(TAG, "Successfully added track with id " + trackId + " to Spotify Playback Queue");
                                                e.onNext(true);
                                            }
                                        })
                                        .setErrorCallback(new ErrorCallback() {
                                            @Override
                                            public void onError(Throwable throwable) {
                                                throwable.printStackTrace();
                                                e.onNext(false);
                                            }
                                        });
                            }
                        });
                    }
                });
    }

    /**
     * Works like the queue call but targets the user library: true when the track was added, false
     * on error, and the stream never completes by itself.
     */
    public Observable<Boolean> addToFavourites(final String trackId) {
        return this.accessAppRemote(true)
                .switchMap(new Function<SpotifyInterface, ObservableSource<? extends Boolean>>() {
                    @Override
                    public ObservableSource<? extends Boolean> apply(final SpotifyInterface si) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                                si.appRemote.getUserApi()
                                        .addToLibrary(SpotifyHelper.completeTrackId(trackId))
                                        .setResultCallback(new CallResult.ResultCallback<Empty>() {
                                            @Override
                                            public void onResult(Empty empty) {
                                                e.onNext(true);
                                            }
                                        })
                                        .setErrorCallback(new ErrorCallback() {
                                            @Override
                                            public void onError(Throwable throwable) {
                                                throwable.printStackTrace();
                                                e.onNext(false);
                                            }
                                        });
                            }
                        });
                    }
                });
    }

    /**
     * An SDK error is reported as false, the same as "not in library", so callers cannot tell the
     * two apart.
     */
    public Observable<Boolean> isTrackAlreadyInFavourites(final String trackId) {
        return this.accessAppRemote(true)
                .switchMap(new Function<SpotifyInterface, ObservableSource<? extends Boolean>>() {
                    @Override
                    public ObservableSource<? extends Boolean> apply(SpotifyInterface si) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                                si.appRemote.getUserApi()
                                        .getLibraryState(SpotifyHelper.completeTrackId(trackId))
                                        .setResultCallback(new CallResult.ResultCallback<LibraryState>() {
                                            @Override
                                            public void onResult(LibraryState libraryState) {
                                                // isAdded from the library state decides the emitted
                                                // value.
                                                e.onNext(libraryState.isAdded);
                                            }
                                        })
                                        .setErrorCallback(new ErrorCallback() {
                                            @Override
                                            public void onError(Throwable throwable) {
                                                throwable.printStackTrace();
                                                e.onNext(false);
                                            }
                                        });
                            }
                        });
                    }
                });
    }

    /**
     * Needs no internet. It blocks on the player state on io and emits at most one track wrapped
     * in Optional. It stays empty on a null or unsuccessful result, missing data, a missing track,
     * a zero duration, or an ad URI starting with "spotify:ad".
     */
    public Observable<Optional<SpotifyTrack>> getRealtimePlayerState() {
        return this.accessAppRemote(false)
                .switchMap(si -> {
                    if (si == null) {
                        return Observable.empty();
                    } else {
                        Log.d(TAG, "GetRealtimePlayerState: Retrieved SpotifyAppRemote Object: " + si.toString());
                        Optional<SpotifyTrack> optional = null;
                        final Result<PlayerState> playerStateResult = si.appRemote.getPlayerApi().getPlayerState().await();
                        if (playerStateResult == null) {
                            Log.d(TAG, "GetRealtimePlayerState returned Null-Result.");
                            return Observable.empty();
                        } else {
                            // An unsuccessful result only makes this call empty. Despite the log
                            // text, no reconnect is started here.
                            if (!playerStateResult.isSuccessful()) {
                                Log.d(TAG, "GetRealtimePlayerState Request was not successful. Reconnect with Remote SDK");
                                return Observable.empty();
                            }
                            Log.d(TAG, "GetRealtimePlayerState: Retrieved PlayerState Object successfully: " + playerStateResult.toString());
                            final PlayerState ps = playerStateResult.getData();
                            if (ps == null) Log.e(TAG, "GetRealtimePlayerState: PlayerState was null");
                            else if (ps.track == null) Log.e(TAG, "GetRealtimePlayerState: Spotify Track was null");
                            else if (ps.track.duration == 0L) Log.e(TAG, "GetRealtimePlayerState: Spotify Duration Track was 0");
                            else if (ps.track.uri.startsWith("spotify:ad")) Log.d(TAG, "Incoming Spotify Ad - Ignore");
                            else optional = new Optional<SpotifyTrack>(new SpotifyTrack(ps.track, ps.isPaused, new LivePlaybackPosition(ps.playbackPosition, Playd.now())));
                        }
                        if (optional == null) return Observable.empty();
                        else return Observable.just(optional);
                    }
                })
                .take(1L)
                .doOnError(Throwable::printStackTrace);
    }

    /**
     * A null URI gives an empty stream. A raw URI starting with "http", which also covers "https",
     * is loaded from the web. Any other URI waits for the first foreground emission, whatever its
     * value, then for internet and a connected remote, then tries the cache before asking the SDK.
     */
    public Observable<Bitmap> fetchImage(final ImageUri imageUri, final Image.Dimension dimension) {
        if (imageUri == null) {
           return Observable.empty();
        } else {
            if (imageUri.raw.startsWith("http")) {
                return DisplayToolkit.observeBitmapFromUrl(imageUri.raw, false, Playd.graph().getExecutorService(), Playd.graph().getBitmapCacheManager());
            }
            return Playd.observeAppForegroundState()
                    .take(1L)
                    .switchMap(appForeground -> this.accessAppRemote(true)
                            .switchMap(si -> {
                                if (si == null) {
                                    return Observable.empty();
                                } else {
                                    Bitmap bitmap = null;
                                    // The cache key is the raw URI string directly followed by the
                                    // dimension value, so the same image at two sizes is cached
                                    // under two keys.
                                    final String cacheKey = imageUri.raw + dimension.getValue();
                                    try {
                                        // get() blocks on the future returned by the cache
                                        // manager. A failure is printed and treated as a cache
                                        // miss.
                                        bitmap = this.bitmapCacheManager.get(cacheKey).get();
                                    } catch (ExecutionException | InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // On a miss the SDK is asked with blocking retries. The
                                    // result, which may be the default album art, is emitted, and
                                    // nothing here writes it back to the cache.
                                    return Observable.just(bitmap == null ? this.fetchImageUntilSuccess(si.appRemote.getImagesApi(), imageUri, dimension) : bitmap);
                                }
                            })
                            .take(1L)
                            .doOnError(Throwable::printStackTrace));
        }
    }

    /**
     * The emitted key is the raw image URI without the dimension, so callers can match drawables
     * to their requests.
     */
    public Observable<KeyValue<BitmapDrawable>> fetchSquareImage(final ImageUri imageUri, final Image.Dimension dimension) {
        return this.fetchImage(imageUri, dimension)
                .switchMap((Bitmap bitmap) -> Observable.just(new KeyValue<BitmapDrawable>(imageUri.raw, new BitmapDrawable(Playd.context().getResources(), bitmap))));
    }

    /**
     * The bitmap is rounded by DisplayToolkit.roundBitmap, with the reduction flag passed through
     * unchanged.
     */
    public Observable<KeyValue<RoundedBitmapDrawable>> fetchRoundedImage(final ImageUri imageUri, final Image.Dimension dimension, final boolean reduction) {
        return this.fetchImage(imageUri, dimension)
                .switchMap((Bitmap bitmap) -> Observable.just(new KeyValue<RoundedBitmapDrawable>(imageUri.raw, DisplayToolkit.roundBitmap(bitmap, reduction))));
    }

    /**
     * The fallback metadata uses the link itself, the default album-art resource URI and the
     * description "Spotify". A null URL returns it at once. Otherwise it waits for the first
     * foreground emission and the first network emission, fetches the page with Jsoup, and emits
     * one value.
     */
    public static Observable<LinkMetaData> fetchMetaDataFromSpotifyLink(final String url) {
        final LinkMetaData linkMetaData = new LinkMetaData(url, DisplayToolkit.getInternalImagePathAsUri(R.drawable.default_albumart_500).toString(), "Spotify");
        if (url == null) return Observable.just(linkMetaData);
        return Playd.observeAppForegroundState()
                .take(1L)
                .switchMap(appForeground -> Playd.observeEnabledNetwork()
                        .take(1L)
                        .switchMap(internet -> Observable.create(new ObservableOnSubscribe<LinkMetaData>() {
                            @Override
                            public void subscribe(ObservableEmitter<LinkMetaData> e) throws Exception {
                                try {
                                    // Jsoup fetches the URL that RetrofitManager.backendUrl
                                    // derives from the link, blocking on whatever thread delivered
                                    // the network emission, because no scheduler is set here.
                                    final Document document = Jsoup.connect(com.pelralia.android.managers.RetrofitManager.backendUrl(url)).get();
                                    if (document == null || document.childNodeSize() == 0) e.onNext(linkMetaData);
                                    else {
                                        // The first child of the document is taken as the html
                                        // element and its first child as the head. If either is
                                        // missing or has no children, the fallback is emitted.
                                        final Element htmlElement = document.child(0);
                                        if (htmlElement == null || htmlElement.childNodeSize() == 0) e.onNext(linkMetaData);
                                        else {
                                            final Element headElement = htmlElement.child(0);
                                            if (headElement == null || headElement.childNodeSize() == 0) e.onNext(linkMetaData);
                                            else {
                                                Element metaElement;
                                                String imageUrl = null;
                                                String description = null;
                                                Iterator<Element> metaElements = headElement.children().iterator();
                                                while (metaElements.hasNext()) {
                                                    metaElement = metaElements.next();
                                                    // attr() returns an empty string, not null, for a
                                                    // missing attribute. A tag whose property matches
                                                    // but has no content therefore sets the field to an
                                                    // empty string instead of leaving it to the
                                                    // fallback.
                                                    if ("og:image".equals(metaElement.attr("property"))) imageUrl = metaElement.attr("content");
                                                    if ("og:description".equals(metaElement.attr("property"))) description = metaElement.attr("content");
                                                    // The scan stops once both values are set. Until
                                                    // then, a later tag with the same property
                                                    // overwrites the earlier value.
                                                    if (imageUrl != null && description != null) break;
                                                }
                                                if (description == null) description = linkMetaData.getDescription();
                                                if (imageUrl == null) imageUrl = linkMetaData.getImageUrl();
                                                e.onNext(new LinkMetaData(url, imageUrl, description));
                                            }
                                        }
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    // Any failure while fetching or parsing, such as a network
                                    // error, ends in the fallback metadata rather than an error.
                                    e.onNext(linkMetaData);
                                }
                            }
                        })))
                .take(1L);
    }

    /**
     * Blocks the calling thread until the SDK answers, for at most 5 s when withTimeout is set and
     * with no limit otherwise. The function name is used only for logging.
     */
    private <T> Result<T> callToSpotify(final CallResult<T> callResult, final String function, final boolean withTimeout) {
        Result<T> result;
        if (withTimeout) {
            Log.d(TAG, "Starting Spotify-Call: " + function + " with Timeout of 5 Seconds");
            result = callResult.await(5L, TimeUnit.SECONDS);
        }
        else {
            Log.d(TAG, "Starting Spotify-Call: " + function + " without Timeout");
            result = callResult.await();
        }
        return result;
    }

    /**
     * Each attempt waits at most 5 s and retries when the result or its bitmap is null. In the
     * worst case there are 21 attempts: about 105 s of waiting plus 19 sleeps of 10 ms, one of
     * 2000 ms and a final 10 ms, roughly 107.2 s in total. It then returns the default album art.
     */
    private Bitmap fetchImageUntilSuccess(final ImagesApi imagesApi, final ImageUri imageUri, final Image.Dimension dimension) {
        int retries = 0;
        boolean shouldRetry = false;
        try {
            do {
                final Result<Bitmap> result = this.callToSpotify(imagesApi.getImage(imageUri, dimension), "fetchImage", true);
                if (result == null) {
                    retries++;
                    shouldRetry = true;
                    Log.e(TAG, "Spotify-Call fetchImage failed. Result is null. Cancel & Retry, current retryCount = " + retries);
                } else if (result.getData() == null) {
                    retries++;
                    shouldRetry = true;
                    Log.e(TAG, "Spotify-Call fetchImage failed. Result is false. Cancel & Retry, current retryCount = " + retries);
                } else {
                    shouldRetry = false;
                    Log.e(TAG, "Spotify-Call-Result fetchImage is successful");
                    return result.getData();
                }
                // Worked trace: after the 20th failure retries is 20, so the sleep is 2000 ms.
                // After the 21st failure retries is 21, the sleep is 10 ms, and the loop condition
                // ends the loop.
                Thread.sleep((retries == RETRY_MAX_COUNT) ? RETRY_SLEEPING_TIME_LONG : RETRY_SLEEPING_TIME_SHORT);
            } while (shouldRetry && retries <= RETRY_MAX_COUNT);
            return BitmapFactory.decodeResource(Playd.context().getResources(), R.drawable.default_albumart_500);
        } catch (Exception e) {
            e.printStackTrace();
            return BitmapFactory.decodeResource(Playd.context().getResources(), R.drawable.default_albumart_500);
        }
    }

    /**
     * Each attempt recomputes the target from the live position at the current time, so retries
     * follow the moving playback point. There is no timeout per attempt. An interruption or any
     * other exception returns false.
     */
    private boolean seekUntilSuccess(final PlayerApi playerApi, final LivePlaybackPosition playbackPosition) {
        int retries = 0;
        boolean shouldRetry = false;
        try {
            do {
                final long startTime = System.currentTimeMillis();
                // Adding LAST_SEEK_DELAY aims ahead of playback by the time the seek is expected
                // to take. For example, a live position of 30000 ms with a delay of 300 ms seeks
                // to 30300 ms.
                final long starterPosition = playbackPosition.calculateLivePlaybackPosition(Playd.now()) + LAST_SEEK_DELAY;
                Log.d(TAG, "Seek to Live Position " + starterPosition);
                final Result<Empty> result = this.callToSpotify(playerApi.seekTo(starterPosition), "seekToLive", false);
                if (result == null) {
                    retries++;
                    shouldRetry = true;
                    Log.e(TAG, "Spotify-Call seekToLive failed. Result is null. Cancel & Retry, current retryCount = " + retries);
                } else if (!result.isSuccessful()) {
                    retries++;
                    shouldRetry = true;
                    Log.e(TAG, "Spotify-Call seekToLive failed. Result is false. Cancel & Retry, current retryCount = " + retries);
                } else {
                    shouldRetry = false;
                    Log.e(TAG, "Spotify-Call-Result seekToLive is successful");
                    // Only a successful attempt updates the delay. If that seek took 180 ms, the
                    // next live seek adds 180 ms instead of 300.
                    LAST_SEEK_DELAY = System.currentTimeMillis() - startTime;
                    return true;
                }
                Thread.sleep((retries == RETRY_MAX_COUNT) ? RETRY_SLEEPING_TIME_LONG : RETRY_SLEEPING_TIME_SHORT);
            } while (shouldRetry && retries <= RETRY_MAX_COUNT);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Seeks to a fixed position and retries up to 21 attempts without a per-call timeout. It
     * returns false when the attempts run out or an exception occurs.
     */
    private boolean seekUntilSuccess(final PlayerApi playerApi, final long playbackPosition) {
        int retries = 0;
        boolean shouldRetry = false;
        try {
            do {
                final Result<Empty> result = this.callToSpotify(playerApi.seekTo(playbackPosition), "seekTo", false);
                if (result == null) {
                    retries++;
                    shouldRetry = true;
                    Log.e(TAG, "Spotify-Call seekTo failed. Result is null. Cancel & Retry, current retryCount = " + retries);
                } else if (!result.isSuccessful()) {
                    retries++;
                    shouldRetry = true;
                    Log.e(TAG, "Spotify-Call seekTo failed. Result is false. Cancel & Retry, current retryCount = " + retries);
                } else {
                    shouldRetry = false;
                    Log.e(TAG, "Spotify-Call-Result seekTo is successful");
                    return true;
                }
                Thread.sleep((retries == RETRY_MAX_COUNT) ? RETRY_SLEEPING_TIME_LONG : RETRY_SLEEPING_TIME_SHORT);
            } while (shouldRetry && retries <= RETRY_MAX_COUNT);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each play attempt waits at most 5 s, and failures follow the same sleep schedule as the
     * other retry loops.
     */
    private boolean playUntilSuccess(final PlayerApi playerApi, final String trackId) {
        int retries = 0;
        boolean shouldRetry = false;
        try {
            do {
                final Result<Empty> result = this.callToSpotify(playerApi.play(trackId), "play", true);
                if (result == null) {
                    retries++;
                    shouldRetry = true;
                    Log.e(TAG, "Spotify-Call play failed. Result is null. Cancel & Retry, current retryCount = " + retries);
                } else if (!result.isSuccessful()) {
                    retries++;
                    shouldRetry = true;
                    Log.e(TAG, "Spotify-Call play failed. Result is false. Cancel & Retry, current retryCount = " + retries);
                } else {
                    shouldRetry = false;
                    Log.e(TAG, "Spotify-Call-Result play is successful");
                    return true;
                }
                Thread.sleep((retries == RETRY_MAX_COUNT) ? RETRY_SLEEPING_TIME_LONG : RETRY_SLEEPING_TIME_SHORT);
            } while (shouldRetry && retries <= RETRY_MAX_COUNT);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Resume attempts also use the 5 s limit. The play flows call this even after a failure, so
     * Spotify is not left paused.
     */
    private boolean resumeUntilSuccess(final PlayerApi playerApi) {
        int retries = 0;
        boolean shouldRetry = false;
        try {
            do {
                final Result<Empty> result = this.callToSpotify(playerApi.resume(), "resume", true);
                if (result == null) {
                    retries++;
                    shouldRetry = true;
                    Log.e(TAG, "Spotify-Call resume failed. Result is null. Cancel & Retry, current retryCount = " + retries);
                } else if (!result.isSuccessful()) {
                    retries++;
                    shouldRetry = true;
                    Log.e(TAG, "Spotify-Call resume failed. Result is false. Cancel & Retry, current retryCount = " + retries);
                } else {
                    shouldRetry = false;
                    Log.e(TAG, "Spotify-Call-Result resume is successful");
                    return true;
                }
                Thread.sleep((retries == RETRY_MAX_COUNT) ? RETRY_SLEEPING_TIME_LONG : RETRY_SLEEPING_TIME_SHORT);
            } while (shouldRetry && retries <= RETRY_MAX_COUNT);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The id is completed first. With checkIfAlreadyPlaying set, the current player state is read
     * with a blocking call on the playback executor. When it is null, paused, or playing another
     * track, a full play follows. The same track at a close enough position does nothing, and the
     * same track at a distant position is only re-seeked to the live point.
     */
    public Observable<Boolean> play(final String trackId, final long startPosition, final long absoluteStartPosition, final boolean checkIfAlreadyPlaying) {
        final String completeTrackId = SpotifyHelper.completeTrackId(trackId);
        if (checkIfAlreadyPlaying) {
            return this.accessPlayerApi(false, false)
                    .switchMap(playerApi -> {
                        // If await() returns a result without data, playerState is null and the
                        // full play path runs.
                        final PlayerState playerState = playerApi.getPlayerState().await().getData();
                        if (playerState == null) return play(completeTrackId, startPosition, absoluteStartPosition);
                        else {
                            if (playerState.isPaused) return play(completeTrackId, startPosition, absoluteStartPosition);
                            else {
                                // check if trackId is currently playing
                                if (playerState.track != null && completeTrackId.equals(playerState.track.uri)) {
                                    // same track, check position (only with a small tolerance)
                                    final long newPosition = new LivePlaybackPosition(startPosition, absoluteStartPosition).calculateLivePlaybackPosition(Playd.now());
                                    Log.d(TAG, "New Position " + newPosition);
                                    Log.d(TAG, "Current Position " + playerState.playbackPosition);
                                    // LivePlaybackPosition.isPlaybackPositionCorrect compares the
                                    // projected position with the one Spotify reports. Only when
                                    // it rejects the pair is a seek issued.
                                    if (LivePlaybackPosition.isPlaybackPositionCorrect(newPosition , playerState.playbackPosition)) {
                                        Log.d(TAG, "No need to play " + completeTrackId + ", it's already running.");
                                        return Observable.empty();
                                    } else {
                                        Log.d(TAG, "Same track but different position. Just seek.");
                                        seekUntilSuccess(playerApi, new LivePlaybackPosition(startPosition, absoluteStartPosition));
                                        // Both same-track branches complete empty, and the result
                                        // of the seek is not reported to the caller.
                                        return Observable.empty();
                                    }
                                } else return play(completeTrackId, startPosition, absoluteStartPosition);
                            }
                        }
                    });
        } else return play(completeTrackId, startPosition, absoluteStartPosition);
    }

    /**
     * Muting happens when this method is called, before anything subscribes. A live position of
     * 5999 ms is neither muted nor seeked: the track is played and then resumed. At 6000 ms or
     * more, the music stream is muted, the track is played, a live seek follows, and the stream is
     * unmuted on completion.
     */
    private Observable<Boolean> play(final String trackId, final long startPosition, final long absoluteStartPosition) {
        final AtomicBoolean errorShown = new AtomicBoolean(false);
        boolean shouldMute = new LivePlaybackPosition(startPosition, absoluteStartPosition).calculateLivePlaybackPosition(Playd.now()) >= 6000;
        if (shouldMute) this.audioManager.mute(AudioManager.STREAM_MUSIC);
        final boolean shouldUnMute = shouldMute;
        return accessPlayerApi(true, !SpotifyHelper.isPodcastOrShow(trackId))
                .switchMap(new Function<PlayerApi, ObservableSource<? extends Boolean>>() {
                    @Override
                    public ObservableSource<? extends Boolean> apply(final PlayerApi playerApi) throws Exception {
                        // On a failed play, resume is attempted and the exception is thrown so the
                        // retry handler below can disconnect and try again.
                        if (!playUntilSuccess(playerApi, trackId)) {
                            resumeUntilSuccess(playerApi);
                            throw new SpotifyAppRemoteException();
                        } else {
                            if (shouldUnMute) {
                                if (!seekUntilSuccess(playerApi, new LivePlaybackPosition(startPosition, absoluteStartPosition))) {
                                    resumeUntilSuccess(playerApi);
                                    throw new SpotifyAppRemoteException();
                                } else return Observable.timer(120L, TimeUnit.MILLISECONDS).switchMap(aLong -> Observable.just(errorShown.get()));
                            } else {
                                // Without a seek, the stream completes with no item, and
                                // doOnComplete has nothing to unmute.
                                resumeUntilSuccess(playerApi);
                                return Observable.empty();
                            }
                        }
                    }
                })
                .retry(RETRY_MAX_COUNT, e -> {
                    if (e instanceof SpotifyAppRemoteException) {
                        Log.e(TAG, "Play failed. Disconnect & Retry.");
                        if (!errorShown.getAndSet(true)) {
                            Log.e(TAG, "Show Error Message.");
                            for (RemoteSdkEvent event : remoteSdkEventListener) event.spotifyErrorOccurred(6);
                        }
                        this.disconnectSync();
                        this.notifyDisconnected();
                        return true;
                    } else return false;
                })
                .onErrorResumeNext(e -> {
                    e.printStackTrace();
                    return Observable.empty();
                })
                .doOnComplete(() -> {
                    if (shouldUnMute) {
                        audioManager.unmute(AudioManager.STREAM_MUSIC);
                    }
                });
    }

    /**
     * Like the live variant, but the start position is fixed. Muting and seeking happen only at
     * 6000 ms or more, and the seek targets exactly startPosition with no delay compensation.
     */
    public Observable<Boolean> play(final String trackId, final long startPosition) {
        final AtomicBoolean errorShown = new AtomicBoolean(false);
        boolean shouldMute = startPosition >= 6000;
        if (shouldMute) this.audioManager.mute(AudioManager.STREAM_MUSIC);
        final boolean shouldUnMute = shouldMute;
        return accessPlayerApi(true, !SpotifyHelper.isPodcastOrShow(SpotifyHelper.completeTrackId(trackId)))
                .switchMap(new Function<PlayerApi, ObservableSource<? extends Boolean>>() {
                    @Override
                    public ObservableSource<? extends Boolean> apply(final PlayerApi playerApi) throws Exception {
                        if (!playUntilSuccess(playerApi, trackId)) {
                            resumeUntilSuccess(playerApi);
                            throw new SpotifyAppRemoteException();
                        } else {
                            if (shouldUnMute) {
                                if (!seekUntilSuccess(playerApi, startPosition)) {
                                    resumeUntilSuccess(playerApi);
                                    throw new SpotifyAppRemoteException();
                                } else return Observable.timer(120L, TimeUnit.MILLISECONDS).switchMap(aLong -> Observable.just(errorShown.get()));
                            } else {
                                resumeUntilSuccess(playerApi);
                                return Observable.empty();
                            }
                        }
                    }
                })
                .retry(RETRY_MAX_COUNT, e -> {
                    if (e instanceof SpotifyAppRemoteException) {
                        Log.e(TAG, "Play failed. Disconnect & Retry.");
                        if (!errorShown.getAndSet(true)) {
                            Log.e(TAG, "Show Error Message.");
                            for (RemoteSdkEvent event : remoteSdkEventListener) event.spotifyErrorOccurred(6);
                        }
                        this.disconnectSync();
                        this.notifyDisconnected();
                        return true;
                    } else return false;
                })
                .onErrorResumeNext(e -> {
                    e.printStackTrace();
                    return Observable.empty();
                })
                .doOnComplete(() -> {
                    if (shouldUnMute) {
                        audioManager.unmute(AudioManager.STREAM_MUSIC);
                    }
                });
    }

    /**
     * Fire-and-forget: the subscription is not returned. skipToIndex is awaited without a timeout.
     * A failed or null result disconnects and retries up to 5 times, after which the error is
     * printed and dropped.
     */
    public void playFromPlaylist(final String contextId, final int index) {
        this.accessPlayerApi(true, true).switchMap(new Function<PlayerApi, ObservableSource<? extends Boolean>>() {
                    @Override
                    public ObservableSource<? extends Boolean> apply(final PlayerApi playerApi) throws Exception {
                        final Result<Empty> result = callToSpotify(playerApi.skipToIndex(contextId, index), "playFromPlaylist", false);
                        if (result == null || !result.isSuccessful()) throw new SpotifyAppRemoteException();
                        return Observable.just(true);
                    }
                })
                .retry(5L, e -> {
                    if (e instanceof SpotifyAppRemoteException) {
                        Log.e(TAG, "PlayFromPlaylist failed. Disconnect & Retry.");
                        disconnectSync();
                        notifyDisconnected();
                        return true;
                    } else return false;
                })
                .onErrorResumeNext(e -> {
                    e.printStackTrace();
                    return Observable.empty();
                })
                .subscribe();
    }

    /**
     * Needs neither internet nor any result handling. The boolean from resumeUntilSuccess is
     * discarded, and errors are only printed.
     */
    public void resume() {
        this.accessPlayerApi(false, false).switchMap(playerApi -> Observable.just(this.resumeUntilSuccess(playerApi)))
                .onErrorResumeNext(e -> {
                    e.printStackTrace();
                    return Observable.empty();
                })
                .subscribe();
    }

    /**
     * A single pause attempt with no timeout and no retry. The emitted success flag is discarded
     * by the bare subscribe().
     */
    public void pause() {
        this.accessPlayerApi(false, false).switchMap(playerApi -> {
                    final Result<Empty> result = this.callToSpotify(playerApi.pause(), "pause", false);
                    return Observable.just(result != null && result.isSuccessful());
                })
                .onErrorResumeNext(e -> {
                    e.printStackTrace();
                    return Observable.empty();
                })
                .subscribe();
    }
}
