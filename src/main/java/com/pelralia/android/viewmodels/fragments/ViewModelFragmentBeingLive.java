/*
 * Tracks whether music is playing and limits recording time for users without the professional
 * tier. The playing state reaches spotifyActive from two sources: the player-state stream
 * subscribed in the constructor and the PlaybackEvent callbacks this object registers for. The
 * view reads that state through observeSpotifyActiveState. onRecordingChanged starts or cancels a
 * 30-second timer whose expiry calls recordingEvent on the main thread. onCleared undoes the
 * constructor's work: it unregisters the listener, disposes the subscription, completes the
 * subject and stops the timer thread.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.util.Log;

import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.spotify.interactors.util.PlaybackEvent;
import com.pelralia.android.spotify.model.PlayerStateEvent;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.viewmodels.fragments.base.BaseViewModelFragmentStream;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

public class ViewModelFragmentBeingLive extends BaseViewModelFragmentStream implements PlaybackEvent {
    /**
     * Recording limit, in seconds, for users without the professional tier.
     */
    private final int MAX_RECORDING_IN_SECONDS = 30;
    /**
     * A single thread runs the timers; shutdownNow in onCleared drops any timer still pending.
     */
    private ScheduledExecutorService recordingExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Holds the latest playing state, and as a BehaviorSubject it hands that state to each new
     * observer at once.
     */
    private BehaviorSubject<Boolean> spotifyActive = BehaviorSubject.create();
    /**
     * Handle of the most recently scheduled timer, kept so that stopping a recording can cancel
     * it.
     */
    private Future<?> lastRecordingStart;
    private Disposable realtimePlayerStateDisposable;
    public RecordingEvent recordingEvent;
    public boolean firstStart;
    public boolean recordingInitViewShown;
    public boolean recordingFinishedViewShown;

    public void setRecordingEvent(RecordingEvent recordingEvent) {
        this.recordingEvent = recordingEvent;
    }

    public ViewModelFragmentBeingLive(Application application) {
        super(application);
        // The flag is read before it is written as false, so firstStart is true only until the
        // stored flag has been written once.
        firstStart = sharedPreferencesMyData.getBoolean("FirstStartBeingLive", true);
        sharedPreferencesMyData.edit().putBoolean("FirstStartBeingLive", false).apply();

        // A missing state, a paused player or a state with no track all count as not playing; only
        // a present, unpaused state with a track emits true. The empty error handler drops errors,
        // and an error ends this subscription.
        realtimePlayerStateDisposable = spotifySDKManager.getRealtimePlayerState().subscribe(playerState -> {
            if (!playerState.isPresent()) {
                spotifyActive.onNext(false);
                return;
            }
            if (playerState.getVal().isPaused()) {
                // if music is paused ...
                spotifyActive.onNext(false);
                return;
            }
            if (playerState.getVal().getTrack() == null) {
                spotifyActive.onNext(false);
                return;
            }

            // if music is playing ...
            spotifyActive.onNext(true);
        }, throwable -> {
        });
        // Registering as listener lets the music callbacks below update the same subject.
        spotifySDKManager.addPlaybackEventListener(this);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        spotifySDKManager.removePlaybackListener(this);
        if (realtimePlayerStateDisposable != null) realtimePlayerStateDisposable.dispose();
        if (spotifyActive != null) spotifyActive.onComplete();
        recordingExecutor.shutdownNow();
    }

    public String getStreamName() {
        return sharedPreferencesMyData.getString("MySpotName", BasicToolkit.getString(R.string.default_spotname));
    }

    public String getRandomLoadingMessage() {
        String loadingMessage = "";
        String[] loadingMessages = {
                BasicToolkit.getString(R.string.waitForAudioStream_text1),
                BasicToolkit.getString(R.string.waitForAudioStream_text2),
                BasicToolkit.getString(R.string.waitForAudioStream_text3),
                BasicToolkit.getString(R.string.waitForAudioStream_text4),
                BasicToolkit.getString(R.string.waitForAudioStream_text5),
                BasicToolkit.getString(R.string.waitForAudioStream_text6),
                BasicToolkit.getString(R.string.waitForAudioStream_text7),
                BasicToolkit.getString(R.string.waitForAudioStream_text8),
                String.format(BasicToolkit.getString(R.string.waitForAudioStream_text9), Playd.myUsername()),
                BasicToolkit.getString(R.string.waitForAudioStream_text11)
        };

        // The upper bound is exclusive, so with ten messages the index runs from 0 to 9.
        int randomNum = ThreadLocalRandom.current().nextInt(0, loadingMessages.length);
        loadingMessage = loadingMessages[randomNum];

        // The username message was formatted when the array was built, so this fills only
        // placeholders still left, using the current listener count.
        if (loadingMessage.contains("%s"))
            loadingMessage = String.format(loadingMessage, currentListenerCount);

        return loadingMessage;
    }

    public Observable<Boolean> observeSpotifyActiveState() {
        return spotifyActive.subscribeOn(Schedulers.computation()).doOnError(Throwable::printStackTrace);
    }

    /**
     * Users with the professional tier never get a timer. Otherwise, true schedules the timeout
     * and false cancels the last scheduled one with interruption; a false with no earlier start
     * does nothing.
     */
    public void onRecordingChanged(boolean active) {
        if (Playd.isPlaydProfessional()) {
            Log.d(CLASS_ID, "User has PlaydProfessional. Don't start recording timer.");
            return;
        }

        if (active) {
            Log.d(CLASS_ID, "User do not has PlaydProfessional. Start recording timer.");
            lastRecordingStart = recordingExecutor.schedule(() -> {
                if (recordingEvent != null) {
                    // The timer runs on the executor thread, so the callback is posted to
                    // mainHandler before it reaches the view.
                    mainHandler.post(() -> {
                        recordingEvent.onRecordingTimeout();
                    });
                }
            }, MAX_RECORDING_IN_SECONDS, TimeUnit.SECONDS);
        } else {
            if (lastRecordingStart != null) lastRecordingStart.cancel(true);
        }
    }

    @Override
    public void musicStarted(PlayerStateEvent event) {
        // A start with no new track, or with a paused one, counts as not playing.
        if (event.getNewTrack() == null || event.getNewTrack().isPaused()) {
            // if music is paused ...
            spotifyActive.onNext(false);
            return;
        }

        // if music is playing ...
        spotifyActive.onNext(true);
    }

    @Override
    public void musicChanged(PlayerStateEvent event) {
        // A change with no new track leaves the last state as it is instead of emitting false;
        // musicResumed does the same.
        if (event.getNewTrack() != null)
            spotifyActive.onNext(true);
    }

    @Override
    public void musicEnded(PlayerStateEvent event) {
    }

    @Override
    public void musicPaused(PlayerStateEvent event) {
        // if music is paused ...
        spotifyActive.onNext(false);
    }

    @Override
    public void musicResumed(PlayerStateEvent event) {
        // if music is playing ...
        if (event.getNewTrack() != null)
            spotifyActive.onNext(true);
    }

    @Override
    public void musicTicked(PlayerStateEvent event) {
    }

    @Override
    public void musicPositionChanged(PlayerStateEvent event) {
    }

    @Override
    public String getIdentifier() {
        return CLASS_ID;
    }

    public interface RecordingEvent {
        void onRecordingTimeout();
    }
}
