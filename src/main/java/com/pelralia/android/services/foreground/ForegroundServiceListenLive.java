/*
 * Runs a foreground Android service that keeps the device listening along to another user's live
 * stream. Start intents carrying a feed item are queued on a single-thread scheduled executor.
 * Each queued task waits for network, aligns Spotify playback, registers as a listener with the
 * playback repository, checks that the stream is live, then subscribes to websocket topics for
 * listeners, playback, voice recording and group chat. Playback events drive Spotify play and
 * pause, recording events start or stop an AntMedia audio session with music volume ducking, and
 * chat messages feed a capped list shown as a messaging notification. The shared currentFeedItem
 * is changed from executor, RxJava io and main threads, while listener callbacks are always posted
 * to the main thread. stopListening ends the service, onDestroy disconnects remotely, and
 * clearService releases everything.
 */
package com.pelralia.android.services.foreground;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityMain;
import com.pelralia.android.antmedia.AntMediaAudioBroadcastSession;
import com.pelralia.android.antmedia.AntMediaAudioBroadcastSessionWrapper;
import com.pelralia.android.application.Playd;
import com.pelralia.android.database.MessageDatabase;
import com.pelralia.android.fragments.FragmentForeignStream;
import com.pelralia.android.managers.StompWebsocketManager;
import com.pelralia.android.managers.base.IAudioManager;
import com.pelralia.android.managers.base.IDateTimeManager;
import com.pelralia.android.model.LiveUserInformation;
import com.pelralia.android.model.LiveUserListener;
import com.pelralia.android.model.Message;
import com.pelralia.android.model.Optional;
import com.pelralia.android.model.Playback;
import com.pelralia.android.model.Response;
import com.pelralia.android.model.Settings;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.model.feeditems.FeedItemHelper;
import com.pelralia.android.model.feeditems.FeedItemLiveListener;
import com.pelralia.android.model.subscriptions.StompSubscription;
import com.pelralia.android.model.subscriptions.StompTopic;
import com.pelralia.android.model.subscriptions.SubscriptionEvent;
import com.pelralia.android.repositories.base.IFeedRepository;
import com.pelralia.android.repositories.base.IPlaybackRepository;
import com.pelralia.android.services.foreground.base.ForegroundServiceListen;
import com.pelralia.android.services.jobservices.JobServiceDisconnectFromStream;
import com.pelralia.android.spotify.interactors.ReactivePlayerStateHandler;
import com.pelralia.android.spotify.interactors.SpotifySDKManager;
import com.pelralia.android.spotify.model.PlayerStateEvent;
import com.pelralia.android.spotify.model.SpotifyTrack;
import com.pelralia.android.util.FixedSizeNonDuplicateArrayList;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.exceptions.FirebaseNonFatalException;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.BatteryOptimizationToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.util.toolkits.NotificationToolkit;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Also receives websocket connection-state callbacks (lost, reconnected, queries reset), settings
 * changes from shared preferences, and AntMedia session expiry, in addition to the Spotify
 * playback callbacks it overrides further down.
 */
public class ForegroundServiceListenLive extends ForegroundServiceListen implements StompWebsocketManager.ConnectionStateListener, SharedPreferences.OnSharedPreferenceChangeListener, AntMediaAudioBroadcastSession.AntMediaListener {

    private final String TAG = ForegroundServiceListenLive.class.getSimpleName();
    /**
     * Capacity of the chat notification list; both lastMessages and the filtered copy built for
     * each new message are created with this size.
     */
    private final int NOTIFICATION_MESSAGE_LIMIT = 5;
    /**
     * Delay between a successful listenSync and the onStreamJoined callback, counted on
     * streamJoinExecutor.
     */
    private final int STREAM_JOIN_DELAY_IN_SECONDS = 30;

    /**
     * Partial wake lock acquired in onCreate without a timeout and released only in the finally
     * block of clearService.
     */
    private PowerManager.WakeLock wakeLock;
    private BroadcastReceiver broadcastReceiverShutdown;

    private IPlaybackRepository playbackRepository;
    private IFeedRepository feedRepository;
    private IDateTimeManager dateTimeManager;
    private IAudioManager audioManager;
    private StompWebsocketManager stompWebsocketManager;
    private SharedPreferences sharedPreferencesMySettings;
    private SharedPreferences sharedPreferencesMyData;
    private MessageDatabase messageDatabase;

    /**
     * Created at most once, in enableWakeUpService, and disposed in disableWakeUpService; it
     * follows the raw app foreground state.
     */
    private Disposable disposableWakeUpService;
    /**
     * Holds the latest Spotify play request; it is disposed before each new stream task is queued
     * and in stopListening, so only the newest request's result is observed.
     */
    private Disposable disposableLastSpotifyPlaybackAction;
    private Disposable disposableListener;
    private Disposable disposablePlayback;
    private Disposable disposableRecording;
    private Disposable disposableGroupChatMessage;
    /**
     * Listener count and roster for the current stream, filled from the first fetched page and
     * then updated by join and leave events; its text is shown in the ongoing notification.
     */
    private FeedItemLiveListener listenerWithRelationships = new FeedItemLiveListener();

    private AntMediaAudioBroadcastSessionWrapper antMediaAudioBroadcastSessionWrapper;
    /**
     * Serializes every stream start, restore, switch and reconnect task, so two of them never run
     * at the same time; it is shut down in clearService and recreated by streamQueueExecutor()
     * when needed.
     */
    private ScheduledExecutorService streamQueueExecutor;
    /**
     * Separate executor that only holds the delayed join timer, so cancelling that timer never
     * touches a queued stream task.
     */
    private ScheduledExecutorService streamJoinExecutor;
    /**
     * Future of the most recently queued stream task; it is cancelled with interruption whenever a
     * newer task replaces it.
     */
    private Future<?> lastStreamInit;
    private Future<?> lastStreamJoin;
    /**
     * Main-looper handler whose pending callbacks are all dropped in clearService.
     */
    private Handler listenHandler;
    private JobScheduler jobScheduler;

    /**
     * Recent chat messages shown in the group chat notification; it is replaced by a filtered copy
     * on each new message and cleared after the notification is posted.
     */
    private FixedSizeNonDuplicateArrayList<Message> lastMessages;
    /**
     * Parsed from the "MySettings" preference; it is replaced only when a later change parses to a
     * non-null value.
     */
    private Settings mySettings;

    public ForegroundServiceListenLive() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Goes into the foreground at once with the connection notification under id 1;
        // updateNotification later replaces it under that same id.
        startForeground(1, buildConnectionNotification(TAG, ForegroundServiceListenLive.class));

