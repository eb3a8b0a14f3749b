/*
 * Turns Spotify player states into playback events for the abstract onMusic hooks a subclass
 * implements. States from the subscription callback or onPlayerStateChanged are validated, stamped
 * with receipt time and the current enabled flag, and pushed into a subject. The subject is
 * debounced and handled on the main thread. A filter reports the first state as started, ends
 * tracks near their end and swallows disabled states. The subscriber compares the rest with the
 * previous state to report pause, resume, track change or a position jump. A single-thread
 * executor fires onMusicEnded shortly before each track ends, and unregister tears everything
 * down.
 */
package com.pelralia.android.spotify.interactors;

import android.util.Log;

import com.pelralia.android.application.Playd;
import com.pelralia.android.spotify.model.LivePlaybackPosition;
import com.pelralia.android.spotify.model.PlayerStateEvent;
import com.pelralia.android.spotify.model.SpotifyTrack;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.spotify.protocol.client.Subscription;
import com.spotify.protocol.types.PlayerState;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public abstract class ReactivePlayerStateHandler {

    /**
     * Both timing values are static and rewritten by every constructor call, so the handler built
     * most recently sets them for all instances: 3000 and 1200 ms on high-end devices, 3500 and
     * 1500 ms elsewhere.
     */
    public static long DELTA_BEFORE_END_EVENT = 3500L; // ms before track finish that an EventEnded should be triggered
    public static long DELAY_HANDLE_PLAYERSTATE = 1200L; // ms

    /**
     * Subtracted from Playd.now() when each incoming state is stamped, shifting now 150 ms
     * earlier.
     */
    private static long REACTION_DELAY = 150L;


    /**
     * Every validated state goes in here; because of the debounce, states arriving closer together
     * than DELAY_HANDLE_PLAYERSTATE collapse into the last one, handled that long after it
     * arrived.
     */
    private BehaviorSubject<TimedPlayerState> subject = BehaviorSubject.create();
    private Disposable disposable;

    /**
     * Time of the latest disable() call, compared with a state's receipt time to spot states
     * received before that disable.
     */
    private AtomicLong lastDisabledTimestamp = new AtomicLong(-1);
    /**
     * Copied into each state's actionPerformedByUser at receipt; it starts false and is set by the
     * first handled state.
     */
    private AtomicBoolean enabled = new AtomicBoolean(false);

    /**
     * Assigned on every verifyValidPlayerState call, valid or not, so at handling time it holds
     * the receipt time of the newest incoming state minus REACTION_DELAY.
     */
    private long now = -1;
    /**
     * Receipt time and playback position of the last handled state, the baseline from which the
     * subscriber computes the expected position.
     */
    private long mTrackStartedTimestamp = -1;
    private long mTrackStartedCurrentMS = -1;

    /**
     * Last handled state; null until the first one arrives, and the filter treats that one as the
     * start of playback.
     */
    private PlayerState mOldPlayerState;

    private final String TAG = ReactivePlayerStateHandler.class.getSimpleName();
    /**
     * Pending end-of-track task, replaced by each scheduleTrackTimer call and cancelled on pause,
     * near the end and in unregister.
     */
    private ScheduledFuture<?> timer;
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * With a null subscription the constructor returns before creating the executor and the
     * pipeline, so states passed to onPlayerStateChanged are kept in the subject but never
     * handled.
     */
    ReactivePlayerStateHandler(Subscription<PlayerState> playerStateSubscription) {
        if (playerStateSubscription == null) return;

        // Adjust values/parameters based on deviceType
        boolean isHighEndDevice = BasicToolkit.isHighEndDevice();
        DELTA_BEFORE_END_EVENT = isHighEndDevice ? 3000L : 3500L;
        DELAY_HANDLE_PLAYERSTATE = isHighEndDevice ? 1200 : 1500;


        this.scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

        // Subscription Manager

        playerStateSubscription
                .setEventCallback(playerState -> {
                    if (verifyValidPlayerState(playerState)) {
                        // The enabled flag is read at receipt, not when the debounced state is
                        // later handled.
                        subject.onNext(new TimedPlayerState(playerState, System.currentTimeMillis(), enabled.get()));
                    }
                })
                .setErrorCallback(Throwable::printStackTrace);


        // Handle Subscriptions according to given configurations

        this.disposable = this.subject
                .subscribeOn(Schedulers.io())
                .debounce(DELAY_HANDLE_PLAYERSTATE, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(playerState -> {
                    Log.e(TAG, "Final playerState" + playerState.toString());

                    long currentTime = playerState.playbackPosition;
                    // The clamped value feeds the events and the near-end check below;
                    // scheduleTrackTimer still reads the raw position.
                    if (currentTime < 0) currentTime = 0;

                    // Initial Condition

                    if (mOldPlayerState == null) {
                        // First player state received - report the started track
                        Log.e(TAG, "First Time!");

                        updateRuntimeValues(playerState);

                        scheduleTrackTimer(playerState);

                        SpotifyTrack spotifyTrack = new SpotifyTrack(
                                playerState.track,
                                playerState.isPaused,
                                new LivePlaybackPosition(
                                        currentTime,
                                        now
                                )
                        );

                        onMusicStarted(
                                new PlayerStateEvent(
                                        null,
                                        spotifyTrack,
                                        playerState.actionPerformedByUser
                                )
                        );

                        // After the first state, later states are stamped enabled until disable()
                        // is called.
                        enable();

                        // Returning false keeps the first state away from the subscriber, which
                        // relies on mOldPlayerState being non-null.
                        return false;
                    }

                    // Timer Condition
                    long timeLeft = playerState.track.duration - currentTime - DELTA_BEFORE_END_EVENT;
                    Log.d(TAG, "Time Remaining: " + timeLeft);

                    // Example: duration 200000, position 197500 and delta 3000 give -500, so the
                    // pending timer is cancelled and, unless paused, onMusicEnded fires now; no
                    // new timer is scheduled.
                    if (timeLeft <= 0) {
                        if (timer != null) {
                            timer.cancel(true);
                        }

                        if (!playerState.isPaused) {

                            // Track is nearly finished
                            // Track is not paused
                            // Call the onMusicEnded Event to trigger end of event

                            Log.d(TAG, "Track is nearly finished and not paused. Ignore and trigger onMusicEnded");
                            onMusicEnded(new PlayerStateEvent(null, null, playerState.actionPerformedByUser));
                        }

                        updateRuntimeValues(playerState);
                        return false;
                    }

                    // Track is not close to the end

                    // Check if action was performed by user -> If not - we have to ignore the event and enable again
                    if (!playerState.actionPerformedByUser) {
                        // Check if its a false-positive - If the disable method happened after the time of this broadcast - Skip it as false-positive
                        if (lastDisabledTimestamp.get() > playerState.time) {
                            Log.e(TAG, "False-Positive - Ignore");

                            // A state received before the latest disable() refreshes the baseline
                            // and timer but leaves enabled as it is and fires no event.
                            updateRuntimeValues(playerState);

                            scheduleTrackTimer(playerState);
                            return false;
                        }

                        Log.d(TAG, "Disabled - Ignore - Enable again");

                        // Any other disabled state re-enables, so only one handled state is
                        // swallowed after each disable(); it still moves the baseline and
                        // reschedules the timer.
                        enable();

                        updateRuntimeValues(playerState);

                        scheduleTrackTimer(playerState);

                        return false;
                    }

                    Log.d(TAG, "Enabled - Ok");

                    // Only states stamped enabled and not near their end reach the subscriber.
                    return true;
                })
                .doOnError(Throwable::printStackTrace)
                .subscribe(playerState -> {
                    // Branches are checked in order: paused, resumed from pause, track changed,
                    // then the same track still playing.
                    long currentTime = playerState.playbackPosition;
                    if (currentTime < 0) currentTime = 0;

                    SpotifyTrack spotifyTrack = new SpotifyTrack(
                            playerState.track,
                            playerState.isPaused,
                            new LivePlaybackPosition(
                                    currentTime,
                                    now
                            )
                    );

                    if (playerState.isPaused) {

                        // Music is paused - Just update the trackStatePosition and map to user

                        onMusicPaused(new PlayerStateEvent(null, spotifyTrack, playerState.actionPerformedByUser));

                        updateRuntimeValues(playerState);

                        // A paused track keeps no end timer; resuming schedules a fresh one from
                        // the reported position.
                        if (timer != null) {
                            timer.cancel(true);
                        }
                    } else if (mOldPlayerState.isPaused) {

                        // Music was Paused and is now playing
                        onMusicResumed(new PlayerStateEvent(null, spotifyTrack, playerState.actionPerformedByUser));

                        updateRuntimeValues(playerState);

                        scheduleTrackTimer(playerState);
                    } else if (!mOldPlayerState.track.uri.equals(playerState.track.uri)) {

                        // Playing and track changed
                        SpotifyTrack __lastTrackStateIgnoredTrack = new SpotifyTrack(
                                mOldPlayerState.track,
                                false,
                                null
                        );


                        // The previous track is passed as not paused and without a position,
                        // alongside the new track.
                        onMusicChanged(new PlayerStateEvent(__lastTrackStateIgnoredTrack, spotifyTrack, playerState.actionPerformedByUser));

                        updateRuntimeValues(playerState);

                        scheduleTrackTimer(playerState);
                    } else {
                        // Playing and nothing changed
                        // Two things can cause this broadcast
                        // - Music was manually skipped (Current Time will jump a lot higher)
                        // - Or music was manually rewound (Current time will jump backward closer to 0)
                        long currentITime = now + mTrackStartedCurrentMS - mTrackStartedTimestamp;

                        // If the reported position matches the expected progression the music just progressed
                        // and this has nothing to do with manual skipping/rewinding
                        if (!LivePlaybackPosition.isPlaybackPositionCorrect(currentITime, playerState.playbackPosition)) {
                            // Example: a baseline of position 30000 at now 10000 gives an expected
                            // 45000 at now 25000, so a report of 90000 after a skip fires this
                            // event; isPlaybackPositionCorrect decides what counts as close.
                            onMusicPositionChanged(new PlayerStateEvent(null, spotifyTrack, playerState.actionPerformedByUser));

                            updateRuntimeValues(playerState);
                            scheduleTrackTimer(playerState);
                        } else {
                            // Both branches move the baseline and reschedule the timer, so each
                            // comparison starts from the latest handled state.
                            updateRuntimeValues(playerState);
                            scheduleTrackTimer(playerState);
                        }
                    }
                });
    }


    /**
     * Feeds a state in from outside the subscription, with the same validation and stamping as the
     * subscription callback.
     */
    public void onPlayerStateChanged(PlayerState playerState) {
        if (verifyValidPlayerState(playerState)) {
            if (this.subject != null) {
                this.subject.onNext(new TimedPlayerState(playerState, System.currentTimeMillis(), enabled.get()));
            }
        }
    }

    public abstract void onMusicPositionChanged(PlayerStateEvent playerStateEvent);

    public abstract void onMusicStarted(PlayerStateEvent playerStateEvent);

    public abstract void onMusicResumed(PlayerStateEvent playerStateEvent);

    public abstract void onMusicChanged(PlayerStateEvent playerStateEvent);

    public abstract void onMusicPaused(PlayerStateEvent playerStateEvent);

    public abstract void onMusicEnded(PlayerStateEvent playerStateEvent);

    /**
     * Disposes the pipeline, cancels the timer with interruption and shuts the executor down;
     * states pushed afterwards are no longer handled.
     */
    void unregister() {

        if (this.disposable != null) {

            this.disposable.dispose();
        }

        if (timer != null) {
            Log.e(TAG, "Cancel timer while unregister: " + timer.hashCode());

            timer.cancel(true);
        }

        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
    }

    void enable() {

        this.enabled.set(true);
    }

    /**
     * Records the disable time for the filter's check and clears the flag, so states received from
     * now on are stamped as not user actions.
     */
    void disable() {
        Log.d(TAG, "Disable time: " + System.currentTimeMillis());
        this.lastDisabledTimestamp.set(System.currentTimeMillis());
        this.enabled.set(false);
    }

    /**
     * Besides validating, it assigns now on every call. It rejects null states, states without a
     * track or uri, tracks of zero duration, and ads whose uri starts with spotify:ad.
     */
    private boolean verifyValidPlayerState(PlayerState playerState) {

        now = Playd.now() - REACTION_DELAY;

        if (playerState == null
                || playerState.track == null
                || playerState.track.uri == null
                || playerState.track.duration == 0) {
            Log.e(TAG, "playerState: " + playerState + "\n" + "is null. Ignore");

            return false;
        } else {

            if (playerState.track.uri.startsWith("spotify:ad")) {
                // Incoming Ad - Ignore / Skip
                Log.d(TAG, "Incoming Spotify Ad - Ignore");
                return false;
            }

            Log.d(TAG, "Incoming playerState" + playerState.toString());

            return true;
        }
    }

    /**
     * Makes this state the baseline for the expected-position calculation, anchored at the current
     * now.
     */
    private void updateRuntimeValues(TimedPlayerState playerState) {
        this.mOldPlayerState = playerState;
        this.mTrackStartedTimestamp = now;
        this.mTrackStartedCurrentMS = playerState.playbackPosition;
    }

    /**
     * Replaces any pending timer with one that fires DELTA_BEFORE_END_EVENT ms before the track
     * ends, on the executor thread rather than the main thread; for example, duration 180000,
     * position 60000 and delta 3500 give 116500 ms. A zero or negative delay runs it at once.
     */
    private void scheduleTrackTimer(TimedPlayerState playerState) {
        long timeLeft = playerState.track.duration - playerState.playbackPosition - DELTA_BEFORE_END_EVENT;

        if (timer != null) {
            Log.e(TAG, "Cancel timer: " + timer.hashCode());
            timer.cancel(true);
        }

        timer = scheduledExecutorService.schedule(
                () -> {
                    Log.e(TAG, "Finished timer: " + timer.hashCode());
                    onMusicEnded(new PlayerStateEvent(null, null, playerState.actionPerformedByUser));
                },
                timeLeft,
                TimeUnit.MILLISECONDS
        );

        Log.e(TAG, "Start timer: " + timer.hashCode());
    }

    /**
     * PlayerState copy that adds the receipt time and, under actionPerformedByUser, the enabled
     * flag as it was at receipt.
     */
    public static class TimedPlayerState extends PlayerState {
        private long time;
        private boolean actionPerformedByUser;

        TimedPlayerState(PlayerState playerState, long time, boolean actionPerformedByUser) {
            super(
                    playerState.track,
                    playerState.isPaused,
                    playerState.playbackSpeed,
                    playerState.playbackPosition,
                    playerState.playbackOptions,
                    playerState.playbackRestrictions
            );


            this.time = time;
            this.actionPerformedByUser = actionPerformedByUser;
        }
    }


}
