/*
 * Keeps a shared listening session, a Loop, in step with a playlist that started at a stored
 * timestamp: it works out which track should be playing and how far in, asks the Spotify SDK
 * manager to play it, and arms a timer that fires 1500 ms before each track ends to play the next
 * one, wrapping to the first track after the last. Start, switch and stop requests arrive as
 * intent categories in onStartCommand, and each start runs as a task on a single-thread executor
 * that first blocks until the network observable emits. Track timers run on a separate scheduled
 * pool. When a Loop is replaced, the pending start task and the track timers are cancelled, and
 * when the service is destroyed, both executors are shut down. Listener callbacks and notification
 * updates are posted to the main thread, while a stored JSON backup of the Loop lets a restarted
 * service restore playback after a 5 second delay.
 */
package com.pelralia.android.services.foreground;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityMain;
import com.pelralia.android.application.Playd;
import com.pelralia.android.managers.LoopManager;
import com.pelralia.android.managers.base.IDateTimeManager;
import com.pelralia.android.model.base.IListener;
import com.pelralia.android.model.feeditems.FeedItemHelper;
import com.pelralia.android.model.loops.Loop;
import com.pelralia.android.services.foreground.base.BaseBoundForegroundService;
import com.pelralia.android.spotify.interactors.SpotifySDKManager;
import com.pelralia.android.spotify.interactors.util.RemoteSdkEvent;
import com.pelralia.android.spotify.model.PlaylistTrack;
import com.pelralia.android.spotify.repositories.SpotifyAnonymusWebApiRepository;
import com.pelralia.android.spotify.util.SpotifyHelper;
import com.pelralia.android.util.Tuple;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.BatteryOptimizationToolkit;
import com.pelralia.android.util.toolkits.NotificationToolkit;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Receives Spotify remote SDK callbacks as a RemoteSdkEvent and drives one Loop at a time; the
 * active Loop is held in currentLoop and replaced when a start intent names a Loop with a
 * different id.
 */
public class ForegroundServiceLoop extends BaseBoundForegroundService implements RemoteSdkEvent {
    /**
     * Milliseconds taken off each track's remaining time so the next track starts just before the
     * current one ends; a 200000 ms track played from its start is switched at 198500 ms.
     */
    private final static long DELTA_BEFORE_END_EVENT = 1500;

    /**
     * Handle of the latest start or restore task; cancelling it with interruption stops a task
     * that is still waiting for the network or for its 5 second delay.
     */
    private Future<?> lastStreamInit;
    /**
     * A single thread, so start tasks run one after another and never overlap.
     */
    private ScheduledExecutorService streamQueueExecutor;
    /**
     * Runs the per-track countdown chain; the start and switch paths shut it down, and
     * currentTrackCountdownTimer() recreates it on demand.
     */
    private ScheduledExecutorService currentTrackCountdownTimer;
    /**
     * The most recently scheduled track switch, overwritten by each startTrackTimer and
     * continueTrackTimer call.
     */
    private ScheduledFuture<?> currentTrackCountdown;
    /**
     * Subscription to the app foreground state, created at most once by enableWakeUpService.
     */
    private Disposable disposableWakeUpService;
    /**
     * Subscription to the latest play request; it is disposed before another Loop starts or the
     * Loop exits, so a late result from the old request is not delivered.
     */
    private Disposable disposableLastSpotifyPlaybackAction;
    private PowerManager.WakeLock wakeLock;
    /**
     * Listener callbacks from this service are dispatched through mainHandler.
     */
    private List<Event> eventListener = new ArrayList<>();
    private SpotifySDKManager spotifySDKManager;
    private SpotifyAnonymusWebApiRepository spotifyAnonymusWebApiRepository;
    private IDateTimeManager dateTimeManager;
    private Loop currentLoop;
    /**
     * Index into the current track list of the track now playing, written by the timer tasks and
     * reset to 0 after the last track.
     */
    private int currentPlaylistIndex = 0;
    /**
     * Carries listener callbacks and notification updates from the executor threads to the main
     * thread.
     */
    private Handler mainHandler;

