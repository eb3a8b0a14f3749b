/*
 * Backs a past-stream screen. init stores the username and the feed item from the navigation
 * bundle. extractPastStreamTracks turns that item and a protocol's playback changes into an
 * ordered track list with start times and durations. selectCurrentlyPlaying marks one entry as
 * playing through that entry's own subject. The list is exposed through pastStreamData, whose
 * latest value is replayed to each subscriber on the main thread.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.os.Bundle;

import com.pelralia.android.application.Playd;
import com.pelralia.android.model.Playback;
import com.pelralia.android.model.Protocol;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.model.feeditems.PastPlaybackItem;
import com.pelralia.android.repositories.base.IFeedRepository;
import com.pelralia.android.spotify.interactors.SpotifySDKManager;
import com.pelralia.android.spotify.util.SpotifyHelper;
import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;
import com.spotify.protocol.types.Image;
import com.spotify.protocol.types.ImageUri;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class ViewModelFragmentPastStream extends BaseAsyncViewModel {

    private SpotifySDKManager spotifySDKManager;
    private IFeedRepository feedRepository;
    private ExecutorService executorService;
    public BehaviorSubject<ArrayList<PastPlaybackItem>> pastStreamData;
    public FeedItem currentFeedItem;
    public boolean suspendedInBackground;
    public String currentUsername;

    public ViewModelFragmentPastStream(Application application) {
        super(application);
        spotifySDKManager = Playd.graph().getSpotifySDKManager(application.getApplicationContext());
        feedRepository = Playd.graph().getFeedRepository(application.getApplicationContext());
        executorService = Playd.graph().getExecutorService();
        pastStreamData = BehaviorSubject.create();
    }

    public void init(Bundle bundle) {
        // A missing USERNAME becomes an empty string.
        currentUsername = bundle.getString("USERNAME", "");
        // The feed item is unpacked on the executor, so currentFeedItem stays null until that task
        // has run.
        executorService.submit(() -> {
            currentFeedItem = (FeedItem) bundle.getParcelable("VAL_KEY");
        });
    }

    /**
     * The first entry comes from the feed item's own playback and the rest from each
     * CHANGED_PLAYBACK event in protocol order. Playlist indexes count up from 0.
     */
    private ArrayList<PastPlaybackItem> extractPastStreamTracks(FeedItem currentFeedItem, Protocol protocol) {
        ArrayList<PastPlaybackItem> ls = new ArrayList<>();
        PastPlaybackItem pastPlaybackItem = new PastPlaybackItem();
        Playback currentData = currentFeedItem.getPlayback();
        pastPlaybackItem.setTrackId(currentData.getTrackId());
        pastPlaybackItem.setTrackName(currentData.getTrackName());
        pastPlaybackItem.setArtists(currentData.getArtists());
        pastPlaybackItem.setAlbumImageUri(currentData.getAlbumArt());
        pastPlaybackItem.setPlaylistIndex(0);
        pastPlaybackItem.setIsPlaying(BehaviorSubject.createDefault(false));
        // Each entry's album art is fetched as a rounded extra-small image from its album image
        // URI.
        pastPlaybackItem.setAlbumArt(spotifySDKManager.fetchRoundedImage(new ImageUri(currentData.getAlbumArt()), Image.Dimension.X_SMALL, false));
        pastPlaybackItem.setCurrentMS(0L);
        // Subtracting currentMS moves the start back by the played position: a timestamp of 50000
        // with 20000 gives 30000.
        pastPlaybackItem.setTrackStartedTimestamp(currentData.getTrackStartedTimestamp() - currentData.getCurrentMS());
        ls.add(pastPlaybackItem);
        int index = 1;
        for (Protocol.Event event : protocol.getEvents()) {
            if (event.getType() == Protocol.EventType.CHANGED_PLAYBACK) {
                PastPlaybackItem itm = new PastPlaybackItem();
                itm.setTrackId(event.getTrackURI());
                itm.setTrackName(event.getTrackName());
                itm.setArtists(SpotifyHelper.getArtistNames(event.getArtists()));
                itm.setAlbumImageUri(event.getAlbumImage());
                itm.setPlaylistIndex(index++);
                itm.setIsPlaying(BehaviorSubject.createDefault(false));
                itm.setAlbumArt(spotifySDKManager.fetchRoundedImage(new ImageUri(event.getAlbumImage()), Image.Dimension.X_SMALL, false));
                itm.setCurrentMS(event.getCurrentMS());
                itm.setTrackStartedTimestamp(event.getTrackStartedTimestamp());
                ls.add(itm);
            }
        }
        int count = ls.size();
        // Each duration is the gap to the next entry's start, and the last entry gets -1 because
        // nothing follows it. Starts of 1000, 4000 and 9000 give durations of 3000, 5000 and -1.
        for (int i = 0; i < count; i++) {
            PastPlaybackItem item = ls.get(i);
            if (i >= count-1)
                item.setDuration(-1L);
            else
                item.setDuration((ls.get(i+1).getTrackStartedTimestamp() - item.getTrackStartedTimestamp()));
        }
        return ls;
    }

    /**
     * Marks every entry whose track ID equals id, so repeated plays of one track are all marked;
     * pastStreamData must already hold a list.
     */
    private void selectCurrentlyPlaying(String id) {
        List<PastPlaybackItem> items = pastStreamData.getValue();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            PastPlaybackItem item = items.get(i);
            boolean playing = item.getTrackId().equals(id);
            item.getIsPlaying().onNext(playing);
        }
    }

    public void selectCurrentlyPlaying(int index) {
        List<PastPlaybackItem> items = pastStreamData.getValue();
        // With no list loaded yet, the call does nothing.
        if (items == null)
            return;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            PastPlaybackItem item = items.get(i);
            // A negative or out-of-range index leaves every entry marked as not playing.
            boolean playing =  index >=0 && i==index;
            item.getIsPlaying().onNext(playing);
        }
    }

    public Observable<ArrayList<PastPlaybackItem>> observePastStreamData() {
        return pastStreamData.doOnError(Throwable::printStackTrace).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public int getPromiseSize() {
        return 1;
    }
}
