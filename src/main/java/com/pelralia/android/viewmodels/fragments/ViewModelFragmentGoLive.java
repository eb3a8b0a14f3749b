/*
 * Exposes three string streams for the go-live screen: the stream name and the cover URL, both
 * read from shared preferences, and a "track - artist" playback text taken from the Spotify SDK.
 * Preference changes are re-read on the shared executor and pushed into their subjects, and init
 * seeds both values once. Between onStart and onStop the view model follows the realtime player
 * state and also receives playback events, and both paths feed setCurrentSpotifyTrack.
 * onNewStreamCover uploads a picture and stores its URL, which reaches the cover stream through
 * the preference listener. onCleared unregisters the listeners and completes all three subjects.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.content.SharedPreferences;

import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.repositories.base.IPictureUploadRepository;
import com.pelralia.android.spotify.interactors.SpotifySDKManager;
import com.pelralia.android.spotify.interactors.util.PlaybackEvent;
import com.pelralia.android.spotify.model.PlayerStateEvent;
import com.pelralia.android.spotify.util.SpotifyHelper;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;
import com.spotify.protocol.types.Track;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.util.concurrent.ExecutorService;

/**
 * The same instance is registered as the preference listener and as the Spotify playback listener,
 * so it must be unregistered as itself in onStop and onCleared.
 */