        streamQueueExecutor = Executors.newSingleThreadScheduledExecutor();
        streamJoinExecutor = Executors.newSingleThreadScheduledExecutor();
        playbackRepository = Playd.graph().getPlaybackRepository(getApplicationContext());
        stompWebsocketManager = Playd.graph().getStompWebsocketManager(getApplicationContext());
        feedRepository = Playd.graph().getFeedRepository(getApplicationContext());
        dateTimeManager = Playd.graph().getDateTimeManager();
        sharedPreferencesMySettings = Playd.graph().getSharedPreferencesMySettings(getApplicationContext());
        sharedPreferencesMyData = Playd.graph().getSharedPreferencesMyData(getApplicationContext());
        messageDatabase = Playd.graph().getMessageDatabase(getApplicationContext());
        audioManager = Playd.graph().getAudioManager(getApplicationContext());

        // The wrapper reuses the base executorService, the same one that startAntMedia and
        // stopAntMedia run their work on.
        antMediaAudioBroadcastSessionWrapper = new AntMediaAudioBroadcastSessionWrapper(this, playbackRepository, executorService);
        antMediaAudioBroadcastSessionWrapper.setAntMediaListener(this);
        lastMessages = new FixedSizeNonDuplicateArrayList<>(NOTIFICATION_MESSAGE_LIMIT);

        // When the stored JSON is absent or parses to null, a default Settings object is used
        // instead, so mySettings is never null after onCreate.
        mySettings = JacksonFactory.fromString(Settings.class, sharedPreferencesMySettings.getString("MySettings", null));
        if (mySettings == null) {
            mySettings = new Settings();
        }

