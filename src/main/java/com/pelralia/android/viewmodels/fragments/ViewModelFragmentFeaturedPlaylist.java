/*
 * Loads a featured playlist and its owner's overview for display, and marks which playlist item
 * Spotify is currently playing. init reads the ids from a Bundle and starts two loads, each ending
 * in onLoadingActionDone, which matches getPromiseSize returning 2. Playback callbacks from the
 * SDK manager, user taps in play and player-context changes all go through selectCurrentlyPlaying,
 * which pushes a true or false flag into every item's own subject. onCleared unregisters both
 * listeners, disposes the context subscription and completes all three subjects.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.pelralia.android.application.Playd;
import com.pelralia.android.model.FeaturedPlaylist;
import com.pelralia.android.model.UserOverview;
import com.pelralia.android.model.feeditems.FeaturedPlaylistItem;
import com.pelralia.android.repositories.base.IFeedRepository;
import com.pelralia.android.repositories.base.IUserRepository;
import com.pelralia.android.spotify.interactors.SpotifySDKManager;
import com.pelralia.android.spotify.interactors.util.PlaybackEvent;
import com.pelralia.android.spotify.interactors.util.RemoteSdkEvent;
import com.pelralia.android.spotify.model.PlayerStateEvent;
import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;
import com.spotify.protocol.types.Image;
import com.spotify.protocol.types.ImageUri;
import com.spotify.protocol.types.PlayerContext;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

public class ViewModelFragmentFeaturedPlaylist extends BaseAsyncViewModel implements PlaybackEvent, RemoteSdkEvent {
    private final SpotifySDKManager spotifySDKManager;
    private final IFeedRepository feedRepository;
    private final IUserRepository userRepository;
    private final SharedPreferences sharedPreferencesMyData;

    /**
     * True only for the first instance built against these preferences, because the constructor
     * reads the flag with a default of true and then stores false.
     */
    public boolean firstStart;

    public String name;

    private BehaviorSubject<FeaturedPlaylist> featuredPlaylist;
    private BehaviorSubject<FeaturedPlaylistItem> currentlyPlaying;
    private BehaviorSubject<UserOverview> user;

    /**
     * Taken from the loaded list and stays null until then; play passes it to the SDK, and the
     * context observer compares it with the player context URI.
     */
    private String concernedPlaylistId;

    private String id;
    private String username;

    private Disposable disposableSpotifyContext;

    public ViewModelFragmentFeaturedPlaylist(Application application) {
        super(application);
        spotifySDKManager = Playd.graph().getSpotifySDKManager(application.getApplicationContext());
        spotifySDKManager.addSpotifyRemoteListener(this);
        spotifySDKManager.addPlaybackEventListener(this);
        feedRepository = Playd.graph().getFeedRepository(application.getApplicationContext());
        userRepository = Playd.graph().getUserRepository(application.getApplicationContext());
        sharedPreferencesMyData = Playd.graph().getSharedPreferencesMyData(application.getApplicationContext());
        // The read has to come before the write below, or firstStart would already be false on the
        // very first start.
        firstStart = sharedPreferencesMyData.getBoolean("FirstStartFeaturedPlaylists", true);
        sharedPreferencesMyData.edit().putBoolean("FirstStartFeaturedPlaylists", false).apply();
        featuredPlaylist = BehaviorSubject.create();
        currentlyPlaying = BehaviorSubject.create();
        user = BehaviorSubject.create();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        spotifySDKManager.removeSpotifyRemoteListener(this);
        spotifySDKManager.removePlaybackListener(this);
        spotifySDKManager.enable();
        if (disposableSpotifyContext != null) {
            disposableSpotifyContext.dispose();
        }
        // Completing the subjects ends every subscriber's stream, so the Fragment's observers stop
        // when the ViewModel is cleared.
        featuredPlaylist.onComplete();
        currentlyPlaying.onComplete();
        user.onComplete();
    }

    @Override
    public void spotifyLoggedOut() {

    }

    @Override
    public void spotifyErrorOccurred(int errorType) {

    }

    @Override
    public void musicStarted(PlayerStateEvent event) {
        // A paused track maps to null, which matches no item and so clears every playing flag; the
        // item's trackId is compared with the track URI.
        selectCurrentlyPlaying(event.getNewTrack().isPaused() ? null : event.getNewTrack().getTrack().uri);
    }

    @Override
    public void musicChanged(PlayerStateEvent event) {
        selectCurrentlyPlaying(event.getNewTrack().isPaused() ? null : event.getNewTrack().getTrack().uri);
    }

    @Override
    public void musicEnded(PlayerStateEvent event) {

    }

    @Override
    public void musicPaused(PlayerStateEvent event) {
        selectCurrentlyPlaying(null);
    }

    @Override
    public void musicResumed(PlayerStateEvent event) {
        selectCurrentlyPlaying(event.getNewTrack().isPaused() ? null : event.getNewTrack().getTrack().uri);
    }

    @Override
    public void musicPositionChanged(PlayerStateEvent event) {
        selectCurrentlyPlaying(event.getNewTrack().isPaused() ? null : event.getNewTrack().getTrack().uri);
    }

    @Override
    public void musicTicked(PlayerStateEvent event) {

    }

    @Override
    public String getIdentifier() {
        return CLASS_ID;
    }

    @Override
    public void spotifyTerminated() {
        selectCurrentlyPlaying(null);
    }

    /**
     * Two, matching the two onLoadingActionDone calls made in init: one for the playlist and one
     * for the user.
     */
    @Override
    public int getPromiseSize() {
        return 2;
    }

    public void init(Bundle bundle) {
        // All three values are read once here; a missing key leaves the field null.
        id = bundle.getString("VAL_KEY");
        username = bundle.getString("USERNAME");
        name = bundle.getString("PLAYLIST_NAME");
        feedRepository.getFeaturedPlaylist(id)
                .subscribe(list -> {
                    int count = list.getItems().size();
                    for (int i = 0; i < count; i++) {
                        FeaturedPlaylistItem item = (FeaturedPlaylistItem) list.getItems().get(i);
                        // Each item gets a new subject starting at false before the list is
                        // published, so selectCurrentlyPlaying always has a subject to push into.
                        item.setIsPlaying(BehaviorSubject.createDefault(false));
                        item.setAlbumArt(spotifySDKManager.fetchRoundedImage(new ImageUri(item.getAlbumImageUri()), Image.Dimension.X_SMALL, false));
                    }
                    onLoadingActionDone();
                    featuredPlaylist.onNext(list);
                    // Must be set before observeSpotifyContext, whose callback compares this id
                    // with every context URI.
                    concernedPlaylistId = list.getConcernedPlaylistId();
                    observeSpotifyContext();
                });
        userRepository.getUserOverviewByUsername(username, user -> {
            // A missing profile is replaced by a placeholder built from the username, so observers
            // always receive a user.
            if (user == null) {
                user = new UserOverview(username);
            }
            onLoadingActionDone();
            this.user.onNext(user);
        });
    }

    /**
     * Does nothing until the playlist has loaded. For three items where only the second matches,
     * it emits false, true, false to their flags and sends the second item to currentlyPlaying;
     * with null, all flags turn false and currentlyPlaying keeps its last value.
     */
    private void selectCurrentlyPlaying(String trackId) {
        FeaturedPlaylist list = featuredPlaylist.getValue();
        if (list == null) {
            return;
        }
        int count = list.getItems().size();
        for (int i = 0; i < count; i++) {
            FeaturedPlaylistItem item = (FeaturedPlaylistItem) list.getItems().get(i);
            boolean fit = item.getTrackId().equals(trackId);
            item.getIsPlaying().onNext(fit);
            if (fit) {
                currentlyPlaying.onNext(item);
            }
        }
    }

    public void play(FeaturedPlaylistItem selectedItem) {
        // Marks the chosen item right away instead of waiting for the SDK's playback callback.
        selectCurrentlyPlaying(selectedItem.getTrackId());
        spotifySDKManager.playFromPlaylist(concernedPlaylistId, selectedItem.getPlaylistIndex());
    }

    private void observeSpotifyContext() {
        Observable<PlayerContext> contextObservable = spotifySDKManager.observePlayerContext();
        // With no context stream there is no tracking, and only playback events update the flags.
        if (contextObservable == null) {
            return;
        }
        disposableSpotifyContext = contextObservable.subscribe(context -> {
            // Only clears the selection when playback leaves this playlist; a matching context
            // changes nothing.
            if (context == null || !concernedPlaylistId.equals(context.uri)) {
                selectCurrentlyPlaying(null);
            }
        });
    }

    public Observable<FeaturedPlaylist> observePlaylist() {
        // Being a BehaviorSubject, it replays the latest playlist to late subscribers; values are
        // delivered on the main thread.
        return featuredPlaylist.doOnError(Throwable::printStackTrace).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<FeaturedPlaylistItem> observeCurrentlyPlaying() {
        return currentlyPlaying.doOnError(Throwable::printStackTrace).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<UserOverview> observeUser() {
        return user.doOnError(Throwable::printStackTrace).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Null until the user load has finished.
     */
    public UserOverview getUser() { return user.getValue();
    }

}