    public Loop getCurrentLoop() {
        return currentLoop;
    }

    public void onCreate() {
        super.onCreate();

        // The service enters the foreground with a connection notification under id 17;
        // updateNotification later replaces it under the same id.
        startForeground(17, buildConnectionNotification(TAG, ForegroundServiceLoop.class));

        streamQueueExecutor = Executors.newSingleThreadScheduledExecutor();
        currentTrackCountdownTimer = Executors.newScheduledThreadPool(0);

        mainHandler = new Handler(Looper.getMainLooper());

        spotifySDKManager = Playd.graph().getSpotifySDKManager(getApplicationContext());
        dateTimeManager = Playd.graph().getDateTimeManager();
        spotifyAnonymusWebApiRepository = Playd.graph().getSpotifyAnonymusWebApiRepository(getApplicationContext());

        // Registers both as a component using Spotify, keyed by TAG, and as a remote callback
        // target; onDestroy removes both registrations.
        spotifySDKManager.addSpotifyUsingComponentListener(TAG);
        spotifySDKManager.addSpotifyRemoteListener(this);

        // The partial wake lock is held for the whole service lifetime and released only in
        // onDestroy.
        acquireWakelock();
    }

    /**
     * Dispatches on how the intent arrived: a redelivered intent restores its Loop, START_SERVICE
     * starts or switches Loops, and STOP_SERVICE ends the service.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_FLAG_REDELIVERY is set when the system restarts the service after a kill and
        // resends the last intent, which the START_REDELIVER_INTENT result below requests.
        if ((flags & START_FLAG_REDELIVERY) != 0) {
            Log.d(TAG, "Received Category REDELIVERY");

            Loop listenToLoop = intent.getParcelableExtra("SERVICE_LISTEN_LOOP");

            if (listenToLoop != null) {
                // Stops any pending start task and the running track timer, so the old countdown
                // chain cannot advance or play tracks once the restore begins.
                if (lastStreamInit != null) {
                    if (lastStreamInit.cancel(true)) {
                        Log.d(TAG, "Last Loop with username " + listenToLoop.getUsername() + " was canceled.");
                    }

                    if (currentTrackCountdown != null) currentTrackCountdown.cancel(true);
                    currentTrackCountdownTimer.shutdownNow();
                }

                // The 5 second delay postpones the restored playback; blockUntilConnection then
                // holds the executor thread until the network observable emits.
                lastStreamInit = streamQueueExecutor().schedule(() -> {
                    blockUntilConnection();

                    Log.e(TAG, "Loop is restored. Wait 5 Seconds until starting");

                    boolean startedLoop = listenToLoop(listenToLoop);

                    // The notification and listeners are updated only when listenToLoop returned
                    // true, meaning nothing threw while resolving and playing the first track.
                    if (startedLoop) {
                        updateNotification(listenToLoop);
                        notifyLoopItemChanged(listenToLoop);
                    }
                }, 5, TimeUnit.SECONDS);
            }

        } else if (intent != null && intent.hasCategory("CATEGORY_START_SERVICE")) {
            Log.d(TAG, "Received Category START SERVICE");

            Loop listenToLoop = intent.getParcelableExtra("SERVICE_LISTEN_LOOP");

            // A Loop with the same id as currentLoop matches neither branch below, so repeating a
            // start for the active Loop changes nothing.
            if (listenToLoop != null) {
                // With no Loop active, a start begins at once, or it is treated as a restore and
                // delayed 5 seconds when a backup is still stored under "LOOP".
                if (currentLoop == null) {
                    if (lastStreamInit != null) {
                        if (lastStreamInit.cancel(true)) {
                            Log.d(TAG, "Last Loop with unknown username was canceled.");
                        }

                        if (currentTrackCountdown != null) currentTrackCountdown.cancel(true);
                        currentTrackCountdownTimer.shutdownNow();
                    }

                    if (Playd.graph().getSharedPreferencesMyPlaybackState().getString("LOOP", null) == null) {
                        // No stored Loop backup: start the new Loop right away.

                        if (disposableLastSpotifyPlaybackAction != null) disposableLastSpotifyPlaybackAction.dispose();

                        lastStreamInit = streamQueueExecutor().submit(() -> {
                            blockUntilConnection();
                            Log.d(TAG, "Start Loop");

                            boolean startedLoop = listenToLoop(listenToLoop);
                            if (startedLoop) {
                                updateNotification(listenToLoop);
                                notifyLoopItemChanged(listenToLoop);
                            }
                        });

                    } else {
                        // A Loop backup is stored: restore the Loop after a short delay.

                        if (disposableLastSpotifyPlaybackAction != null) disposableLastSpotifyPlaybackAction.dispose();
                        lastStreamInit = streamQueueExecutor().schedule(() -> {
                            blockUntilConnection();
                            Log.e(TAG, "Loop is restored. Wait 5 Seconds until starting");

                            boolean startedLoop = listenToLoop(listenToLoop);
                            if (startedLoop) {
                                updateNotification(listenToLoop);
                                notifyLoopItemChanged(listenToLoop);
                            }
                        }, 5, TimeUnit.SECONDS);
                    }


                } else if (!listenToLoop.getId().equals(currentLoop.getId())) {
                    // App Bar Notification
                    androidNotificationManager.notify(17, buildConnectionNotification(TAG, ForegroundServiceLoop.class));

                    // A Loop with a different id was requested, so the notification has been reset
                    // to the connection state and the old Loop's start task and timers are
                    // cancelled before the switch.
                    if (lastStreamInit != null) {
                        if (lastStreamInit.cancel(true)) {
                            Log.d(TAG, "Loop with username " + currentLoop.getUsername() + " was probably canceled.");
                        }

                        if (currentTrackCountdown != null) currentTrackCountdown.cancel(true);
                        currentTrackCountdownTimer.shutdownNow();
                    }

                    // Disposing the previous play subscription keeps its result from cancelling
                    // notification 101 after the switch.
                    if (disposableLastSpotifyPlaybackAction != null) disposableLastSpotifyPlaybackAction.dispose();

                    lastStreamInit = streamQueueExecutor().submit(() -> {
                        blockUntilConnection();

                        Log.d(TAG, "Switch to Loop with username " + listenToLoop.getUsername());

                        boolean startedLoop = listenToLoop(listenToLoop);

                        if (startedLoop) {
                            updateNotification(listenToLoop);
                            notifyLoopItemChanged(listenToLoop);
                        }
                    });
                }
            }
        } else if (intent != null && intent.hasCategory("CATEGORY_STOP_SERVICE")) {
            Log.d(TAG, "Received Category STOP SERVICE");

            // The stop counts as user-initiated when the intent carries a "VAL_KEY" extra;
            // exitLoop then leaves Spotify playing instead of pausing it.
            exitLoop(intent.hasExtra("VAL_KEY"));
        }

        // Asks Android to recreate the service and redeliver this intent if the process is killed,
        // which leads to the REDELIVERY branch above.
        return START_REDELIVER_INTENT;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task ends the Loop as not user-initiated, so playback is paused and
        // listeners are told the Loop completed.
        exitLoop(false);
        super.onTaskRemoved(rootIntent);
    }


    public void onDestroy() {
        // closureStatusCode is set to 1 only by exitLoop, so the stored backup is cleared only on
        // an explicit exit; any other destroy keeps it for a later restore.
        if (closureStatusCode == 1) {
            disableWakeUpService();
        }

        try {
            streamQueueExecutor.shutdownNow();

            if (currentTrackCountdown != null) currentTrackCountdown.cancel(true);
            currentTrackCountdownTimer.shutdownNow();

            spotifySDKManager.removeSpotifyUsingComponentListener(TAG);
            spotifySDKManager.removeSpotifyRemoteListener(this);

            // Pending posts are dropped first, so queued notification updates or onNextLoop calls
            // do not run after the completion callback posted next.
            mainHandler.removeCallbacksAndMessages(null);

            // Do at the End all the other things
            mainHandler.post(() -> {
                for (Event listener : eventListener) {
                    listener.onLoopComplete(currentLoop, true, true);
                }
            });
        } finally {
            // Placed in finally so the wake lock is released and super.onDestroy runs even if a
            // teardown step throws.
            releaseWakeLock();
            super.onDestroy();
        }
    }


    public void spotifyErrorOccurred(int errorCode) {
        // Only error code 6 produces a notification, shown under id 101; a later successful play
        // result cancels id 101 again.
        if (errorCode == 6) {
            Notification notification = SpotifySDKManager.createNotification(this, errorCode);
            if (notification != null) {
                mainHandler.post(() -> androidNotificationManager.notify(101, notification));
            }
        }
    }


    public void spotifyTerminated() {

    }

    public void spotifyLoggedOut() {
        // Do nothing
    }


    public String getIdentifier() {
        return TAG;
    }

    private void acquireWakelock() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            // Only the tag string differs between the branches; both create a partial wake lock,
            // which keeps the CPU running while the screen is off.
            String tag = BatteryOptimizationToolkit.isHuawei() ? "LocationManagerService" : "com.playd.android.beinglive" + ":LOCK_ALARM";

            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
            wakeLock.acquire();

            Log.e(TAG, "Wakelog aquired with TAG: " + tag);
        }
    }


    private void releaseWakeLock() {
        if (wakeLock != null) {
            // release throws when the lock is no longer held, so the exception is swallowed to let
            // onDestroy continue.
            try {
                wakeLock.release();

                Log.e(TAG, "Wakelog released");
            } catch (Throwable th) {
                // ignoring this exception, probably wakeLock was already released
            }
        }
    }

    /**
     * Stores a backup of the Loop so its playback can be restored, and registers the wakeup receiver while the app is in background
     */
    private void enableWakeUpService(Loop listenedLoop) {
        // Everything is skipped when BatteryOptimizationToolkit returns no intent, so the backup
        // and the receiver toggling happen only where that intent exists.
        if (BatteryOptimizationToolkit.getBatteryOptimizationIntent() != null) {
            String loopKey = "LOOP";
            String loopJSON = JacksonFactory.fromObject(listenedLoop);

            // commit writes synchronously and returns whether it succeeded; the foreground
            // observer is set up only after the backup is stored.
            if (Playd.graph().getSharedPreferencesMyPlaybackState().edit().putString(loopKey, loopJSON).commit()) {
                Log.e(TAG, "Init PlaybackState LOOP Backup Flag");

                // The null check keeps repeated calls, one per started Loop, from adding a second
                // foreground-state subscription.
                if (disposableWakeUpService == null) {
                    disposableWakeUpService = Playd.observeRawAppForegroundState().subscribe(newStateForeground -> {

                        // The wakeup receiver is registered while the app is in the background and
                        // unregistered when it returns to the foreground.
                        if (newStateForeground) {
                            Playd.unregisterWakeupReceiver();
                        } else {
                            Playd.registerWakeupReceiver();
                        }
                    });
                }
            }

            Log.e(TAG, "Saved: " + loopJSON);
        }
    }