        listenHandler = new Handler(Looper.getMainLooper());
        jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);

        // Each of these three registrations is undone during teardown: the receiver in onDestroy,
        // the preference listener and the wake lock in clearService.
        enableShutdownHandling();
        acquireWakelock();
        sharedPreferencesMySettings.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system redelivered the last intent after restarting the service (see
        // START_REDELIVER_INTENT below). Any pending task is cancelled, and 5 seconds later the
        // stream is set up again through initForeignStream only, without a new listenSync call and
        // without the Spotify join.
        if ((flags & Service.START_FLAG_REDELIVERY) != 0) {
            Log.d(TAG, "Received Category REDELIVERY");

            FeedItem feedItem = intent.getParcelableExtra("SERVICE_LISTEN_FEEDITEM");
            if (feedItem != null) {
                if (lastStreamInit != null) {
                    if (lastStreamInit.cancel(true)) {
                        Log.e(TAG, "Last Stream with username " + feedItem.getUsername() + " was canceled.");
                    }
                }
                if (disposableLastSpotifyPlaybackAction != null) {
                    disposableLastSpotifyPlaybackAction.dispose();
                }

                Log.e(TAG, "Stream is restored. Wait 5 Seconds until starting");
                // Uses the accessor rather than the field, so a new executor is created if
                // clearService had already shut the old one down.
                lastStreamInit = streamQueueExecutor().schedule(() -> {
                    blockUntilConnection();
                    if (initForeignStream(feedItem, false)) {
                        notifyFeedItemChange(currentFeedItem);
                    }
                }, 5, TimeUnit.SECONDS);
            }
        } else if (intent != null && intent.hasCategory("CATEGORY_START_SERVICE")) {
            FeedItem feedItem = intent.getParcelableExtra("SERVICE_LISTEN_FEEDITEM");

            // A null item is only logged; a start intent without a feed item changes nothing.
            if (feedItem == null) {
                Log.d(TAG, "Start Service with null-value item.");
            } else if (feedItem.equals(currentFeedItem)) {
                Log.d(TAG, "Already connected to FeedItem: " + feedItem);
            } else {
                // No active stream. The "LISTENER" entry in the playback-state preferences is
                // written by enableWakeUpService, so its presence means a previous session was
                // saved and takes the delayed restore path; its absence means a fresh join with
                // listenSync.
                if (currentFeedItem == null) {

                    if (lastStreamInit != null) {
                        if (lastStreamInit.cancel(true)) {
                            Log.e(TAG, "Last Stream with unknown username was canceled.");
                        }
                    }

                    String currentListener = Playd.graph().getSharedPreferencesMyPlaybackState().getString("LISTENER", null);
                    if (currentListener == null) {
                        if (disposableLastSpotifyPlaybackAction != null) {
                            disposableLastSpotifyPlaybackAction.dispose();
                        }

                        Log.d(TAG, "Start Service with FeedItem: " + feedItem);
                        // Fresh join, in this order: wait for network, start the track on Spotify,
                        // register with listenSync, then subscribe in initForeignStream; listeners
                        // are notified only if that whole chain returns true.
                        lastStreamInit = streamQueueExecutor().submit(() -> {
                            blockUntilConnection();
                            joinStreamOnSpotify(feedItem);
                            if (listenToForeignStream(feedItem)) {
                                notifyFeedItemChange(currentFeedItem);
                            }
                        });
                    } else {
                        if (disposableLastSpotifyPlaybackAction != null) {
                            disposableLastSpotifyPlaybackAction.dispose();
                        }

                        Log.e(TAG, "Stream is restored. Wait 5 Seconds until starting");
                        // Restore path: same 5-second delay and init-only setup as the redelivery
                        // branch, with the connection-state listener registered before
                        // initialization.
                        lastStreamInit = streamQueueExecutor().schedule(() -> {
                            blockUntilConnection();
                            stompWebsocketManager.addConnectionStateListener(this);
                            if (initForeignStream(feedItem, false)) {
                                notifyFeedItemChange(currentFeedItem);
                            }
                        }, 5, TimeUnit.SECONDS);
                    }
                } else {
                    Log.d(TAG, "Replace Stream by FeedItem: " + feedItem);
                    // Switching streams shows the connection notification again and drops the
                    // cached avatar, so the next notification fetches the new streamer's picture.
                    androidNotificationManager.notify(1, buildConnectionNotification(TAG, ForegroundServiceListenLive.class));
                    foreignCircleBitmap = null;
                    if (lastStreamInit != null) {
                        if (lastStreamInit.cancel(true)) {
                            Log.e(TAG, "Stream with username " + currentFeedItem.getUsername() + " was probably canceled.");
                        } else {
                            Log.d(TAG, "Stream with username " + currentFeedItem.getUsername() + " was not canceled, probably initialized yet.");
                        }
                    }

                    if (disposableLastSpotifyPlaybackAction != null) {
                        disposableLastSpotifyPlaybackAction.dispose();
                    }

                    // The lambda reads currentFeedItem when it runs. That is still the old stream
                    // at that point, because only initForeignStream assigns the new item, so the
                    // old stream is disconnected and its AntMedia session stopped before listening
                    // to the new one. The new track is started on Spotify first.
                    lastStreamInit = streamQueueExecutor().submit(() -> {
                        blockUntilConnection();
                        Log.d(TAG, "Switch Stream to stream with username " + feedItem.getUsername());
                        joinStreamOnSpotify(feedItem);

                        disconnectFromStream(currentFeedItem, false);
                        if (currentFeedItem.isRecording()) {
                            stopAntMedia(null, false);
                        }

                        if (listenToForeignStream(feedItem)) {
                            notifyFeedItemChange(currentFeedItem);
                        }
                    });
                }
            }
        } else if (intent != null && intent.hasCategory("CATEGORY_STOP_SERVICE")) {
            Log.d(TAG, "Received Category STOP SERVICE");
            // An explicit stop counts as player-initiated (no stream-finished notification); the
            // "VAL_KEY" extra keeps Spotify from being paused.
            stopListening(true, intent.hasExtra("VAL_KEY"));
        }

        // If the process is killed, the last intent is delivered again with START_FLAG_REDELIVERY,
        // which leads into the first branch above.
        return START_REDELIVER_INTENT;
    }

    /**
     * Blocks the calling executor thread until the network observable emits its first value; the
     * emitted value is only logged, and the method returns either way.
     */
    private void blockUntilConnection() {
        Log.d(TAG, "Connecting to internet...");
        Boolean connect = Playd.observeEnabledNetwork().take(1).delay(10, TimeUnit.MILLISECONDS).blockingFirst();
        Log.d(TAG, "Connectivity available: " + connect);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        try {
            disableShutdownHandling();
            // closureStatusCode is set to 1 in stopListening, so the saved backup is cleared and
            // the remote disconnect runs only when the service stopped itself through that path.
            if (closureStatusCode == 1) {
                disableWakeUpService();
                if (currentFeedItem != null) {
                    disconnectFromStream(currentFeedItem, true);
                }
            }

            // While AntMedia is streaming and the network is up, clearService is passed as the
            // stop callback and runs on the main thread after the disconnect; otherwise teardown
            // happens at once.
            if (antMediaAudioBroadcastSessionWrapper.isAntMediaStreaming()) {
                if (Playd.isNetworkEnabled()) {
                    stopAntMedia(ignored -> clearService(), false);
                } else {
                    clearService();
                }
            } else {
                clearService();
            }
        } catch (Exception e) {
            e.printStackTrace();
            clearService();
        }
    }

    private void clearService() {
        try {
            // Pending jobs with ids up to 501 are cancelled. The disconnect job uses id 1002, so
            // it survives and can run after the service is gone.
            for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
                if (jobInfo.getId() <= 501) {
                    jobScheduler.cancel(jobInfo.getId());
                }
            }
            listenHandler.removeCallbacksAndMessages(null);
            // 68 is the group chat notification id used in showNewMessagesNotification.
            androidNotificationManager.cancel(68);

            sharedPreferencesMySettings.unregisterOnSharedPreferenceChangeListener(this);
            stompWebsocketManager.removeConnectionStateListener(this);

            spotifySDKManager.removePlaybackListener(this);
            spotifySDKManager.removeSpotifyRemoteListener(this);
            spotifySDKManager.removeSpotifyUsingComponentListener(TAG);
            spotifySDKManager.enable();

            eventListener.clear();

            // Interrupts a stream task that may still be blocked in blockUntilConnection or in a
            // repository get().
            if (lastStreamInit != null) {
                lastStreamInit.cancel(true);
            }

            antMediaAudioBroadcastSessionWrapper.onCleared();

            // Undoes any muting done by handlePausedState during calls or alarms.
            audioManager.unmute(AudioManager.STREAM_MUSIC);
            audioManager.unmute(AudioManager.STREAM_VOICE_CALL);

            // shutdownNow interrupts running tasks; a later call to streamQueueExecutor() would
            // create a fresh executor.
            streamQueueExecutor.shutdownNow();
            streamJoinExecutor.shutdownNow();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The wake lock and the base class teardown run even if a cleanup step above throws.
            releaseWakeLock();
            super.onDestroy();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task ends listening as a player-initiated stop that also pauses
        // Spotify.
        stopListening(true, false);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Handled off the main thread. Only "MySettings" has an effect; a value that fails to
        // parse keeps the previous settings.
        executorService.submit(() -> {
            switch (key) {
                case "MySpotName":
                    break;
                case "MySettings":
                    Settings settings = JacksonFactory.fromString(Settings.class, prefs.getString("MySettings", null));
                    if (settings != null) {
                        mySettings = settings;
                    }
                    break;
            }
        });
    }

    /*
     *  Broadcaster for Shutdown Action
     */
    private void enableShutdownHandling() {
        broadcastReceiverShutdown = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e(TAG, "Device is shut down. Stop listening.");
                // A device shutdown counts as a stream end that was not player-initiated, so
                // Spotify is paused and the stream-finished notification is shown.
                stopListening(false, false);
            }
        };
        registerReceiver(broadcastReceiverShutdown, new IntentFilter(Intent.ACTION_SHUTDOWN));
    }

    private void disableShutdownHandling() {
        if (broadcastReceiverShutdown != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that case is swallowed.
                unregisterReceiver(broadcastReceiverShutdown);
            } catch (IllegalArgumentException e) {
                //Ignore if receiver is not registered
            }
        }
    }

    /*
     *  WakeLog-Acquisition
     */
    private void acquireWakelock() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if (pm != null) {
            // The wake lock tag depends on the BatteryOptimizationToolkit.isHuawei() check; the
            // lock itself is the same partial lock either way.
            String tag = BatteryOptimizationToolkit.isHuawei() ? "LocationManagerService" : "com.playd.android.beinglive:LOCK_ALARM";
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
            wakeLock.acquire();
            Log.e(TAG, "Wakelog aquired with TAG: " + tag);
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            try {
                // Releasing a lock that is not held throws a RuntimeException; any throwable is
                // ignored so teardown continues.
                wakeLock.release();
                Log.e(TAG, "Wakelog released");
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Returns a usable executor even after clearService has called shutdownNow, by creating a new
     * single-thread executor in that case.
     */
    private ScheduledExecutorService streamQueueExecutor() {
        if (streamQueueExecutor.isShutdown() || streamQueueExecutor.isTerminated()) {
            streamQueueExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        return streamQueueExecutor;
    }

    /**
     * Blocks on listenSync. A null response or a null value stops the service; an interruption or
     * execution failure instead schedules the persisted disconnect job so the server side is
     * cleaned up later. Only on success are the join timer and initForeignStream started.
     */
    private boolean listenToForeignStream(FeedItem feedItem) {
        try {
            Log.e(TAG, "Start connecting to Stream with username " + feedItem.getUsername() + " and streamId " + feedItem.getStreamId());
            Response<LiveUserInformation> response = playbackRepository.listenSync(feedItem.getUsername(), executorService).get();
            if (response == null || response.getValue() == null) {
                Log.e(TAG, "ListenSync - Response is null. Stop Listening.");
                stopListening(false, false);
                return false;
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            startDisconnectJob(feedItem);
            return false;
        }

        Log.d(TAG, "Successfully listening to Stream with username " + feedItem.getUsername() + " and streamId " + feedItem.getStreamId());
        onStreamListened(feedItem);
        return initForeignStream(feedItem, false);
    }

    /**
     * Assigns currentFeedItem before the remote check, so it points at the new item even if that
     * check then stops listening. Then it fetches the stream's feed item: if the item is absent or
     * not live, listening stops; if it is live, the live and recording flags are copied over and
     * the backup, listener list and Spotify playback are updated.
     */
    private boolean initForeignStream(FeedItem feedItem, boolean reconnect) {
        try {
            currentFeedItem = feedItem;
            currentFeedItem.setStreamId(feedItem.getStreamId());
            Optional<FeedItem> foreignStream = feedRepository.getSingleFeedItemSync(feedItem.getUsername(), executorService).get();

            // Both failures call stopListening and return false without scheduling the disconnect
            // job, because the fetch itself completed.
            if (!foreignStream.isPresent()) {
                Log.e(TAG, "GetSingleFeedItemSync - Response is null. Stop Listening.");
                stopListening(false, false);
                return false;
            } else if (!foreignStream.getVal().isLive()) {
                Log.e(TAG, "Stream is not live.");
                stopListening(false, false);
                return false;
            } else {
                currentFeedItem.setLive(true);
                currentFeedItem.setRecording(foreignStream.getVal().isRecording());

                enableWakeUpService(currentFeedItem);
                retrieveCurrentLiveListener();
                // Order matters: adjustStreamOnSpotify compares the fetched playback with the
                // playback still stored on currentFeedItem before the next line overwrites it. On
                // a fresh join both come from the same track already started by
                // joinStreamOnSpotify, so an equal playback does not restart it.
                adjustStreamOnSpotify(foreignStream.getVal());
                currentFeedItem.setPlayback(foreignStream.getVal().getPlayback());

                // On reconnect the existing subscriptions are kept, and only the AntMedia session
                // is checked. If the streamer still records, a live session is marked active
                // again, and a closed session is restarted.
                if (reconnect) {
                    if (currentFeedItem.isRecording()) {
                        if (antMediaAudioBroadcastSessionWrapper.isAntMediaStreaming()) {
                            Log.d(TAG, "Stream is reconnected and Streamer " + currentFeedItem.getUsername() + " is still using AntMedia. The last AntMedia Connection is still alive. Do nothing.");
                            antMediaAudioBroadcastSessionWrapper.setPlayActive(true);
                        } else {
                            Log.d(TAG, "Stream is reconnected and Streamer " + currentFeedItem.getUsername() + " is still using AntMedia. The last AntMedia Connection was closed. Reconnect.");
                            startAntMedia();
                        }
                    }
                } else {
                    // A first setup replaces all four subscriptions; each init method disposes its
                    // previous subscription first, so a repeated setup never doubles them.
                    initSubscriptionListener();
                    initSubscriptionPlayback();
                    initSubscriptionRecording();
                    initSubscriptionGroupChatMessages();

                    if (currentFeedItem.isRecording()) {
                        Log.d(TAG, "Stream is initialized and Streamer " + currentFeedItem.getUsername() + " is using AntMedia. Connect.");
                        startAntMedia();
                    }
                }
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            startDisconnectJob(feedItem);
            return false;
        }

        Log.e(TAG, "Successfully connected to Stream with username " + feedItem.getUsername() + " and streamId " + feedItem.getStreamId());
        // The connection-state listener is added only after a successful setup, so onQueriesReset
        // reconnects only streams that were fully initialized.
        stompWebsocketManager.addConnectionStateListener(this);
        return true;
    }

    /**
     * Cancels the previous join timer and schedules onStreamJoined STREAM_JOIN_DELAY_IN_SECONDS
     * later; switching streams within 30 seconds therefore drops the earlier join.
     */
    private void onStreamListened(FeedItem feedItem) {
        if (lastStreamJoin != null) {
            if (lastStreamJoin.cancel(true)) {
                Log.d(TAG, "Last Stream Join was canceled.");
            }
        }

        Log.d(TAG, "Join Stream of " + feedItem.getUsername() + " in " + STREAM_JOIN_DELAY_IN_SECONDS + " seconds.");
        lastStreamJoin = streamJoinExecutor.schedule(() -> {
            onStreamJoined(feedItem);
        }, STREAM_JOIN_DELAY_IN_SECONDS, TimeUnit.SECONDS);
    }

    private void onStreamJoined(FeedItem feedItem) {
        Log.e(TAG, "Stream joined: " + feedItem.getUsername());
    }

    /**
     * Used when refreshing: it pauses when there is no playback or it is paused, and plays only
     * when the playback differs from the stored one, passing true as the last play argument (see
     * playSafe).
     */
    private void adjustStreamOnSpotify(FeedItem feedItem) {
        if (feedItem.getPlayback() == null || feedItem.getPlayback().isPaused()) {
            Log.d(TAG, "Adjust Playback: pause");
            spotifySDKManager.pause();
        } else if (!feedItem.getPlayback().equalsPlayback(currentFeedItem.getPlayback())) {
            Log.d(TAG, "Adjust Playback: play");
            playSafe(feedItem.getPlayback());
        }
    }

    /**
     * Used when first joining: it pauses for a missing or paused playback, and otherwise always
     * starts the track with the last play argument set to false.
     */
    private void joinStreamOnSpotify(FeedItem feedItem) {
        if (feedItem.getPlayback() == null || feedItem.getPlayback().isPaused()) {
            Log.d(TAG, "Adjust Playback: pause");
            spotifySDKManager.pause();
        } else {
            Log.d(TAG, "Adjust Playback: play");
            play(feedItem.getPlayback());
        }
    }

    /**
     * Each JOINED event updates the count from the event's size, and each LEFT event removes that
     * username with the new size; both refresh the ongoing notification, and other event types are
     * ignored.
     */
    private void initSubscriptionListener() {
        if (disposableListener != null) {
            disposableListener.dispose();
        }

        disposableListener = stompWebsocketManager.<LiveUserListener>subscribe(
                new StompSubscription(TAG, currentFeedItem.getStreamId(), null, StompTopic.LISTENER, SubscriptionEvent.LIVE_USER_LISTENER)
        )
                .subscribeOn(Schedulers.io())
                .subscribe(liveUserListener -> {
                    switch (liveUserListener.getType()) {
                        case JOINED:
                            listenerWithRelationships.onJoined(liveUserListener.getSize());
                            updateNotification(listenerWithRelationships);
                            break;
                        case LEFT:
                            listenerWithRelationships.onLeft(liveUserListener.getUsername(), liveUserListener.getSize(), true);
                            updateNotification(listenerWithRelationships);
                            break;
                    }
                });
    }

    private void initSubscriptionPlayback() {
        if (disposablePlayback != null) {
            disposablePlayback.dispose();
        }

        // The key built here (TAG, stream id, LISTENER, PLAYBACK) matches the one
        // disconnectFromStream unsubscribes.
        disposablePlayback = stompWebsocketManager.<FeedItem>subscribe(
                new StompSubscription(TAG, currentFeedItem.getStreamId(), null, StompTopic.LISTENER, SubscriptionEvent.PLAYBACK)
        )
                .subscribeOn(Schedulers.io())
                .filter(new Predicate<FeedItem>() {
                    @Override
                    public boolean test(FeedItem feedItem) throws Exception {
                        // A started timestamp of -1 stops listening from inside the filter and
                        // drops the event, so Spotify is not told to play it.
                        if (feedItem.getStreamStartedTimestamp() == -1) {
                            stopListening(false, false);
                            return false;
                        }
                        return true;
                    }
                })
                .subscribe(new Consumer<FeedItem>() {
                    @Override
                    public void accept(FeedItem feedItem) {
                        // The incoming playback replaces the stored one before Spotify is
                        // adjusted, so later comparisons in adjustStreamOnSpotify use the newest
                        // value.
                        Playback playback = feedItem.getPlayback();
                        currentFeedItem.setPlayback(playback);

                        if (playback == null || playback.isPaused()) {
                            spotifySDKManager.pause();
                        } else {
                            Log.d(TAG, "User " + currentFeedItem.getUsername() + " published a new playback with trackId " + playback.getTrackId());
                            play(playback);
                        }
                        notifyFeedItemChange(currentFeedItem);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private void initSubscriptionRecording() {
        if (disposableRecording != null) {
            disposableRecording.dispose();
        }

        disposableRecording = stompWebsocketManager.<Boolean>subscribe(
                new StompSubscription(TAG, currentFeedItem.getStreamId(), null, StompTopic.LISTENER, SubscriptionEvent.RECORDING)
        )
                .subscribeOn(Schedulers.io())
                .subscribe(isRecording -> {
                    // While the listener has muted voice, only the recording flag is updated and
                    // reported, and no AntMedia connection is made. Unmuted, a true value
                    // connects, and a false value disconnects and clears the flag.
                    if (isRecordingMuted()) {
                        currentFeedItem.setRecording(isRecording);
                        notifyFeedItemChange(currentFeedItem);
                    } else {
                        if (isRecording) {
                            startAntMedia();
                        } else {
                            stopAntMedia(null, true);
                        }
                    }
                });
    }

    private void initSubscriptionGroupChatMessages() {
        if (disposableGroupChatMessage != null) {
            disposableGroupChatMessage.dispose();
        }

        disposableGroupChatMessage = stompWebsocketManager.<Message>subscribe(
                new StompSubscription(TAG, null, currentFeedItem.getUsername(), StompTopic.CHAT_GROUP, SubscriptionEvent.CHAT_GROUP))
                .subscribeOn(Schedulers.io())
                .subscribe(message -> {
                    // The user's own messages never produce a notification.
                    if (!Playd.myUsername().equals(message.getSender())) {
                        boolean isForeignStreamOpen = FragmentForeignStream.class.getName().equals(Playd.currentFragmentClassId);
                        // A notification is shown only if the setting allows it and the foreign
                        // stream screen is not both open and in the foreground.
                        if (mySettings.isNotificationForNewStreamChatMessageEnabled() && !(isForeignStreamOpen && Playd.isAppInForeground())) {
                            long lastStreamMessageRead = sharedPreferencesMyData.getLong("LAST_READ_MESSAGE_OF_CURRENT_STREAM", 0);

                            // Keep only the messages that are newer than the last read one
                            FixedSizeNonDuplicateArrayList<Message> lastMessagesUnread = new FixedSizeNonDuplicateArrayList<>(NOTIFICATION_MESSAGE_LIMIT);
                            for (Message lastMessage : lastMessages) {
                                // Drops messages older than the last-read time (default 0 keeps
                                // all). Example: with the last-read time at 1000, stored messages
                                // at 900 and 1100 leave only 1100, and then the new message is
                                // appended.
                                if (dateTimeManager.parseTimestampStringToUnixTimestamp(lastMessage.getDateTime()) > lastStreamMessageRead) {
                                    lastMessagesUnread.add(lastMessage);
                                }
                            }
                            lastMessages = lastMessagesUnread;
                            lastMessages.add(message);

                            // The callback runs after the notification is posted and empties the
                            // list, so the next message starts a new batch.
                            showNewMessagesNotification(lastMessages, v -> lastMessages.clear());
                        }
                    }
                });
    }

    /**
     * Active only when BatteryOptimizationToolkit returns an intent. The feed item is saved as
     * JSON under "LISTENER" with a synchronous commit; onStartCommand reads this entry to choose
     * the restore path. The wakeup receiver is registered while the app is in the background and
     * unregistered in the foreground.
     */
    private void enableWakeUpService(FeedItem feedItem) {
        if (BatteryOptimizationToolkit.getBatteryOptimizationIntent() != null) {
            String feedItemString = JacksonFactory.fromObject(feedItem);
            SharedPreferences sharedPreferencesMyPlaybackState = Playd.graph().getSharedPreferencesMyPlaybackState();

            if (sharedPreferencesMyPlaybackState.edit().putString("LISTENER", feedItemString).commit()) {
                Log.e(TAG, "Init PlaybackState LISTENER Backup Flag");

                if (disposableWakeUpService == null) {
                    disposableWakeUpService = Playd.observeRawAppForegroundState().subscribe(foreground -> {
                        if (foreground) {
                            Playd.unregisterWakeupReceiver();
                        } else {
                            Playd.registerWakeupReceiver();
                        }
                    });
                }
            }
            Log.e(TAG, "Saved: " + feedItemString);
        }
    }

    /**
     * Reverses enableWakeUpService under the same condition and clears both "LISTENER" and "LIVE";
     * it returns true when both commits succeed or when the condition does not apply.
     */
    private boolean disableWakeUpService() {
        if (BatteryOptimizationToolkit.getBatteryOptimizationIntent() != null) {
            Log.e(TAG, "Clear PlaybackState LISTENER Backup Flag");
            if (disposableWakeUpService != null) {
                disposableWakeUpService.dispose();
                Playd.unregisterWakeupReceiver();
            }

            return Playd.graph().getSharedPreferencesMyPlaybackState().edit().putString("LISTENER", null).commit()
                    && Playd.graph().getSharedPreferencesMyPlaybackState().edit().putBoolean("LIVE", false).commit();
        }
        return true;
    }

    private void startAntMedia() {

        // Reads isRecordingMuted again, because the mute state can change while the connection is
        // being made. Audio streams are adjusted on the main thread, and music volume is lowered
        // unless the playback is a podcast.
        Runnable successCallback = () -> {
            currentFeedItem.setRecording(true);
            notifyFeedItemChange(currentFeedItem);

            if (!currentFeedItem.isRecordingMuted()) {
                mainHandler.post(() -> {
                    audioManager.adjustAudioStreams();
                    if (currentFeedItem.getPlayback() != null && !currentFeedItem.getPlayback().isPodcast()) {
                        audioManager.decreaseVolume(AudioManager.STREAM_MUSIC);
                    }
                });
            }
        };

        // Restores music volume and clears the recording flag, notifying listeners only if the
        // flag was actually set.
        Runnable failureCallback = () -> {
            audioManager.increaseVolume(AudioManager.STREAM_MUSIC);
            if (currentFeedItem.isRecording()) {
                currentFeedItem.setRecording(false);
                notifyFeedItemChange(currentFeedItem);
            }
        };

        executorService.execute(() -> {
            try {
                if (currentFeedItem == null) {
                    Log.e(TAG, "currentFeedItem == null. Abort");
                    return;
                }
                // When muted, no connection is made, but the stream is still marked as recording
                // so that unmuting in muteVoiceStream can connect later.
                if (currentFeedItem.isRecordingMuted()) {
                    Log.e(TAG, "currentFeedItem - recording is muted. Abort");
                    currentFeedItem.setRecording(true);
                    notifyFeedItemChange(currentFeedItem);
                    return;
                }

                antMediaAudioBroadcastSessionWrapper.startPlaying(currentFeedItem.getStreamId(), isSuccess -> {
                    if (isSuccess) {
                        successCallback.run();
                    } else {
                        failureCallback.run();
                    }
                }, currentFeedItem.getUsername());
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG, "startAntMedia", "AntMediaQueueExecutor crashed: " + FirebaseNonFatalException.getStackTraceString(e)));
                failureCallback.run();
            }
        });
    }

    /**
     * Disconnects on executorService and runs the callback on the main thread. The callback can
     * clear the recording flag, then calls the caller's callback and raises music volume again.
     * The same callback is posted when the disconnect throws.
     */
    public void stopAntMedia(final SimpleCallback<Void> stopCallback, final boolean clearRecording) {
        final Runnable callback = () -> {
            if (clearRecording && currentFeedItem != null) {
                currentFeedItem.setRecording(false);
                notifyFeedItemChange(currentFeedItem);
            }
            if (stopCallback != null) {
                stopCallback.onResult(null);
            }
            audioManager.increaseVolume(AudioManager.STREAM_MUSIC);
        };

        executorService.execute(() -> {
            try {
                antMediaAudioBroadcastSessionWrapper.disconnect(ignored -> mainHandler.post(callback));
                Log.d(TAG, "AntMedia stopped.");
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG, "stopAntMedia", "AntMediaQueueExecutor crashed: " + FirebaseNonFatalException.getStackTraceString(e)));
                mainHandler.post(callback);
            }
        });
    }

    /**
     * Muting while recording disconnects AntMedia but keeps the recording flag (clearRecording
     * false). Example: with recording true, mute(true) disconnects and the flag stays true, and
     * mute(false) then sees recording true and reconnects.
     */
    public void muteVoiceStream(boolean mute) {
        if (currentFeedItem != null) {
            currentFeedItem.setRecordingMuted(mute);
            if (mute) {
                if (currentFeedItem.isRecording()) {
                    stopAntMedia(null, false);
                    notifyFeedItemChange(currentFeedItem);
                } else {
                    notifyFeedItemChange(currentFeedItem);
                }
            } else {
                if (currentFeedItem.isRecording()) {
                    startAntMedia();
                } else {
                    notifyFeedItemChange(currentFeedItem);
                }
            }
        }
    }

    public boolean isRecordingMuted() {
        return currentFeedItem != null && currentFeedItem.isRecordingMuted();
    }

    @Override
    public void onAntMediaSessionExpired() {
        // An expired session is simply reconnected with the current feed item and mute state.
        startAntMedia();
    }

    /*
     *  Connectivity-Handling
     */
    @Override
    public void onConnectionLost() {
        Log.e(TAG, "Connection Lost");
        // Marks AntMedia play as inactive; initForeignStream marks it active again on a reconnect
        // that finds the session still streaming.
        antMediaAudioBroadcastSessionWrapper.setPlayActive(false);
    }

    @Override
    public void onReconnected(final BehaviorSubject<String> reconnectSignal) {
        // Answers the reconnect signal with this service's TAG.
        reconnectSignal.onNext(TAG);
    }

    @Override
    public void onQueriesReset() {
        // Uses the field directly and skips the work once the executor has terminated. Otherwise a
        // reconnect task is queued behind any stream task: with no current item listening stops,
        // and with one it is re-checked with reconnect set to true.
        if (!streamQueueExecutor.isTerminated()) {
            streamQueueExecutor.submit(() -> {
                if (currentFeedItem == null) {
                    stopListening(false, false);
                } else {
                    if (initForeignStream(currentFeedItem, true)) {
                        Log.e(TAG, "Successfully reconnected to FeedItem with userId " + currentFeedItem.getUsername());
                        notifyFeedItemChange(currentFeedItem);
                    }
                }
            });
        }
    }

    /*
     *  Listening Lifecycle
     */
    @Override
    protected void stopListening(boolean player, final boolean noPause) {

        if (disposableListener != null) {
            disposableListener.dispose();
        }

        if (disposablePlayback != null) {
            disposablePlayback.dispose();
        }

        if (disposableRecording != null) {
            disposableRecording.dispose();
        }

        if (disposableGroupChatMessage != null) {
            disposableGroupChatMessage.dispose();
        }

        if (disposableLastSpotifyPlaybackAction != null) {
            disposableLastSpotifyPlaybackAction.dispose();
        }

        mainHandler.post(() -> {
            try {
                Log.e(TAG, "Stop Listening to User");

                if (!noPause) {
                    spotifySDKManager.pause();
                }

                if (!player) {
                    setStreamFinishedNotification();
                }

                for (Event e : eventListener) {
                    e.onListenComplete(currentFeedItem, player);
                }
            } finally {
                closureStatusCode = 1;
                stopSelf();
            }
        });
    }

    /**
     * Unsubscribes the four websocket subscriptions by rebuilding the same keys used when
     * subscribing. During destruction, server cleanup is left to the persisted job and the stored
     * messages are deleted asynchronously. When switching, messages are deleted and unlistenSync
     * is awaited on the current thread. Any failure falls back to the job, and the method returns
     * true in every case.
     */
    private boolean disconnectFromStream(FeedItem feedItem, boolean onDestroy) {
        try {
            stompWebsocketManager.unsubscribe(new StompSubscription(TAG, feedItem.getStreamId(), null, StompTopic.LISTENER, SubscriptionEvent.PLAYBACK));
            stompWebsocketManager.unsubscribe(new StompSubscription(TAG, feedItem.getStreamId(), null, StompTopic.LISTENER, SubscriptionEvent.LIVE_USER_LISTENER));
            stompWebsocketManager.unsubscribe(new StompSubscription(TAG, null, feedItem.getUsername(), StompTopic.CHAT_GROUP, SubscriptionEvent.CHAT_GROUP));
            stompWebsocketManager.unsubscribe(new StompSubscription(TAG, feedItem.getStreamId(), null, StompTopic.LISTENER, SubscriptionEvent.RECORDING));

            if (onDestroy) {
                startDisconnectJob(feedItem);
                executorService.submit(() -> {
                    messageDatabase.messageDao().deleteMessagesById(currentFeedItem.getStreamId());
                });
            } else {
                messageDatabase.messageDao().deleteMessagesById(currentFeedItem.getStreamId());
                unlistenSync(feedItem.getUsername());
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            startDisconnectJob(feedItem);
        }

        Log.e(TAG, "Disconnected from Stream with username " + feedItem.getUsername());
        return true;
    }

    private void unlistenSync(String username) throws ExecutionException, InterruptedException {
        // Blocks until the repository call completes, so an execution failure or interruption
        // reaches the caller's catch.
        playbackRepository.unlistenSync(username, executorService).get();
    }

    /**
     * Schedules the persisted job under id 1002 carrying the stream id, username and TAG as the
     * subscription id. It runs once any network is available, even after a reboot. Scheduling
     * again with the same id replaces a pending job, so at most one disconnect is queued.
     */
    private void startDisconnectJob(FeedItem feedItem) {
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("SERVICE_LISTEN_ID", feedItem.getStreamId());
        bundle.putString("USERNAME", feedItem.getUsername());
        bundle.putString("SUBSCRIPTION_ID", TAG);

        ComponentName service = new ComponentName(this, JobServiceDisconnectFromStream.class);
        JobInfo jobInfo = new JobInfo.Builder(1002, service)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setExtras(bundle)
                .build();

        if (jobScheduler == null) {
            Log.e(TAG, "JobScheduler Execution was not started, Scheduler is null");
        } else {
            int success = jobScheduler.schedule(jobInfo);
            if (success != JobScheduler.RESULT_SUCCESS) {
                Log.e(TAG, "JobScheduler Execution was not successful");
            }
        }
    }

    private void retrieveCurrentLiveListener() {
        // Requests page 0 of the current listeners. If any part of the result is missing, the
        // notification is refreshed with the current state; otherwise the roster is initialised
        // from the content and size.
        feedRepository.getLiveListener(currentFeedItem.getUsername(), 0)
                .observeOn(Schedulers.io())
                .subscribe(liveUserListenerPage -> {
                    if (liveUserListenerPage == null || liveUserListenerPage.getAll() == null || liveUserListenerPage.getAll().getContent() == null) {
                        updateNotification(listenerWithRelationships);
                        return;
                    }

                    listenerWithRelationships.init(liveUserListenerPage.getAll().getContent(), liveUserListenerPage.getSize(), true);
                    updateNotification(listenerWithRelationships);
                });
    }

    /*
     *  Song-Handling
     */
    private void play(Playback playback) {
        disposableLastSpotifyPlaybackAction = spotifySDKManager.play(playback.getTrackId(), playback.getCurrentMS(), playback.getTrackStartedTimestamp(), false)
                .subscribe(isSuccess -> {
                    if (isSuccess) {
                        androidNotificationManager.cancel(101);
                    }
                });
    }

    private void playSafe(Playback playback) {
        disposableLastSpotifyPlaybackAction = spotifySDKManager.play(playback.getTrackId(), playback.getCurrentMS(), playback.getTrackStartedTimestamp(), true)
                .subscribe(isSuccess -> {
                    if (isSuccess) {
                        androidNotificationManager.cancel(101);
                    }
                });
    }

    /**
     * Called from executor and io threads; the feed item is passed by reference, so listeners see
     * its state when the posted runnable runs.
     */
    private void notifyFeedItemChange(FeedItem feedItem) {
        Log.d(TAG, "Notify Listeners about FeedItem changed, Username: " + feedItem.getUsername());

        // The listener list is read and called on the main thread.
        mainHandler.post(() -> {
            for (Event e : eventListener) {
                e.onListenNext(feedItem);
            }
        });
    }

    /**
     * This service does not react to either of these Spotify events.
     */
    @Override
    public void handleSpotifyError(boolean connectionIsRecovered) {
    }

    @Override
    public void spotifyTerminated() {
    }

    /*
     *  Listening to Spotify-Event
     */
    @Override
    public String getIdentifier() {
        // The same TAG is used when this service removes itself as a Spotify component listener in
        // clearService.
        return TAG;
    }

    @Override
    public void spotifyErrorOccurred(int errorCode) {
        // Only error code 6 produces a notification, posted under id 101 on the main thread and
        // cancelled by the next successful play.
        if (errorCode == 6) {
            Notification notification = SpotifySDKManager.createNotification(this, errorCode);
            if (notification != null) {
                mainHandler.post(() -> androidNotificationManager.notify(101, notification));
            }
        }
    }

    /**
     * Runs one second after a pause. If a phone call, an alarm, or a third-party voice call (while
     * the streamer is not recording) is active, music is muted and playback resumed, so the track
     * keeps advancing silently; clearService later unmutes.
     */
    private Runnable handlePausedState = new Runnable() {
        @Override
        public void run() {
            if (audioManager.isPhoneCallActive()) {
                Log.d(TAG, "Music was paused because of incoming/outcoming phone call. Mute AudioStream(Music) and resume Playback");
                audioManager.mute(AudioManager.STREAM_MUSIC);
                spotifySDKManager.resume();
            } else if (audioManager.isAlarmActive()) {
                Log.d(TAG, "Music was paused because of ringing alarm. Mute AudioStream(Music) and resume Playback");
                audioManager.mute(AudioManager.STREAM_MUSIC);
                spotifySDKManager.resume();
            } else if (audioManager.isVoiceCallActive() && currentFeedItem != null && !currentFeedItem.isRecording()) {
                Log.d(TAG, "Music was paused because of voiceCall/voiceRecording from thirdParty-App. Mute AudioStream(Music) and resume Playback.");
                audioManager.mute(AudioManager.STREAM_MUSIC);
                spotifySDKManager.resume();
            }
        }
    };

    @Override
    public void musicPaused(PlayerStateEvent event) {
        // musicResumed removes this runnable, so a pause followed by a resume within one second
        // has no effect.
        mainHandler.postDelayed(handlePausedState, 1000);
    }

    @Override
    public void musicResumed(PlayerStateEvent event) {
        mainHandler.removeCallbacks(handlePausedState);
    }

    /**
     * Confirms the end against the live player state: the track must not be paused, and its
     * position plus DELTA_BEFORE_END_EVENT plus 1000 ms must exceed the duration. Example: with a
     * duration of 180000 ms, the end is accepted once currentMS is above 179000 minus
     * DELTA_BEFORE_END_EVENT.
     */
    @Override
    public void musicEnded(PlayerStateEvent event) {
        spotifySDKManager
                .getRealtimePlayerState()
                .subscribe(optionalSpotifyTrack -> {
                    if (!optionalSpotifyTrack.isPresent()) {
                        return;
                    }

                    SpotifyTrack track = optionalSpotifyTrack.getVal();
                    if (!track.isPaused() && track.getNewLivePlaybackPosition() != null) {
                        if (track.getTrack() != null &&
                                (track.getNewLivePlaybackPosition().getCurrentMS() + ReactivePlayerStateHandler.DELTA_BEFORE_END_EVENT + 1000L) > track.getTrack().duration) {
                            spotifySDKManager.pause();

                            if (currentFeedItem != null) {
                                Playback playback = currentFeedItem.getPlayback();
                                if (playback != null) {
                                    // The stored playback is marked paused and listeners are
                                    // notified, so the UI state matches the paused player.
                                    playback.setPaused(true);
                                }
                                currentFeedItem.setPlayback(playback);
                                notifyFeedItemChange(currentFeedItem);
                            }
                        } else {
                            Log.e(TAG, "False-Positive onMusicEnded triggered");
                        }
                    }
                });
    }

    /*
     *  Update Notification
     */
    private void updateNotification(FeedItemLiveListener liveChatInformation) {
        final Intent openIntent = new Intent(this, ActivityMain.class);
        openIntent.addCategory("CATEGORY_OPEN_FOREIGNSTREAM");
        // Both open intents use request code 0, but their categories differ, so they resolve to
        // distinct PendingIntents.
        final PendingIntent openPendingIntent = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder = NotificationToolkit.build(this, TAG, "LiveStream", false)
                .setContentTitle(currentFeedItem.getStreamName())
                .setContentText(liveChatInformation.getText())
                .setSubText(String.format(BasicToolkit.getString(R.string.youListenAlong_with_x), currentFeedItem.getUsername()))
                .setContentInfo(FeedItemHelper.getSpotStartedTimestampAsText(currentFeedItem.getStreamStartedTimestamp(), Playd.now()))
                .setContentIntent(openPendingIntent)
                .setOngoing(true)
                .setAutoCancel(false);

        if (foreignCircleBitmap == null) {
            DisplayToolkit.getBitmapFromUrl(DisplayToolkit.getProfilePicUrl(currentFeedItem.getUserProfilePic()), true, executorService, bitmapCacheManager, foreignCircleBitmap -> {
                this.foreignCircleBitmap = foreignCircleBitmap;
                if (foreignCircleBitmap != null && !foreignCircleBitmap.isRecycled()) {
                    builder.setLargeIcon(foreignCircleBitmap);
                }
                Notification notification = builder.build();
                mainHandler.post(() -> androidNotificationManager.notify(1, notification));
            });
        } else if (!foreignCircleBitmap.isRecycled()) {
            builder.setLargeIcon(foreignCircleBitmap);
        }

        Notification notification = builder.build();
        mainHandler.post(() -> androidNotificationManager.notify(1, notification));
    }

    /**
     * Built on executorService and posted under id 68 with auto-cancel. Each message appears with
     * timestamp 0, and the user's own messages use the "you" person keyed by their username. The
     * conversation title falls back to an empty string without playback. When the avatar is not
     * cached, the notification and the callback run twice: once now, and once after the picture
     * loads.
     */
    private void showNewMessagesNotification(List<Message> messages, final SimpleCallback<Boolean> callback) {
        executorService.submit(() -> {
            final Intent openIntent = new Intent(this, ActivityMain.class);
            openIntent.addCategory("CATEGORY_OPEN_FOREIGNSTREAM_CHAT");
            final PendingIntent openPendingIntent = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Person you = new Person.Builder()
                    .setName(BasicToolkit.getString(R.string.you))
                    .setKey(Playd.myUsername())
                    .build();
            NotificationCompat.MessagingStyle style = new NotificationCompat.MessagingStyle(you);
            style.setConversationTitle(currentFeedItem.getPlayback() == null ? "" : currentFeedItem.getPlayback().getStreamName());

            for (Message message : messages) {
                Person sender = message.getSender().equals(Playd.myUsername()) ? you : new Person.Builder().setName(message.getSender()).setKey(message.getSender()).build();
                style.addMessage(new NotificationCompat.MessagingStyle.Message(message.getMessage(), 0, sender));
            }

            NotificationCompat.Builder builder = NotificationToolkit.build(this, TAG + "Messages", "LiveStream - Groupchat", true)
                    .setSubText(currentFeedItem.getStreamName())
                    .setContentIntent(openPendingIntent)
                    .setStyle(style)
                    .setAutoCancel(true);

            if (foreignCircleBitmap == null) {
                DisplayToolkit.getBitmapFromUrl(DisplayToolkit.getProfilePicUrl(currentFeedItem.getUserProfilePic()), true, executorService, bitmapCacheManager, foreignCircleBitmap -> {
                    this.foreignCircleBitmap = foreignCircleBitmap;
                    if (foreignCircleBitmap != null && !foreignCircleBitmap.isRecycled()) {
                        builder.setLargeIcon(foreignCircleBitmap);
                    }
                    Notification notification = builder.build();
                    mainHandler.post(() -> {
                        androidNotificationManager.notify(68, notification);
                        callback.onResult(true);
                    });
                });
            } else if (!foreignCircleBitmap.isRecycled()) {
                builder.setLargeIcon(foreignCircleBitmap);
            }

            Notification notification = builder.build();
            mainHandler.post(() -> {
                androidNotificationManager.notify(68, notification);
                callback.onResult(true);
            });
        });
    }
}
