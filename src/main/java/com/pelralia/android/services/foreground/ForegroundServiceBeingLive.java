/*
 * Runs the user's own live stream as a foreground service. On creation it posts the foreground
 * notification and resolves its dependencies from the Playd graph. It then either reuses the
 * stream the backend already reports as live or starts a new one, and subscribes over STOMP to
 * listener joins and leaves, backend stops of its own stream, and group chat. Player events from
 * the Spotify SDK manager pass through setMyPlayback into currentMyFeedItem, which is sent to the
 * backend and pushed to registered Event listeners on the main thread. Bound clients toggle
 * microphone broadcasting through the AntMedia wrapper. stopLive disposes the subscriptions, sets
 * closureStatusCode and calls stopSelf; onDestroy then unsubscribes, schedules the stop job,
 * disconnects AntMedia if it is streaming, and clearService releases everything.
 */
package com.pelralia.android.services.foreground;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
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
import com.pelralia.android.fragments.FragmentBeingLive;
import com.pelralia.android.graphql.model.GraphQLChangePlaybackInput;
import com.pelralia.android.managers.StompWebsocketManager;
import com.pelralia.android.managers.base.IAudioManager;
import com.pelralia.android.managers.base.IBitmapCacheManager;
import com.pelralia.android.managers.base.IDateTimeManager;
import com.pelralia.android.model.LiveUserListener;
import com.pelralia.android.model.Message;
import com.pelralia.android.model.Optional;
import com.pelralia.android.model.Playback;
import com.pelralia.android.model.ProfilePicture;
import com.pelralia.android.model.Settings;
import com.pelralia.android.model.User;
import com.pelralia.android.model.UserOverview;
import com.pelralia.android.model.base.IListener;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.model.feeditems.FeedItemHelper;
import com.pelralia.android.model.feeditems.FeedItemLiveListener;
import com.pelralia.android.model.subscriptions.StompSubscription;
import com.pelralia.android.model.subscriptions.StompTopic;
import com.pelralia.android.model.subscriptions.SubscriptionEvent;
import com.pelralia.android.repositories.base.IFeedRepository;
import com.pelralia.android.repositories.base.IPlaybackRepository;
import com.pelralia.android.repositories.base.IUserRepository;
import com.pelralia.android.services.foreground.base.BaseBoundForegroundService;
import com.pelralia.android.services.jobservices.JobServiceStopBeingLive;
import com.pelralia.android.spotify.interactors.SpotifySDKManager;
import com.pelralia.android.spotify.interactors.util.PlaybackEvent;
import com.pelralia.android.spotify.interactors.util.RemoteSdkEvent;
import com.pelralia.android.spotify.model.LivePlaybackPosition;
import com.pelralia.android.spotify.model.PlayerStateEvent;
import com.pelralia.android.spotify.model.SpotifyTrack;
import com.pelralia.android.spotify.util.SpotifyHelper;
import com.pelralia.android.util.FixedSizeNonDuplicateArrayList;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.exceptions.FirebaseNonFatalException;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.BatteryOptimizationToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.util.toolkits.NotificationToolkit;
import com.spotify.protocol.types.Track;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public class ForegroundServiceBeingLive extends BaseBoundForegroundService
        implements PlaybackEvent, RemoteSdkEvent, StompWebsocketManager.ConnectionStateListener, SharedPreferences.OnSharedPreferenceChangeListener, AntMediaAudioBroadcastSession.AntMediaListener {

    /**
     * TAG is reused as the subscriber key in every StompSubscription, as the Spotify
     * component-listener key, as the notification key passed to NotificationToolkit.build, as
     * getIdentifier's result and as the value emitted on reconnect, so renaming it changes all of
     * these at once.
     */
    final String TAG = ForegroundServiceBeingLive.class.getSimpleName();

    /**
     * Callbacks for bound clients. Every dispatch in this class reaches them on the main looper,
     * either through mainHandler posts or from lifecycle code that already runs there.
     */
    public interface Event extends IListener {
        void onLiveComplete();
        void onLiveNext(FeedItem feedItem);
        void onLiveListenerCountChanged(int listenerSize);
        void onNewLiveListener(UserOverview user);
    }

    private IBitmapCacheManager bitmapCacheManager;
    private StompWebsocketManager stompWebsocketManager;
    private SpotifySDKManager spotifySDKManager;
    private IPlaybackRepository playbackRepository;
    private IUserRepository userRepository;
    private IAudioManager audioManager;

    /**
     * Filled in by startLive, from the backend's reply or from the already-live lookup, and null
     * until then. It keys the listener and playback subscriptions, the stored chat group id,
     * message deletion and AntMedia publishing.
     */
    private String myStreamId;
    private String myStreamToken;

    /**
     * Each init method disposes its previous disposable before replacing it, so re-subscribing
     * after a reconnect leaves only one observer per topic.
     */
    private Disposable disposableListener;
    private Disposable disposablePlayback;
    private Disposable disposableGroupChatMessage;
    /**
     * Watches the app's foreground state while the LIVE backup flag is set; disposed in
     * disableWakeUpService.
     */
    private Disposable disposableWakeUpService;

    private SharedPreferences sharedPreferencesMyData;
    private String myUsername;
    private SharedPreferences sharedPreferencesMyUser;
    /**
     * Username of the last listener announced by the background notification with id 51. A LEFT
     * event for that same username cancels that notification.
     */
    private String latestLiveListenerNotificationUsername;

    /**
     * Set once in onCreate; the ongoing notification's content info shows the time elapsed since
     * this moment.
     */
    private long spotStartedTimestamp;
    private SharedPreferences sharedPreferencesMySettings;
    /**
     * Holds at most NOTIFICATION_MESSAGE_LIMIT chat messages for the chat notification. It is
     * replaced and cleared only inside synchronized(this) blocks.
     */
    private FixedSizeNonDuplicateArrayList<Message> lastMessages;
    private Settings mySettings;
    private MessageDatabase messageDatabase;

    /**
     * Partial wake lock, acquired in onCreate without a timeout and released only in clearService.
     */
    private PowerManager.WakeLock wakeLock;

    private Handler mainHandler;
    private BroadcastReceiver broadcastReceiverShutdown;
    private JobScheduler jobScheduler;

    private ExecutorService executorService;
    private IDateTimeManager dateTimeManager;

    private Bitmap myCircleBitmap;
    private FeedItem currentMyFeedItem;

    private AntMediaAudioBroadcastSessionWrapper antMediaAudioBroadcastSessionWrapper;
    /**
     * Milliseconds the publish-success path sleeps before marking recording true and unmuting the
     * microphone.
     */
    private final int ANTMEDIA_DELAY = 1500;
    /**
     * Maximum number of chat messages shown at once in the chat notification.
     */
    private final int NOTIFICATION_MESSAGE_LIMIT = 5;

    /**
     * Resolved lazily on the first retrieveLiveListener call.
     */
    private IFeedRepository feedRepository;
    /**
     * Written only inside a main-thread post in updateLiveListener; read through
     * getCurrentLiveListenerSize.
     */
    private AtomicInteger currentLiveListenerSize = new AtomicInteger(0);
    /**
     * Tracks the current audience. onJoined, onLeft and init update it, and its getText becomes
     * the body of the ongoing notification.
     */
    private FeedItemLiveListener listenerWithRelationships = new FeedItemLiveListener(null);

    /**
     * Copy-on-write, so the dispatch loops can iterate while clients add or remove listeners
     * without a ConcurrentModificationException. clearService empties it after the final
     * onLiveComplete.
     */
    private List<Event> eventListener = new CopyOnWriteArrayList<>();
    /**
     * Set to the wall-clock time whenever the STOMP connection reports a loss.
     */
    private long connectionLostTimestamp = 0;

    /**
     * Returns the live instance that this service keeps mutating, not a snapshot of it.
     */
    public FeedItem getCurrentMyFeedItem() {
        return currentMyFeedItem;
    }

    /**
     * The order of steps matters. startForeground comes first, as Android requires of a started
     * foreground service. The feed item must exist before startLive writes the stream id into it.
     * Subscriptions are created only once the backend confirms the stream. The shutdown receiver,
     * wake lock and listeners are registered last.
     */
    @Override
    public void onCreate() {
        Log.e(TAG, "onCreate");
        super.onCreate();
        // Notification id 3 is the same id that updateNotification later reposts, so the ongoing
        // notification is replaced in place rather than duplicated.
        startForeground(3, buildConnectionNotification(TAG, ForegroundServiceBeingLive.class));

        this.stompWebsocketManager = Playd.graph().getStompWebsocketManager(getApplicationContext());
        this.spotifySDKManager = Playd.graph().getSpotifySDKManager(getApplicationContext());
        this.playbackRepository = Playd.graph().getPlaybackRepository(getApplicationContext());
        this.userRepository = Playd.graph().getUserRepository(getApplicationContext());

        this.sharedPreferencesMyData = Playd.graph().getSharedPreferencesMyData(getApplicationContext());
        this.sharedPreferencesMyUser = Playd.graph().getSharedPreferencesMyUser(getApplicationContext());
        this.sharedPreferencesMySettings = Playd.graph().getSharedPreferencesMySettings(getApplicationContext());
        this.executorService = Playd.graph().getExecutorService();
        this.messageDatabase = Playd.graph().getMessageDatabase(getApplicationContext());
        this.dateTimeManager = Playd.graph().getDateTimeManager();
        this.audioManager = Playd.graph().getAudioManager(getApplicationContext());
        this.bitmapCacheManager = Playd.graph().getBitmapCacheManager();
        // The wrapper gets this service as its listener, which is how an expired session reaches
        // onAntMediaSessionExpired and restarts publishing.
        this.antMediaAudioBroadcastSessionWrapper = new AntMediaAudioBroadcastSessionWrapper(this, playbackRepository, executorService);
        this.antMediaAudioBroadcastSessionWrapper.setAntMediaListener(this);
        this.spotStartedTimestamp = System.currentTimeMillis();

        this.jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.lastMessages = new FixedSizeNonDuplicateArrayList<Message>(NOTIFICATION_MESSAGE_LIMIT);

        //Load stored settings or fall back to defaults
        this.mySettings = JacksonFactory.fromString(Settings.class, sharedPreferencesMySettings.getString("MySettings", null));
        // When nothing is stored or fromString yields null, default Settings are used, so the
        // later isNotification…Enabled checks always have an object to call.
        if(mySettings == null) mySettings = new Settings();

        this.myUsername = Playd.myUsername();

        // Must run before startLive, because both startLive branches call setStreamId on
        // currentMyFeedItem.
        initMyFeedItem();
        // With justStartLive false, startLive first asks the backend whether the user is already
        // live. A null reply stops the service, and the three subscriptions are created only when
        // the callback reports true.
        startLive(ready -> {
            if(ready) {
                Log.d(TAG, "Subscribe to Events");
                initSubscriptionListener();
                initSubscriptionMyOwnPlayback();
                initSubscriptionGroupChatMessages();
                updateNotification(listenerWithRelationships);
            }
        }, false);
        enableShutdownHandling();
        acquireWakelock();

        this.spotifySDKManager.addPlaybackEventListener(this);
        this.spotifySDKManager.addSpotifyRemoteListener(this);
        this.spotifySDKManager.addSpotifyUsingComponentListener(TAG); //Keep track of all components using Spotify so manager can clean up when no component is connected
        // Changes to the stream name, cover URL and settings in these two files reach
        // onSharedPreferenceChanged.
        this.sharedPreferencesMyData.registerOnSharedPreferenceChangeListener(this);
        this.sharedPreferencesMySettings.registerOnSharedPreferenceChangeListener(this);
        // Drives onConnectionLost, onReconnected and onQueriesReset for this service.
        this.stompWebsocketManager.addConnectionStateListener(this);
    }

    /**
     * START_REDELIVER_INTENT makes the system restart a killed service and redeliver its last
     * intent with START_FLAG_REDELIVERY. By then onCreate has already restarted live mode, so only
     * a stop intent acts. For example, a redelivered start intent is only logged, a stop intent
     * (redelivered or not) reaches stopLive(false), and a plain start intent with no category
     * matches neither branch.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        //Handle redelivery of intent if system decided to kill service
        if ((flags & START_FLAG_REDELIVERY) != 0 && (intent == null || !intent.hasCategory("CATEGORY_STOP_SERVICE"))) {
            Log.e(TAG, "START_FLAG_REDELIVERY - Intent received. Do nothing because onCreate should already be called");
        } else if(intent != null && intent.hasCategory("CATEGORY_STOP_SERVICE")){
            Log.e(TAG, "CATEGORY_STOP_SERVICE - Intent received. Stop Being Live");
            stopLive(false);
        }
        return START_REDELIVER_INTENT; // this assures that an intent which caused it to stop midway will be re-delivered
    }

    /**
     * stopLive sets closureStatusCode to 1 or 3 before calling stopSelf. Only when the code equals
     * 2 are resetting the wake-up backup flag, unsubscribing and scheduling the stop job skipped.
     */
    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        try {
            disableShutdownHandling();

            if(closureStatusCode != 2) {
                disableWakeUpService();
                disconnectFromBeingLive();
            }

            // If AntMedia is still streaming and the network is up, clearService runs from the
            // disconnect callback, after the backend has been told that recording stopped. Without
            // a network, or when nothing is streaming, it runs at once.
            if (antMediaAudioBroadcastSessionWrapper.isAntMediaStreaming()) {
                if(Playd.isNetworkEnabled()) stopAntMedia(false, unused -> clearService());
                else clearService();
            } else {
                clearService();
            }
        } catch (Exception e) {
            e.printStackTrace();
            clearService();
        }
    }

    /**
     * Tears down everything onCreate set up. Only job ids up to 501 are cancelled, so job 1003,
     * which disconnectFromBeingLive just scheduled, survives and still stops the stream on the
     * backend. The finally block runs even if a step throws: it completes and clears the
     * listeners, releases the wake lock and calls super.onDestroy.
     */
    private void clearService(){
        try {
            //Cancel all jobs with ids <= 501
            List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
            for (JobInfo jobInfo : allPendingJobs) {
                if (jobInfo.getId() <= 501)
                    jobScheduler.cancel(jobInfo.getId());
            }
            // Drops runnables already queued on mainHandler, such as pending notification posts
            // and listener dispatches.
            mainHandler.removeCallbacksAndMessages(null);
            // Id 68 is the chat notification posted by showNewMessagesNotification.
            androidNotificationManager.cancel(68);

            spotifySDKManager.removePlaybackListener(this);
            spotifySDKManager.removeSpotifyRemoteListener(this);
            spotifySDKManager.removeSpotifyUsingComponentListener(TAG);
            stompWebsocketManager.removeConnectionStateListener(this);

            // Undoes the CurrentChatGroupId that startLive wrote.
            sharedPreferencesMyData.edit().putString("CurrentChatGroupId", null).apply();
            sharedPreferencesMyData.unregisterOnSharedPreferenceChangeListener(this);
            sharedPreferencesMySettings.unregisterOnSharedPreferenceChangeListener(this);

            // Both notification builders check isRecycled before reusing this bitmap.
            if(myCircleBitmap != null) myCircleBitmap.recycle();

            antMediaAudioBroadcastSessionWrapper.onCleared();
            // Unmutes the voice-call stream through the app's audio manager as part of teardown.
            audioManager.unmute(AudioManager.STREAM_VOICE_CALL);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            for (Event event : eventListener) event.onLiveComplete();
            eventListener.clear();

            releaseWakeLock();
            super.onDestroy();
        }
    }

    /**
     * Swiping the task away ends live mode through stopLive(false), which also pauses Spotify.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopLive(false);
    }

    /**
     * Set the LIVE backup flag and register the wakeup receiver whenever the app leaves the
     * foreground. Only done if a battery optimization intent exists for this device.
     */
    private void enableWakeUpService(){
        Intent intent = BatteryOptimizationToolkit.getBatteryOptimizationIntent();
        if(intent != null){
            Playd.graph().getSharedPreferencesMyPlaybackState().edit().putBoolean("LIVE", true).apply();
            Log.e(TAG, "Set PlaybackState LIVE Backup Flag to true");
            // Disposes the earlier observer first, so repeated startLive calls keep only one
            // foreground-state observer.
            if(this.disposableWakeUpService != null) this.disposableWakeUpService.dispose();
            // Each foreground change toggles the receiver: unregistered while the app is visible,
            // registered while it is in the background.
            this.disposableWakeUpService = Playd.observeRawAppForegroundState().subscribe(inForeground -> {
                if(inForeground){
                    Playd.unregisterWakeupReceiver();
                } else {
                    Playd.registerWakeupReceiver();
                }
            });
        }
    }

    /**
     * Returns true at once when no battery-optimization intent exists, since the flags were never
     * set in that case. Otherwise both flags are written with synchronous commits, and the result
     * is true only if both succeed. Because && short-circuits, LISTENER is left untouched if the
     * LIVE commit fails.
     */
    private boolean disableWakeUpService(){
        Intent intent = BatteryOptimizationToolkit.getBatteryOptimizationIntent();
        if(intent == null) return true;

        Log.e(TAG, "Set PlaybackState LIVE Backup Flag to false");
        if(disposableWakeUpService != null) {
            disposableWakeUpService.dispose();
            // The receiver is unregistered only when enableWakeUpService actually created an
            // observer.
            Playd.unregisterWakeupReceiver();
        }
        return Playd.graph().getSharedPreferencesMyPlaybackState().edit().putBoolean("LIVE", false).commit() &&
                Playd.graph().getSharedPreferencesMyPlaybackState().edit().putString("LISTENER", null).commit();
    }

    /**
     * Builds the stream's feed item from the stored name and cover URL, falling back to defaults,
     * with recording off. The stream id and playback are filled in later by startLive and
     * setMyPlayback.
     */
    private void initMyFeedItem(){
        this.currentMyFeedItem = new FeedItem();
        this.currentMyFeedItem.setStreamName(getStreamName());
        this.currentMyFeedItem.setStreamCoverUrl(getStreamCoverUrl());
        this.currentMyFeedItem.setUsername(myUsername);
        this.currentMyFeedItem.setRecording(false);
    }

    /**
     * A device shutdown broadcast ends live mode the same way a swipe-away does.
     */
    private void enableShutdownHandling() {
        this.broadcastReceiverShutdown = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e(TAG, "Device is shut down. Stop live.");
                stopLive(false);
            }
        };
        IntentFilter filterShutdown = new IntentFilter(Intent.ACTION_SHUTDOWN);
        registerReceiver(this.broadcastReceiverShutdown, filterShutdown);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * swallowing it lets onDestroy continue with its teardown.
     */
    private void disableShutdownHandling() {
        if (this.broadcastReceiverShutdown != null) {
            try {
                unregisterReceiver(this.broadcastReceiverShutdown);
            } catch (IllegalArgumentException e) {
                //receiver already unregistered
            }
        }
    }

    /**
     * The partial wake lock keeps the CPU running with the screen off for the whole stream. If
     * PowerManager is unavailable, no lock is taken and releaseWakeLock does nothing.
     */
    private void acquireWakelock(){
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if (pm != null) {
            // The tag string depends on the toolkit's device check; both strings are used exactly
            // as written.
            String tag = BatteryOptimizationToolkit.isHuawei() ? "LocationManagerService" : "com.playd.android.beinglive:LOCK_ALARM";
            this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
            this.wakeLock.acquire();
            Log.e(TAG, "Wakelog aquired with TAG: " + tag);
        }
    }

    /**
     * Releasing a lock that is not held throws at runtime; catching Throwable keeps clearService's
     * finally block from aborting here.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            try {
                wakeLock.release();
                Log.e(TAG, "Wakelock released");
            } catch (Throwable t){}
        }
    }

    /**
     * Listen to join/leave updates of the listeners of my stream.
     */
    private void initSubscriptionListener() {
        // Subscribes to the DJ topic of my stream for listener join and leave events.
        if(this.disposableListener != null) disposableListener.dispose();

        // Sending subscribe event to the listener of messages
        this.disposableListener = this.stompWebsocketManager
                .<LiveUserListener>subscribe(new StompSubscription(TAG, myStreamId, myUsername, StompTopic.DJ, SubscriptionEvent.LIVE_USER_LISTENER))
                .subscribe(userListener -> {
                    // Runs before the switch, so every event updates the count, including types
                    // that neither case handles.
                    updateLiveListener(userListener.getSize());

                    switch (userListener.getType()) {
                        case JOINED:
                            // Updates the audience with the new size and refreshes the ongoing
                            // notification. The profile lookup below happens only when
                            // new-listener notifications are enabled in settings.
                            listenerWithRelationships.onJoined(userListener.getSize());
                            updateNotification(listenerWithRelationships);

                            if(!mySettings.isNotificationForNewLiveListenerEnabled()) break;

                            this.userRepository.getUserOverviewByUsername(userListener.getUsername(), liveListener -> {
                                // A lookup that returns no user ends the handling silently.
                                if(liveListener == null) return;

                                // While the app is visible, clients show the new listener in-app.
                                // In the background, a system notification with id 51 is posted
                                // and the username is remembered so a later LEFT event can cancel
                                // it.
                                if(Playd.isAppInForeground()){
                                    mainHandler.post(() -> {
                                        for (Event event : eventListener) event.onNewLiveListener(liveListener);
                                    });
                                } else {
                                    this.latestLiveListenerNotificationUsername = userListener.getUsername();
                                    showNewLiveListenerNotification(liveListener);
                                }
                            });
                            break;
                        case LEFT:
                            // Removes the user and refreshes the notification. The announcement
                            // with id 51 is cancelled only if it was for this same username.
                            listenerWithRelationships.onLeft(userListener.getUsername(), userListener.getSize(), false);
                            updateNotification(listenerWithRelationships);

                            if(this.latestLiveListenerNotificationUsername != null && this.latestLiveListenerNotificationUsername.equals(userListener.getUsername())) {
                                androidNotificationManager.cancel(51); // remove the notification if the user left by any chance
                            }
                            break;
                    }
                });
    }

    /**
     * Listens to stream updates of myself. This listener is used to check whether
     * the backend stopped the stream and if this is the case, stop the service.
     */
    private void initSubscriptionMyOwnPlayback() {
        // Watches my own stream on the NON_MEMBER PLAYBACK topic to learn when the backend ends
        // it.
        if(this.disposablePlayback != null) this.disposablePlayback.dispose();

        // Sending subscribe event to the listener
        this.disposablePlayback = this.stompWebsocketManager
                .<FeedItem>subscribe(new StompSubscription(TAG, myStreamId, null, StompTopic.NON_MEMBER, SubscriptionEvent.PLAYBACK))
                .subscribe(feedItem -> {
                    // This handler treats a streamStartedTimestamp of -1 as the backend having
                    // stopped the stream, and ignores it if no feed item exists.
                    if(feedItem.getStreamStartedTimestamp() == -1 && currentMyFeedItem != null){
                        Log.e(TAG, "My Stream was stopped from the backend");

                        // A non-fatal report is recorded only when a track was still playing at
                        // that moment. A missing or paused playback ends live mode without a
                        // report.
                        boolean playbackAlreadyPaused = currentMyFeedItem.getPlayback() == null || currentMyFeedItem.getPlayback().isPaused();
                        if(!playbackAlreadyPaused) {
                            String timestamp = "Timestamp: " + Playd.now() + " | Username: " + currentMyFeedItem.getUsername() + " | Current Playback: " +
                                    (currentMyFeedItem.getPlayback() == null ? null : currentMyFeedItem.getPlayback().toString());
                            FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG, "streamStoppedDueInactivity", timestamp));
                        }
                        // Passing true makes stopLive post the stream-finished notification and
                        // skip pausing Spotify.
                        stopLive(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Subscribes to chat for my username; the topic carries no stream id.
     */
    private void initSubscriptionGroupChatMessages(){
        if(this.disposableGroupChatMessage != null) disposableGroupChatMessage.dispose();

        // Sending subscribe event to the listener of messages
        this.disposableGroupChatMessage = this.stompWebsocketManager
                .<Message>subscribe(new StompSubscription(TAG, null, myUsername, StompTopic.CHAT_GROUP, SubscriptionEvent.CHAT_GROUP))
                .subscribe(message -> {
                    // My own messages never trigger a notification.
                    if(myUsername.equals(message.getSender())) return;

                    boolean currentVisibleFragmentIsBeingLive = FragmentBeingLive.class.getName().equals(Playd.currentFragmentClassId);
                    // Shows the notification when chat notifications are enabled and the user is
                    // not looking at FragmentBeingLive in the foreground. For example, in the
                    // foreground on FragmentBeingLive this is false, while in the background on
                    // the same fragment it is true.
                    boolean showMessageNotification = mySettings.isNotificationForNewStreamChatMessageEnabled() && (!currentVisibleFragmentIsBeingLive || !Playd.isAppInForeground());

                    if(showMessageNotification) {
                        // Shares the monitor with the clear callback below, so rebuilding the list
                        // and clearing it cannot interleave.
                        synchronized (this) {
                            // Keeps only cached messages newer than the last-read timestamp. For
                            // example, with a last-read value of 1000 and cached messages at 900
                            // and 1100, only 1100 is kept; the new message is then appended, and
                            // the list never exceeds 5 entries.
                            long lastMessageNumber = sharedPreferencesMyData.getLong("LAST_READ_MESSAGE_OF_CURRENT_STREAM", 0);
                            FixedSizeNonDuplicateArrayList<Message> notificationMessages = new FixedSizeNonDuplicateArrayList<>(NOTIFICATION_MESSAGE_LIMIT);

                            // add all messages after the last read one
                            for (Message lastMessage : lastMessages) {
                                if (dateTimeManager.parseTimestampStringToUnixTimestamp(lastMessage.getDateTime()) > lastMessageNumber) {
                                    notificationMessages.add(lastMessage);
                                }
                            }

                            // overwrote the last messages; now add the last message to the list
                            lastMessages = notificationMessages;
                            lastMessages.add(message);

                            // Once the notification has been posted, the callback empties the
                            // cache, so the next notification starts from messages that arrive
                            // after it.
                            showNewMessagesNotification(lastMessages, cleared -> {
                                synchronized (this) {
                                    lastMessages.clear();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Sets up the stream on the backend. With justStartLive true (the reconnect path) it creates a
     * new stream directly. Otherwise it asks getUserLiveInformation: a null reply stops the
     * service, a live reply reuses that stream, and a not-live reply falls through to creating a
     * new one. The callback reports true only once a stream id is known.
     */
    private void startLive(SimpleCallback<Boolean> callback, boolean justStartLive) {
        Runnable runnable = () -> {
            Log.d(TAG, "Start Stream with no playback running");
            //No playback running
            playbackRepository.start(null, null, null, null, 0, 0, 0, true, getStreamName(), null, null, getCurrentCountryCode(), liveUser -> {
                if (liveUser == null) {
                    Log.e(TAG, "Error while starting live mode");
                    if(callback != null) callback.onResult(false);
                } else {
                    Log.e(TAG, "Successfully started live mode");

                    myStreamId = liveUser.getStreamId();
                    // Stored for the duration of the stream; clearService sets it back to null.
                    sharedPreferencesMyData.edit().putString("CurrentChatGroupId", myStreamId).apply();
                    myStreamToken = liveUser.getStreamToken();
                    enableWakeUpService();

                    currentMyFeedItem.setStreamId(myStreamId);
                    onNextFeedItem(currentMyFeedItem);

                    // Sends the current track through initMyPlayback, which ignores a paused track
                    // on first start, so a new stream does not announce a paused song.
                    this.spotifySDKManager.getRealtimePlayerState()
                            .subscribeOn(Schedulers.computation())
                            .subscribe(track -> {
                                initMyPlayback(new Optional<>(track.getVal()));
                            });
                    if(callback != null) callback.onResult(true);
                }
            });
        };

        if(justStartLive){
            runnable.run();
        } else {
            this.userRepository.getUserLiveInformation(myUsername, liveUser -> {
                if (liveUser == null) {
                    stopLive(false);
                    return;
                }

                // Reuses the running stream. Here updateMyPlayback is used, so a paused track is
                // also sent, and retrieveLiveListener reloads the listeners already connected.
                // myStreamToken is not updated on this branch.
                if (liveUser.isLive()) {
                    this.myStreamId = liveUser.getStreamId();
                    sharedPreferencesMyData.edit().putString("CurrentChatGroupId", myStreamId).apply();
                    enableWakeUpService();

                    this.spotifySDKManager.getRealtimePlayerState()
                            .subscribeOn(Schedulers.io())
                            .subscribe(track -> {
                                updateMyPlayback(new Optional<>(track.getVal()));
                            });

                    currentMyFeedItem.setStreamId(myStreamId);
                    onNextFeedItem(currentMyFeedItem);
                    retrieveLiveListener();
                    if(callback != null) callback.onResult(true);
                } else {
                    runnable.run();
                }
            });
        }
    }

    /***
     * Finish live and close ongoing connections of the controlled services
     * @param streamFinishedByBackend
     *  only update notification if backend has told to finish live
     */
    private void stopLive(boolean streamFinishedByBackend) {
        //don't dispose disposableWakeUpService here as it should be executed in onDestroy()
        if(this.disposableListener != null) disposableListener.dispose();
        if(this.disposablePlayback != null) disposablePlayback.dispose();
        if(this.disposableGroupChatMessage != null) disposableGroupChatMessage.dispose();

        // Posted to mainHandler. It queues deletion of this stream's stored chat messages on the
        // executor and completes every listener. The finally block sets closureStatusCode to 3
        // when the backend ended the stream and 1 otherwise, then calls stopSelf, so onDestroy
        // sees the code even if a listener throws.
        Runnable runnable = () -> {
            try {
                executorService.submit(() -> {
                    if(myStreamId != null) messageDatabase.messageDao().deleteMessagesById(myStreamId);
                });
                for (Event event : eventListener) event.onLiveComplete();
            } finally {
                closureStatusCode = streamFinishedByBackend ? 3 : 1;
                stopSelf();
            }
        };

        // Both runnables go through the same queue, so the finished notification is posted before
        // stopSelf runs. A stop started locally pauses Spotify first.
        if(streamFinishedByBackend){
            mainHandler.post(this::setStreamFinishedNotification);
            mainHandler.post(runnable);
        } else {
            spotifySDKManager.pause();
            mainHandler.post(runnable);
        }
    }

    /*
    Unsubscribe from all topics of my stream and schedule the job that stops being live.
     */
    private void disconnectFromBeingLive() {
        // The three subscriptions are rebuilt with the same arguments that the three init methods
        // used.
        this.stompWebsocketManager.unsubscribe(new StompSubscription(TAG, myStreamId, myUsername, StompTopic.DJ, SubscriptionEvent.LIVE_USER_LISTENER));
        this.stompWebsocketManager.unsubscribe(new StompSubscription(TAG, myStreamId, null, StompTopic.NON_MEMBER, SubscriptionEvent.PLAYBACK));
        this.stompWebsocketManager.unsubscribe(new StompSubscription(TAG, null, myUsername, StompTopic.CHAT_GROUP, SubscriptionEvent.CHAT_GROUP));

        // Leaves the backend-side stop to a job that runs once any network is available.
        startStopLiveJob();
    }

    /**
     * Job id 1003 lies above clearService's cutoff of 501, so the cancel loop there does not
     * remove it. A null scheduler or a failed schedule is only logged.
     */
    private void startStopLiveJob(){
        ComponentName componentName = new ComponentName(this, JobServiceStopBeingLive.class);
        JobInfo jobInfo = new JobInfo.Builder(1003, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY) // requires any network - wifi or mobile data
                .setPersisted(true) // job should be persisted across reboots
                .build();

        if (jobScheduler == null) {
            Log.e(TAG, "JobScheduler Execution was not started, Scheduler is null");
        } else {
            if (jobScheduler.schedule(jobInfo) != JobScheduler.RESULT_SUCCESS) {
                Log.e(TAG, "JobScheduler Execution was not successful");
            }
        }
    }

    /**
     * When recording, the flag is cleared and the backend told first, and AntMedia is then
     * disconnected with calculateRecordingState false, since the flag is already off. When not
     * recording, startAntMedia sets the flag only after publishing succeeds.
     */
    public void switchAudioStreamingState() {
        Log.e(TAG, "Switch AudioStreamingState; Current Recording State: " + currentMyFeedItem.isRecording());

        if (currentMyFeedItem.isRecording()) {
            updateMyRecordingState(false);
            notifyBackendAboutRecording(false);
            stopAntMedia(false, null);
        } else {
            startAntMedia();
        }
    }

    /**
     * Reflects the feed item's flag, which trails the actual broadcast by ANTMEDIA_DELAY when
     * starting.
     */
    public boolean isRecording() {
        return currentMyFeedItem.isRecording();
    }

    /***
     * Start publishing a new Ant-Media-Stream with my stream id.
     */
    private void startAntMedia() {
        Log.d(TAG, "Start AntMedia.");
        // Runs on whichever thread invokes the publishing callback. It tells the backend first,
        // sleeps ANTMEDIA_DELAY (1500 ms), and only then sets recording true and unmutes the
        // microphone, so clients see recording at least 1500 ms after the backend does.
        Runnable onSuccess = () -> {
            notifyBackendAboutRecording(true);
            try {
                // wait for ANTMEDIA_DELAY ms, then unmute the local microphone expecting that antmedia has
                // also initialized
                Thread.sleep(ANTMEDIA_DELAY);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "AntMedia initialized: The DJ can now start talking...");
            updateMyRecordingState(true);
            antMediaAudioBroadcastSessionWrapper.mute(false);
        };
        // Posted to the main thread. It undoes the start: the backend is told recording is off,
        // the flag is cleared, and music is unmuted.
        Runnable onFail = () -> {
            notifyBackendAboutRecording(false);
            updateMyRecordingState(false);
            audioManager.unmute(AudioManager.STREAM_MUSIC);
        };

        // Publishing starts on the executor. Muting the music stream is posted to the main thread,
        // so it runs whenever the main loop reaches it.
        executorService.execute(() -> {
            mainHandler.post(() -> audioManager.mute(AudioManager.STREAM_MUSIC)); //mute local device
            try {
                antMediaAudioBroadcastSessionWrapper.startPublishing(myStreamId, success -> {
                    if (success) {
                        onSuccess.run();
                    } else {
                        mainHandler.post(onFail); // switch onto the main thread
                    }
                });
            } catch (Exception e) {
                // An exception thrown while starting is recorded as non-fatal and handled like a
                // failed publish.
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG, "startAntMedia", "AntMediaQueueExecutor crashed: " + FirebaseNonFatalException.getStackTraceString(e)));
                mainHandler.post(onFail);
            }
        });
    }

    /***
     * Stop AntMedia. If still recording, the backend is informed that I'm not recording anymore.
     * @param calculateRecordingState
     *  if true my own recording state is also set to false, so all listeners of this service
     *  get informed that I'm not recording anymore.
     *
     *  if false my own recording state stays untouched.
     * @param callback
     *  called on the main thread after AntMedia has been disconnected
     * @return True if you are still recording and false if not.
     */
    public boolean stopAntMedia(boolean calculateRecordingState, SimpleCallback<Void> callback) {
        Log.d(TAG, "Stop AntMedia.");

        // Reads the recording flag when it runs on the main thread, not at call time. In the
        // toggle path the flag is already false, so the backend is not told a second time. On the
        // onDestroy path while recording, the backend is told, the flag stays true, and the
        // callback then runs clearService.
        Runnable onDisconnected = () -> {
            if (currentMyFeedItem.isRecording()) notifyBackendAboutRecording(false);
            if (calculateRecordingState && currentMyFeedItem.isRecording()) {
                updateMyRecordingState(false);
            }
            if(callback != null) callback.onResult(null);
            audioManager.unmute(AudioManager.STREAM_MUSIC);
        };

        try {
            antMediaAudioBroadcastSessionWrapper.disconnect((success) -> {
                // disconnect is called with true, and its success value is ignored; the
                // disconnected steps always run.
                mainHandler.post(onDisconnected);
            }, true);

            Log.d(TAG, "AntMedia stopped.");
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG, "stopAntMedia", "AntMediaQueueExecutor crashed: " + FirebaseNonFatalException.getStackTraceString(e)));
            // A failed disconnect still runs the same steps, so the callback and unmute are never
            // skipped.
            mainHandler.post(onDisconnected);
        }
        // Read right away, before onDisconnected runs, so it shows the flag as it was when the
        // disconnect began. The toggle path, for example, returns false.
        return currentMyFeedItem.isRecording();
    }

    /**
     * The no-argument form also clears the recording flag once disconnected.
     */
    public void stopAntMedia() {
        stopAntMedia(true, null);
    }

    /**
     * Only mutes the microphone; the publishing session stays open.
     */
    public void muteAntMedia() {
        antMediaAudioBroadcastSessionWrapper.mute(true);
    }

    @Override
    public void onAntMediaSessionExpired() {
        // An expired session is restarted through the full start path, including the backend
        // notice and the delayed unmute.
        startAntMedia();
    }

    /**
     * Remember the time the connection got lost.
     */
    @Override
    public void onConnectionLost() {
        Log.e(TAG, "Connection Lost");
        connectionLostTimestamp = System.currentTimeMillis();
    }

    /**
     * If internet connection is reestablished, check if user is still live and if so, reinitialize
     * the playback and also reinit the antmedia-connection if it was closed in the meantime.
     * If the user is not live anymore, start live again.
     *
     * @param connectionStatus receives TAG once the connection of this service is restored
     */
    @Override
    public void onReconnected(BehaviorSubject<String> connectionStatus) {
        // A null reply ends the handling without emitting on connectionStatus. The valid-stream
        // and restart paths both emit TAG; the invalid-stream path does not, because stopLive
        // destroys the service.
        this.userRepository.getUserLiveInformation(myUsername, liveUser -> {
            if (liveUser == null) return;

            if (liveUser.isLive()) {
                // The stream is still live; isValid decides whether the existing stream can
                // continue.
                playbackRepository.isValid(isValidWithResendPlayback -> {
                    if (isValidWithResendPlayback) {
                        Log.d(TAG, "Live-User is still valid.");

                        // Re-sends the current track, including a paused one, because the backend
                        // may have missed changes while offline.
                        this.spotifySDKManager.getRealtimePlayerState()
                                .observeOn(Schedulers.computation())
                                .subscribe(track -> {
                                    updateMyPlayback(track);
                                });

                        // Publishing resumes only if the user was recording and the AntMedia
                        // connection dropped in the meantime.
                        if (currentMyFeedItem.isRecording()) {
                            if (antMediaAudioBroadcastSessionWrapper.isAntMediaStreaming()) {
                                Log.d(TAG, "Local DJ is reconnected and DJ still using AntMedia. The last AntMedia Connection is still alive. Do nothing.");
                            } else {
                                Log.d(TAG, "Local DJ is reconnected and DJ is still using AntMedia. The last AntMedia Connection was closed. Reconnect.");
                                startAntMedia();
                            }
                        } else {
                            Log.d(TAG, "Local DJ is reconnected and DJ is not using AntMedia. Do nothing.");
                        }
                        // my user is valid, inform subscriptions that the server queries will be done
                        connectionStatus.onNext(TAG);
                    } else {
                        Log.d(TAG, "Live-User is not valid anymore. Do nothing");
                        // no need to call onNext(); the service will destroy itself here
                        stopLive(true);
                    }
                });
            } else {
                Log.e(TAG, "Reconnected. My User is not live anymore. Start Again");
                // Only the two subscriptions keyed by the old stream id are dropped; the chat
                // subscription has no stream id and is kept.
                this.stompWebsocketManager.unsubscribe(new StompSubscription(TAG, myStreamId, myUsername, StompTopic.DJ, SubscriptionEvent.LIVE_USER_LISTENER));
                this.stompWebsocketManager.unsubscribe(new StompSubscription(TAG, myStreamId, null, StompTopic.NON_MEMBER, SubscriptionEvent.PLAYBACK));
                // Creates a new stream directly. The two stream subscriptions are rebuilt only on
                // success, but the status is emitted either way, so the manager is never left
                // waiting.
                startLive(new SimpleCallback<Boolean>(){
                    @Override
                    public void onResult(Boolean success) {
                        if (success) {
                            initSubscriptionListener();
                            initSubscriptionMyOwnPlayback();
                        }
                        connectionStatus.onNext(TAG);
                    }
                }, true);
            }
        });
    }

    /**
     * Reload the live listener after the queries have been reset
     */
    @Override
    public void onQueriesReset() {
        // Reloads the audience on the executor after the manager has reset its queries.
        executorService.execute(() -> {
            retrieveLiveListener();
        });
    }

    /**
     * Set current live listener size and inform every ready observer about the count change
     */
    private void updateLiveListener(int listenerSize) {
        // The count is set and dispatched in the same post, so a client reading
        // getCurrentLiveListenerSize during the callback gets the value it was just given.
        mainHandler.post(() -> {
            currentLiveListenerSize.set(listenerSize);
            for (Event event : eventListener) event.onLiveListenerCountChanged(listenerSize);
        });
    }

    /**
     * Gets all live listener of my user and updates the count and the notification.
     */
    private void retrieveLiveListener() {
        if(this.feedRepository == null) this.feedRepository = Playd.graph().getFeedRepository(getApplicationContext());

        // Loads listeners with 0 as the second argument to getLiveListener.
        this.feedRepository.getLiveListener(myUsername, 0)
                .subscribe(diggerSlice -> {
                    // An incomplete reply only refreshes the notification with the audience
                    // already known.
                    if (diggerSlice == null || diggerSlice.getAll() == null || diggerSlice.getAll().getContent() == null) {
                        updateNotification(listenerWithRelationships);
                        return;
                    }
                    updateLiveListener(diggerSlice.getSize());
                    // Replaces the audience with the loaded content list and its total size.
                    listenerWithRelationships.init(diggerSlice.getAll().getContent(), diggerSlice.getSize(), true);
                    updateNotification(listenerWithRelationships);
                });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Handled on the executor. A name change refreshes the notification (which reads the name
        // through getStreamName) and renames the feed item. A cover change updates the feed item.
        // Settings JSON that does not parse leaves the previous settings in place. Other keys are
        // ignored.
        executorService.submit(() -> {
            switch (key) {
                case "MySpotName":
                    updateNotification(listenerWithRelationships);
                    this.currentMyFeedItem.setStreamName(this.sharedPreferencesMyData.getString("MySpotName", BasicToolkit.getString(R.string.default_spotname)));
                    onNextFeedItem(this.currentMyFeedItem);
                    break;
                case "MySpotCoverUrl":
                    this.currentMyFeedItem.setStreamCoverUrl(this.sharedPreferencesMyData.getString("MySpotCoverUrl", DisplayToolkit.getRandomStreamCoverUrl()));
                    onNextFeedItem(this.currentMyFeedItem);
                    break;
                case "MySettings":
                    Settings settings = JacksonFactory.fromString(Settings.class, sharedPreferences.getString("MySettings", null));
                    if(settings != null) mySettings = settings;
                    break;
            }
        });
    }

    /**
     * Posts one callback per listener, each holding the same feed item instance, so every listener
     * sees the item's state when its post runs.
     */
    private void onNextFeedItem(FeedItem feedItem){
        this.currentMyFeedItem = feedItem;
        for(Event event : eventListener) mainHandler.post(() -> event.onLiveNext(feedItem));
    }

    /**
     * Set a new recording state and inform all listener about this state change
     * @param recordingState
     *  The new recordingState
     */
    private void updateMyRecordingState(boolean recordingState) {
        // Always republishes the feed item, even when the state did not change.
        boolean previousRecordingState = this.currentMyFeedItem.isRecording();
        this.currentMyFeedItem.setRecording(recordingState);
        onNextFeedItem(this.currentMyFeedItem);
        Log.d(TAG, "My Recording State changed from " + previousRecordingState + " to " + recordingState);
    }

    /***
     * Set my initial playback; a paused track is ignored
     */
    private void initMyPlayback(Optional<SpotifyTrack> spotifyTrack) {
        // On first start, a paused track is skipped entirely and no playback is attached.
        setMyPlayback(spotifyTrack, true);
    }

    /***
     * Update my playback of my currentFeedItem with the spotify SpotifyTrack object
     */
    private void updateMyPlayback(Optional<SpotifyTrack> spotifyTrack) {
        setMyPlayback(spotifyTrack, false);
    }

    /**
     * An empty Optional just republishes the feed item. Otherwise the existing Playback is reused,
     * or a new one is created with the spot start set to now. Missing track data becomes an empty
     * string or 0, and a missing live position means the track started now at 0 ms. For example, a
     * track with no artists gets its album name as the single artist, or an empty string if the
     * album has no name.
     */
    private void setMyPlayback(Optional<SpotifyTrack> spotifyTrack, boolean firstStart) {
        if(spotifyTrack.isPresent()){
            Playback playback = this.currentMyFeedItem.getPlayback();

            if (playback == null) {
                playback = new Playback();
                playback.setSpotStartedTimestamp(Playd.now());
            }

            SpotifyTrack music = spotifyTrack.getVal();

            // Returns before setPlayback, so a newly created Playback is dropped without being
            // attached.
            if(firstStart && music.isPaused()) return;

            String[] artistNames = SpotifyHelper.getSpotifyArtistNames(music.getTrack() == null ? null : music.getTrack().artists);
            if (artistNames.length == 0) artistNames = new String[]{music.getTrack() == null || music.getTrack().album.name == null ? "" : music.getTrack().album.name};

            playback.setStreamName(getStreamName());
            playback.setTrackId(music.getTrack() == null ? "" : music.getTrack().uri);
            playback.setTrackName(music.getTrack() == null ? "" : music.getTrack().name);
            playback.setArtists(artistNames);
            playback.setAlbumArt(music.getTrack() != null && music.getTrack().imageUri != null ? music.getTrack().imageUri.raw : "");
            playback.setTrackStartedTimestamp(music.getNewLivePlaybackPosition() == null ? System.currentTimeMillis() : music.getNewLivePlaybackPosition().getTrackStartedTimestamp());
            playback.setCurrentMS(music.getNewLivePlaybackPosition() == null ? 0 : music.getNewLivePlaybackPosition().getCurrentMS());
            playback.setDuration(music.getTrack() == null ? 0 : music.getTrack().duration);
            playback.setPaused(music.isPaused());

            currentMyFeedItem.setPlayback(playback);
            onNextFeedItem(currentMyFeedItem);

            // The backend is updated after clients have been notified.
            notifyBackendAboutPlayback(music);
        } else {
            onNextFeedItem(currentMyFeedItem);
        }
    }

    private void notifyBackendAboutPlayback(SpotifyTrack spotifyTrack) {
        // A null track is recorded as non-fatal and nothing is sent. A missing position is
        // recorded and replaced on the passed object with 0 ms starting now, so the same
        // SpotifyTrack afterwards carries that position.
        Track track = spotifyTrack.getTrack();
        if (track == null) {
            FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG, "changePlayback", "Spotify Track was null when changing Playback"));
            return;
        }

        if(spotifyTrack.getNewLivePlaybackPosition() == null){
            FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG, "changePlayback", "LivePlaybackPosition was null when changing Playback in FrgSrvBeingLive"));
            spotifyTrack.setNewLivePlaybackPosition(new LivePlaybackPosition(0, Playd.now()));
        }

        String streamName = getStreamName();

        List<GraphQLChangePlaybackInput.Artist> artists = SpotifyHelper.convertArtists(track.artists);
        // Mirrors the artist fallback in setMyPlayback: the album name, or an empty string,
        // becomes the only artist, with an empty second field.
        if (artists.size() == 0) artists = Collections.singletonList(new GraphQLChangePlaybackInput.Artist(track.album.name == null ? "" : track.album.name, ""));

        GraphQLChangePlaybackInput input = new GraphQLChangePlaybackInput(
                streamName,
                track.uri, track.name,
                track.album.uri, track.album.name,
                track.imageUri != null ? track.imageUri.raw : "",
                getCurrentCountryCode(),
                artists,
                spotifyTrack.getNewLivePlaybackPosition().getCurrentMS(), track.duration,
                spotifyTrack.getNewLivePlaybackPosition().getTrackStartedTimestamp(), spotifyTrack.isPaused());

        // The callback only logs, whatever the outcome.
        playbackRepository.changePlayback(input, unused -> {
            Log.d(TAG, "Successfully changed playback with trackName " + input.getTrackName());
        });
    }

    /**
     * Sends the start or stop of recording to the backend; both callbacks only log.
     */
    private void notifyBackendAboutRecording(boolean recordingState) {
        if (recordingState) {
            playbackRepository.startRecording(unused -> {
                Log.d(TAG, "Listeners State changed to " + recordingState);
            });
        } else {
            playbackRepository.stopRecording(unused -> {
                Log.d(TAG, "Listeners State changed to " + recordingState);
            });
        }
    }

    /**
     * Start, end and tick events are ignored. Changed, resumed, position and paused events all go
     * through updateMyPlayback, so pauses reach the backend as well.
     */
    @Override
    public void musicStarted(PlayerStateEvent playerState) {
    }

    @Override
    public void musicEnded(PlayerStateEvent playerState) {
    }

    @Override
    public void musicChanged(PlayerStateEvent playerState) {
        updateMyPlayback(new Optional<>(playerState.getNewTrack()));
    }

    @Override
    public void musicResumed(PlayerStateEvent playerState) {
        updateMyPlayback(new Optional<>(playerState.getNewTrack()));
    }

    @Override
    public void musicPositionChanged(PlayerStateEvent playerState) {
        updateMyPlayback(new Optional<>(playerState.getNewTrack()));
    }

    @Override
    public void musicPaused(PlayerStateEvent playerState) {
        updateMyPlayback(new Optional<>(playerState.getNewTrack()));
    }

    @Override
    public void musicTicked(PlayerStateEvent playerState) {

    }

    @Override
    public String getIdentifier() {
        // Returns TAG as this service's identifier.
        return TAG;
    }

    @Override
    public void spotifyTerminated() {

    }

    @Override
    public void spotifyErrorOccurred(int errorCode) {

    }

    @Override
    public void spotifyLoggedOut() {
        // Live mode stops only when no client is bound.
        if (!this.serviceBound) {
            Log.e(TAG, "User logged out from Spotify. Service is not bound so stop being live");
            stopLive(false);
        }
    }

    public int getCurrentLiveListenerSize() {
        return currentLiveListenerSize.get();
    }

    /**
     * Does not check for duplicates, so the same listener added twice receives every callback
     * twice.
     */
    public void addEventListener(Event listener) {
        this.eventListener.add(listener);
    }

    /**
     * Matches by getIdentifier rather than by reference, and removes only the first match. If two
     * listeners share an identifier, one call removes just the earlier one.
     */
    public void removeEventListener(Event listener) {
        int pos = -1;
        for (int i = 0; i < eventListener.size(); i++) {
            if (eventListener.get(i).getIdentifier().equals(listener.getIdentifier())) {
                pos = i;
                break;
            }
        }
        if (pos >= 0) {
            this.eventListener.remove(pos);
        }
    }

    private String getCurrentCountryCode() {
        // The stored country code wins; otherwise the default locale's country is used.
        return this.sharedPreferencesMyData.getString("MyCountryCode", Locale.getDefault().getCountry());
    }

    private String getStreamName(){
        return this.sharedPreferencesMyData.getString("MySpotName", BasicToolkit.getString(R.string.default_spotname));
    }

    private String getStreamCoverUrl(){
        return this.sharedPreferencesMyData.getString("MySpotCoverUrl", DisplayToolkit.getRandomStreamCoverUrl());
    }

    /**
     * Reposts the ongoing notification under id 3. If the profile bitmap is not loaded yet, the
     * notification is posted at once without it and again from the loading callback with the
     * bitmap as large icon. Later calls reuse the loaded bitmap. The profile JSON is read from the
     * MyUsername key.
     */
    private void updateNotification(FeedItemLiveListener feedItemLiveListener) {
        Intent notificationIntent = new Intent(this, ActivityMain.class);
        notificationIntent.addCategory("CATEGORY_OPEN_MYSTREAM");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = NotificationToolkit.build(this, TAG, "BeingLive", false);
        notificationBuilder.setContentTitle(getStreamName());
        notificationBuilder.setSubText(BasicToolkit.getString(R.string.youAreLive));
        notificationBuilder.setContentText(feedItemLiveListener.getText());
        notificationBuilder.setContentInfo(FeedItemHelper.getSpotStartedTimestampAsText(spotStartedTimestamp, System.currentTimeMillis()));
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setOngoing(true);

        if(myCircleBitmap == null) {
            User user = JacksonFactory.fromString(User.class, sharedPreferencesMyUser.getString("MyUsername", null));
            ProfilePicture profileImage = user.getPrincipalImage();
            String circleProfileImage = DisplayToolkit.getProfilePicUrl(profileImage);

            // shown again with the large icon once the bitmap is loaded
            DisplayToolkit.getBitmapFromUrl(circleProfileImage, true, this.executorService, bitmapCacheManager, circleBitmap -> {
                this.myCircleBitmap = circleBitmap;

                if (circleBitmap != null && !circleBitmap.isRecycled()) notificationBuilder.setLargeIcon(circleBitmap);
                Notification notification = notificationBuilder.build();
                this.mainHandler.post(() -> {
                    androidNotificationManager.notify(3, notification);
                });
            });
        } else if(!myCircleBitmap.isRecycled()) {
            notificationBuilder.setLargeIcon(myCircleBitmap);
        }

        Notification notification = notificationBuilder.build();
        this.mainHandler.post(() -> {
            androidNotificationManager.notify(3, notification);
        });
    }

    /**
     * Posted under id 51 only from the bitmap callback, after loading either the profile image or
     * the placeholder. It disappears on tap, and a LEFT event for the same user cancels it.
     */
    private void showNewLiveListenerNotification(UserOverview user) {
        Intent intent = new Intent(this, ActivityMain.class);
        intent.addCategory("CATEGORY_OPEN_MYSTREAM");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = NotificationToolkit.build(this, TAG + "Listener",
                "BeingLive - NewListener", true);
        notificationBuilder.setContentTitle(BasicToolkit.getString(R.string.infoText_newLiveListeners));
        notificationBuilder.setContentText(String.format(BasicToolkit.getString(R.string.x_now_listen_to_you), user.getUsername()));
        notificationBuilder.setSubText(BasicToolkit.getString(R.string.time_rightnow));
        notificationBuilder.setAutoCancel(true); //once clicked on the notification, remove it
        notificationBuilder.setContentIntent(pendingIntent);

        if(user.getProfileImage() == null) {
            // A user without a profile image gets the bundled placeholder path, written into the
            // passed UserOverview.
            String placeholderUrl = DisplayToolkit.getInternalImagePathAsUri(R.drawable.placeholder_profileimage).toString();
            user.setProfileImage(placeholderUrl);
        }

        DisplayToolkit.getBitmapFromUrl(user.getProfileImage(), true, this.executorService, bitmapCacheManager, circleBitmap -> {
            if (circleBitmap != null && !circleBitmap.isRecycled()) notificationBuilder.setLargeIcon(circleBitmap);

            Notification notification = notificationBuilder.build();
            this.mainHandler.post(() -> {
                androidNotificationManager.notify(51, notification);
            });
        });
    }

    /**
     * Builds a conversation-style notification under id 68, which clearService cancels. Every
     * message gets timestamp 0, and my own messages use the "you" person keyed by my username. The
     * callback runs after each post, so when the bitmap still has to load it runs twice.
     */
    private void showNewMessagesNotification(List<Message> lastMessages, SimpleCallback<Boolean> callback) {
        Intent intent = new Intent(this, ActivityMain.class);
        intent.addCategory("CATEGORY_OPEN_MYSTREAM_CHAT");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Person.Builder user = new Person.Builder().setName(BasicToolkit.getString(R.string.you)).setKey(myUsername);
        Person userAsPerson = user.build();
        NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(userAsPerson);
        messagingStyle.setConversationTitle(getStreamName());

        for (Message message : lastMessages) {
            Person messageSender = message.getSender().equals(myUsername) ? userAsPerson :
                    new Person.Builder().setName(message.getSender()).setKey(message.getSender()).build();

            NotificationCompat.MessagingStyle.Message messageForNotification = new NotificationCompat.MessagingStyle.Message(
                    message.getMessage(),
                    0,
                    messageSender);

            messagingStyle.addMessage(messageForNotification);
        }

        NotificationCompat.Builder notificationBuilder = NotificationToolkit.build(this, TAG + "Messages",
                "BeingLive - Groupchat", true);
        notificationBuilder.setSubText(getStreamName());
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setStyle(messagingStyle);
        notificationBuilder.setAutoCancel(true); //once clicked on the notification, remove it

        if(myCircleBitmap == null) {
            User myUser = JacksonFactory.fromString(User.class, sharedPreferencesMyUser.getString("MyUsername", null));
            ProfilePicture profileImage = myUser.getPrincipalImage();
            String circleProfileImage = DisplayToolkit.getProfilePicUrl(profileImage);

            // shown again with the large icon once the bitmap is loaded
            DisplayToolkit.getBitmapFromUrl(circleProfileImage, true, this.executorService, bitmapCacheManager, circleBitmap -> {
                this.myCircleBitmap = circleBitmap;
                if (circleBitmap != null && !circleBitmap.isRecycled()) notificationBuilder.setLargeIcon(circleBitmap);

                Notification notification = notificationBuilder.build();
                this.mainHandler.post(() -> {
                    androidNotificationManager.notify(68, notification);
                    callback.onResult(true);
                });
            });
        } else if (!myCircleBitmap.isRecycled()) {
            notificationBuilder.setLargeIcon(myCircleBitmap);
        }

        Notification notification = notificationBuilder.build();
        this.mainHandler.post(() -> {
            androidNotificationManager.notify(68, notification);
            callback.onResult(true);
        });
    }

    /**
     * Posted directly under id 2 with its own key, TAG plus "2". stopLive reaches it through a
     * main-thread post.
     */
    protected void setStreamFinishedNotification() {
        Intent notificationIntent = new Intent(this, ActivityMain.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(ForegroundServiceBeingLive.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = NotificationToolkit.build(this, TAG + "2", true);
        notificationBuilder.setContentTitle(BasicToolkit.getString(R.string.streamKilledByBackendHeader));
        notificationBuilder.setContentText(BasicToolkit.getString(R.string.streamKilledByBackendText));
        notificationBuilder.setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();
        androidNotificationManager.notify(2, notification);
    }
}