public class ViewModelFragmentGoLive extends BaseAsyncViewModel
        implements SharedPreferences.OnSharedPreferenceChangeListener, PlaybackEvent {

    private IPictureUploadRepository pictureUploadRepository;
    private SharedPreferences sharedPreferencesMyData;
    private SpotifySDKManager spotifySDKManager;
    private ExecutorService executorService;
    /**
     * Current subscription to the realtime player state; it is replaced in onStart and disposed in
     * onStop and onCleared.
     */
    private Disposable playerStateDisposable;

    // States
    private BehaviorSubject<String> currentStreamName;
    /**
     * BehaviorSubjects replay their last value, so a view that subscribes after init still
     * receives the current name, cover and playback text.
     */
    private BehaviorSubject<String> currentStreamCoverUri;
    private BehaviorSubject<String> playbackInformation;

    public ViewModelFragmentGoLive(Application application) {
        super(application);
        this.pictureUploadRepository = Playd.graph().getPictureUploadRepository(application.getApplicationContext());
        this.sharedPreferencesMyData = Playd.graph().getSharedPreferencesMyData(application.getApplicationContext());
        // Paired with the unregister call in onCleared.
        this.sharedPreferencesMyData.registerOnSharedPreferenceChangeListener(this);
        this.spotifySDKManager = Playd.graph().getSpotifySDKManager(application.getApplicationContext());
        this.executorService = Playd.graph().getExecutorService();
        this.currentStreamName = BehaviorSubject.create();
        this.currentStreamCoverUri = BehaviorSubject.create();
        this.playbackInformation = BehaviorSubject.create();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        sharedPreferencesMyData.unregisterOnSharedPreferenceChangeListener(this);
        // The player-state subscription is disposed before the subjects complete so that it does
        // not emit into a completed subject.
        if (playerStateDisposable != null) playerStateDisposable.dispose();
        currentStreamName.onComplete();
        currentStreamCoverUri.onComplete();
        playbackInformation.onComplete();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Preferences are read on the executor, and any key other than the two handled here is
        // ignored.
        executorService.submit(() -> {
            if (key.equals("MySpotName")) {
                currentStreamName.onNext(getStreamName());
            } else if (key.equals("MySpotCoverUrl")) {
                currentStreamCoverUri.onNext(getStreamCoverUrl());
            }
        });
    }

    /**
     * The listener only fires on changes, so init must be called once for the stored or default
     * values to reach observers.
     */
    public void init(){
        executorService.submit(() -> {
            currentStreamCoverUri.onNext(getStreamCoverUrl());
            currentStreamName.onNext(getStreamName());
        });
    }

    public void onStart(){
        // Disposing first keeps a repeated onStart without onStop from leaving two subscriptions
        // writing to playbackInformation.
        if (playerStateDisposable != null) playerStateDisposable.dispose();
        playerStateDisposable = spotifySDKManager.getRealtimePlayerState().subscribe(optional -> {
            // An absent state and a paused state are both shown as nothing playing, which is the
            // empty string.
            if (optional.isPresent() && !optional.getVal().isPaused()){
                setCurrentSpotifyTrack(optional.getVal().getTrack());
            } else {
                setCurrentSpotifyTrack(null);
            }
        });
        // Events and realtime state both call setCurrentSpotifyTrack, so whichever arrives last
        // sets the text.
        spotifySDKManager.addPlaybackEventListener(this);
    }

    public void onStop() {
        spotifySDKManager.removePlaybackListener(this);
        if (playerStateDisposable != null) playerStateDisposable.dispose();
    }

    /**
     * A null track emits the empty string. Otherwise the text is the track name, " - ", then the
     * artist text from SpotifyHelper, e.g. "Song - Artist".
     */
    private void setCurrentSpotifyTrack(Track newTrack){
        if (newTrack == null){
            playbackInformation.onNext("");
        } else {
            playbackInformation.onNext(newTrack.name +
                    " - " + SpotifyHelper.getTrackSpotifyArtistName(newTrack.artists));
        }
    }

    /**
     * Uploads the file, then commits the returned URL under MySpotCoverUrl. The commit triggers
     * onSharedPreferenceChanged, which re-emits the cover URL. The local file is deleted only when
     * the commit succeeds, and upload errors are only printed, leaving the file in place.
     */
    public void onNewStreamCover(String filePath){

        pictureUploadRepository.uploadStreamCoverFromFile(new File(filePath))
                .observeOn(Schedulers.computation())
                .subscribe(picture -> {
                    // Update internal storage
                    boolean success = sharedPreferencesMyData.edit()
                            .putString("MySpotCoverUrl", picture.getUrl()).commit();
                    if (success){
                        // Delete the local picture file
                        BasicToolkit.deleteFileFromInternalStorageByPath(filePath);
                    }
                }, Throwable::printStackTrace);
    }

    private String getStreamName(){
        // When no name is stored, the default comes from the string resource.
        return sharedPreferencesMyData.getString("MySpotName",
                BasicToolkit.getString(R.string.default_spotname));
    }

    private String getStreamCoverUrl(){
        return sharedPreferencesMyData.getString("MySpotCoverUrl",
                DisplayToolkit.getRandomStreamCoverUrl());
    }

    public Observable<String> observeCurrentStreamName(){
        // Subjects emit on the thread that calls onNext (here the executor), so subscribeOn
        // affects only subscription and observers must switch threads themselves.
        return currentStreamName
                .subscribeOn(Schedulers.computation())
                .doOnError(Throwable::printStackTrace);
    }

    public Observable<String> observeCurrentStreamCoverUri(){
        return currentStreamCoverUri
                .subscribeOn(Schedulers.computation())
                .doOnError(Throwable::printStackTrace);
    }

    public Observable<String> observeCurrentPlaybackInformation() {
        return playbackInformation
                .subscribeOn(Schedulers.computation())
                .doOnError(Throwable::printStackTrace);
    }

    //// PlaybackEvents
    @Override
    public void musicStarted(PlayerStateEvent playerState) {
        // A new track that is paused is shown the same as no track.
        if (playerState.getNewTrack() != null
                && !playerState.getNewTrack().isPaused()) { setCurrentSpotifyTrack(playerState.getNewTrack().getTrack()); }
        else {
            setCurrentSpotifyTrack(null);
        }
    }

    @Override
    public void musicEnded(PlayerStateEvent playerState) {
        // DO Nothing
    }

    @Override
    public void musicChanged(PlayerStateEvent playerState) {
        // if there is a new track, set it, otherwise do nothing
        if (playerState.getNewTrack() != null){
            setCurrentSpotifyTrack(playerState.getNewTrack().getTrack());
        }
    }

    @Override
    public void musicPaused(PlayerStateEvent playerState) {
        // Pausing always clears the text. A resume without a track then leaves it empty.
        setCurrentSpotifyTrack(null);
    }

    @Override
    public void musicResumed(PlayerStateEvent playerState) {
        if (playerState.getNewTrack() != null){
            setCurrentSpotifyTrack(playerState.getNewTrack().getTrack());
        }
    }

    @Override
    public void musicTicked(PlayerStateEvent playerState) {
        // Do Nothing
    }

    @Override
    public void musicPositionChanged(PlayerStateEvent playerState) {
        // Do Nothing
    }

    @Override
    public String getIdentifier() {
        return CLASS_ID;
    }

    @Override
    public int getPromiseSize() {
        return 2;
    }
}