    /**
     * Clears the stored Loop backup and unregisters the wakeup receiver
     */
    private boolean disableWakeUpService() {
        if (BatteryOptimizationToolkit.getBatteryOptimizationIntent() != null) {
            Log.e(TAG, "Clear PlaybackState LOOP Backup Flag");

            if (disposableWakeUpService != null) {
                disposableWakeUpService.dispose();
                Playd.unregisterWakeupReceiver();
            }

            // Writing null removes the "LOOP" key, the check onStartCommand uses to choose an
            // immediate start; the result is the commit outcome, or true when the feature is
            // skipped.
            return Playd.graph().getSharedPreferencesMyPlaybackState().edit().putString("LOOP", null).commit();
        }

        return true;
    }


    /**
     * Resolves the Loop's tracks, computes the position from the time since its playlist started,
     * arms the track timer and starts playback there; returns false if any step throws.
     */
    private boolean listenToLoop(Loop listenToLoop) {
        try {
            // A Loop without tracks gets them, along with its current track, from a blocking web
            // API call, which stalls the stream executor thread rather than the main thread.
            if (listenToLoop.getTrackList() == null || listenToLoop.getTrackList().isEmpty()) {
                Tuple<PlaylistTrack, List<PlaylistTrack>> tup = spotifyAnonymusWebApiRepository.getCurrentTrackOfPlaylistSync(
                        listenToLoop.getPlaydListId(),
                        Playd.now() - dateTimeManager.parseTimestampStringToUnixTimestamp(listenToLoop.getPlaydListStartedTimestamp()));

                listenToLoop.setCurrentTrack(tup.getKey());
                listenToLoop.setTrackList(tup.getValue());
            }

            // Set here, before the position lookup, because continueTrackTimer and
            // updateNotification read currentLoop.
            currentLoop = listenToLoop;

            // Get starting index and offset
            Tuple<Integer, Long> startTrackIndexAndOffset = LoopManager.getCurrentMoodlistPosition(
                    currentLoop.getTrackList(),
                    Playd.now() - dateTimeManager.parseTimestampStringToUnixTimestamp(currentLoop.getPlaydListStartedTimestamp()));

            // Hold first track info ready
            PlaylistTrack currentPlayingTrack = startTrackTimer(currentLoop.getTrackList(), startTrackIndexAndOffset.getKey(), startTrackIndexAndOffset.getValue());

            // First wakeup
            enableWakeUpService(listenToLoop);

            // The first track plays from the computed offset, the same offset startTrackTimer
            // subtracted from its duration, while continueTrackTimer plays later tracks from 0.
            disposableLastSpotifyPlaybackAction = spotifySDKManager.play(
                    SpotifyHelper.completeTrackId(currentPlayingTrack.getId(), currentPlayingTrack.getType()),
                    startTrackIndexAndOffset.getValue())
                    .subscribe(result -> {
                        if (result) {
                            // Cancel notification if set
                            androidNotificationManager.cancel(101);
                        }
                    });

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Blocks the calling executor thread until the network observable emits its first value; the
     * value is only logged, so the start proceeds whether it is true or false.
     */
    private void blockUntilConnection() {
        Log.d(TAG, "Connecting to internet...");
        Boolean connectivitySuccess = Playd.observeEnabledNetwork()
                .take(1)
                .delay(10, TimeUnit.MILLISECONDS)
                .blockingFirst();

        Log.d(TAG, "Connectivity available: " + connectivitySuccess);
    }


    /**
     * Posts the pause and the completion callbacks to the main thread, then in finally marks the
     * closure and stops the service, so onDestroy clears the backup even if posting throws.
     */
    private void exitLoop(boolean isStopByUser) {
        if (disposableLastSpotifyPlaybackAction != null) disposableLastSpotifyPlaybackAction.dispose();

        try {
            mainHandler.post(() -> {
                if (!isStopByUser) {
                    spotifySDKManager.pause();

                }

                for (Event listener : eventListener) {
                    listener.onLoopComplete(currentLoop, true, true);
                }
            });

        } finally {
            closureStatusCode = 1;
            stopSelf();
        }
    }


    /**
     * Each call posts one onNextLoop round for every registered listener; it fires on a Loop start
     * and on every track change.
     */
    private void notifyLoopItemChanged(Loop newLoop) {
        Log.d(TAG, "Notify Listeners about Loop changed, Username: " + newLoop.getUsername());

        // The listener list is read and called on the main thread.
        mainHandler.post(() -> {
            for (Event listener : eventListener) {
                listener.onNextLoop(newLoop);
            }
        });
    }


    /**
     * onDestroy shuts the executor down; this accessor replaces a shut-down executor with a new
     * single-thread one, so tasks must be scheduled through it rather than through the field.
     */
    private ScheduledExecutorService streamQueueExecutor() {
        if (streamQueueExecutor.isShutdown() || streamQueueExecutor.isTerminated()) {
            streamQueueExecutor = Executors.newSingleThreadScheduledExecutor();
        }

        return streamQueueExecutor;
    }


    /**
     * The start and switch paths shut this pool down with shutdownNow; the next startTrackTimer
     * call gets a fresh pool from here.
     */
    private ScheduledExecutorService currentTrackCountdownTimer() {
        if (currentTrackCountdownTimer.isShutdown() || currentTrackCountdownTimer.isTerminated()) {
            currentTrackCountdownTimer = Executors.newScheduledThreadPool(0);
        }

        return currentTrackCountdownTimer;
    }


    public void addEventListener(Event listener) {
        eventListener.add(listener);
    }


    /**
     * Matches listeners by getIdentifier, not by reference, and removes only the first match; an
     * unknown identifier leaves the list unchanged.
     */
    public void removeEventListener(Event closedListener) {
        int indexOfRemoveItem = -1;
        for (int i = 0; i < eventListener.size(); i++) {

            if (eventListener.get(i).getIdentifier().equals(closedListener.getIdentifier())) {
                indexOfRemoveItem = i;
                break;
            }
        }

        if (indexOfRemoveItem >= 0) {
            eventListener.remove(indexOfRemoveItem);
        }
    }


    /**
     * Arms the first countdown for the track at index, which is already offset into playback, and
     * returns that track for listenToLoop to play.
     */
    private PlaylistTrack startTrackTimer(List<PlaylistTrack> trackList, int index, long offset) {
        PlaylistTrack currentPlayingTrack = trackList.get(index);

        try {
            // With duration 200000 and offset 50000, 200000 - 50000 - 1500 = 148500 ms until the
            // switch; an offset within 1500 ms of the end goes negative and becomes 100 ms.
            long timerDuration = currentPlayingTrack.getDuration() - offset - DELTA_BEFORE_END_EVENT;

            if (timerDuration < 0) {
                timerDuration = 100;
            }

            Log.e(TAG, "Start - Reschedule Timer with ms duration: " + timerDuration + " and index " + index);

            currentTrackCountdown = currentTrackCountdownTimer().schedule(() -> {
                // The next index wraps: with 3 tracks at index 2, 3 > 3 is false, so playback
                // returns to index 0.
                if (trackList.size() > (index + 1)) {
                    currentPlaylistIndex = index + 1;

                } else {
                    currentPlaylistIndex = 0;
                }

                // From here on each switch runs continueTrackTimer, which plays the new track and
                // schedules the next, forming a chain on the countdown pool.
                continueTrackTimer(trackList);

            }, timerDuration, TimeUnit.MILLISECONDS);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentPlayingTrack;
    }


    /**
     * Plays the track at currentPlaylistIndex, tells listeners that the Loop's current track
     * changed, and schedules itself again for the following track.
     */
    private void continueTrackTimer(List<PlaylistTrack> trackList) {
        try {
            PlaylistTrack currentPlayingTrack = trackList.get(currentPlaylistIndex);

            if (currentLoop != null) {
                currentLoop.setCurrentTrack(currentPlayingTrack);
                notifyLoopItemChanged(currentLoop);
            }

            // Advances the index with the same wrap rule as startTrackTimer before recursing.
            Runnable timerTaskWraper = () -> {
                if (trackList.size() > (currentPlaylistIndex + 1)) {
                    currentPlaylistIndex++;

                } else {
                    currentPlaylistIndex = 0;
                }

                continueTrackTimer(trackList);
            };


            long timePrediction;
            // A zero-length track is skipped after 100 ms with no play call, so the chain moves on
            // to the next index.
            if (currentPlayingTrack.getDuration() == 0) {
                // Fallback in case of Spotify Failure and has duration of Zero
                Log.e(TAG, "Spotify Fail: Track with index " + currentPlaylistIndex + " has duration of 0. Skip.");
                timePrediction = 100;

                currentTrackCountdown = currentTrackCountdownTimer().schedule(timerTaskWraper, timePrediction, TimeUnit.MILLISECONDS);

            } else {
                timePrediction = currentPlayingTrack.getDuration() - DELTA_BEFORE_END_EVENT;

                // A track shorter than DELTA_BEFORE_END_EVENT, say 1000 ms, gives 1000 - 1500 =
                // -500 and is switched after 100 ms.
                if (timePrediction < 0) {
                    timePrediction = 100;
                }

                Log.e(TAG, "Continue - Reschedule Timer with ms duration: " + timePrediction + " and index " + currentPlaylistIndex);

                // The next switch is scheduled before play is requested, so an exception from the
                // play call, caught below, does not stop the chain.
                currentTrackCountdown = currentTrackCountdownTimer().schedule(timerTaskWraper, timePrediction, TimeUnit.MILLISECONDS);

                // Overwrites disposableLastSpotifyPlaybackAction, so exitLoop and a Loop switch
                // dispose of the most recent track's request.
                disposableLastSpotifyPlaybackAction = spotifySDKManager.play(
                        SpotifyHelper.completeTrackId(currentPlayingTrack.getId(), currentPlayingTrack.getType()), 0)
                        .subscribe(result -> {
                            if (result) {
                                // Cancel notification if set
                                androidNotificationManager.cancel(101);
                            }
                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces the foreground notification under id 17 with one naming the Loop owner and the time
     * since the playlist started; tapping it opens ActivityMain with the Loop.
     */
    private void updateNotification(Loop listenToLoop) {
        Intent intent = new Intent(ForegroundServiceLoop.this, ActivityMain.class);
        intent.addCategory("CATEGORY_OPEN_LOOP");
        Bundle extras = new Bundle();
        extras.putParcelable("VAL_SINGLE_LOOP", listenToLoop);
        intent.putExtras(extras);
        // FLAG_UPDATE_CURRENT with request code 0 replaces the extras of an existing matching
        // PendingIntent, so a tap opens the most recently shown Loop.
        PendingIntent pIntent = PendingIntent.getActivity(ForegroundServiceLoop.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = NotificationToolkit.build(this, TAG, "Loop", false);

        if (listenToLoop.isMyLoop()) {
            notificationBuilder.setContentTitle(BasicToolkit.getString(R.string.youAreInYourOwnLoop));
        } else {
            String appBarTitle = String.format(BasicToolkit.getString(R.string.youAreInTheLoopOf), listenToLoop.getUsername());

            notificationBuilder.setContentTitle(appBarTitle);
        }

        // Reads currentLoop rather than the parameter; both refer to the same Loop here, because
        // this runs only after listenToLoop has succeeded and set currentLoop.
        notificationBuilder.setContentInfo(FeedItemHelper.getPastSpotStartedTimestampAsText(dateTimeManager.parseTimestampStringToUnixTimestamp(currentLoop.getPlaydListStartedTimestamp()), Playd.now()));

        notificationBuilder.setContentIntent(pIntent);
        notificationBuilder.setOngoing(true);

        Notification notification = notificationBuilder.build();

        mainHandler.post(() -> androidNotificationManager.notify(17, notification));
    }


    /**
     * Callbacks arrive on the main thread: onNextLoop on every start and track change, and
     * onLoopComplete with completed and interrupted both true on exit and on destroy.
     */
    public interface Event extends IListener {
        void onNextLoop(Loop nextLoop);

        void onPlayError(int errorCode);

        void onLoopComplete(Loop lastLoop, boolean completed, boolean interrupted);
    }
}
