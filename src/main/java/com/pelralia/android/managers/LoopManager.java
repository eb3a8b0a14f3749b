/*
 * Builds the list of loops shown to the user, and the user's own loop. fetchLoops takes a page of
 * loops from the repository and, unless it is empty, hands the content to completeAndSortLoops.
 * That method asks the Spotify repository for each loop's current track, based on the time elapsed
 * since the loop started, and sets the display fields. It then looks up genres for the current
 * artists and sorts the loops by how many genres each shares with the user's stored favourites.
 * isMyLoopActive and getMyLoop read the stored user and treat a loop as active for 24 hours after
 * its start timestamp; getCurrentMoodlistPosition maps a running time to a track and an offset
 * within it.
 */
package com.pelralia.android.managers;

import android.content.SharedPreferences;
import android.util.Log;

import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.graphql.response.PageResponse;
import com.pelralia.android.managers.base.IDateTimeManager;
import com.pelralia.android.model.User;
import com.pelralia.android.model.feeditems.FeedItemHelper;
import com.pelralia.android.model.loops.Loop;
import com.pelralia.android.repositories.LoopRepository;
import com.pelralia.android.spotify.model.PlaylistTrack;
import com.pelralia.android.spotify.repositories.SpotifyAnonymusWebApiRepository;
import com.pelralia.android.util.Tuple;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LoopManager {
    private final String TAG = LoopManager.class.getSimpleName();

    private LoopRepository loopRepository;
    private SpotifyAnonymusWebApiRepository spotifyAnonymusWebApiRepository;

    private SharedPreferences sharedPreferencesMyData;
    private SharedPreferences sharedPreferencesMyUser;

    public LoopManager(final LoopRepository loopRepository, final SpotifyAnonymusWebApiRepository spotifyAnonymusWebApiRepository, final SharedPreferences sharedPreferencesMyData, final SharedPreferences sharedPreferencesMyUser) {
        this.loopRepository = loopRepository;
        this.spotifyAnonymusWebApiRepository = spotifyAnonymusWebApiRepository;
        this.sharedPreferencesMyData = sharedPreferencesMyData;
        this.sharedPreferencesMyUser = sharedPreferencesMyUser;
    }

    public Observable<PageResponse<List<Loop>>> fetchLoops(final int pageLimit) {
        return loopRepository.getLoops(pageLimit).switchMap(new Function<PageResponse<List<Loop>>, ObservableSource<? extends PageResponse<List<Loop>>>>() {
            @Override
            public ObservableSource<? extends PageResponse<List<Loop>>> apply(final PageResponse<List<Loop>> listPageResponse) {
                // Observable.zip over an empty list completes without emitting, so empty pages are
                // passed through here instead of going to completeAndSortLoops.
                if (listPageResponse.getContent().isEmpty()) return Observable.just(listPageResponse);

                return completeAndSortLoops(listPageResponse.getContent()).switchMap(new Function<List<Loop>, ObservableSource<? extends PageResponse<List<Loop>>>>() {
                    @Override
                    public ObservableSource<? extends PageResponse<List<Loop>>> apply(List<Loop> loops) throws Exception {
                        // The same page object is reused, with its content replaced by the
                        // completed, sorted list.
                        listPageResponse.setContent(loops);
                        return Observable.just(listPageResponse);
                    }
                });
            }
        });
    }

    public Observable<List<Loop>> completeAndSortLoops(final List<Loop> loops) {
        List<Observable<Loop>> observables = new ArrayList<>();
        IDateTimeManager dateTimeManager = Playd.graph().getDateTimeManager();
        for (int i = 0; i<loops.size(); i++) {
            final Loop loop = loops.get(i);
            // Playd.now() - timestamp is how long the loop has been running, which the repository
            // uses to pick the current track.
            final long timestamp = dateTimeManager.parseTimestampStringToUnixTimestamp(loop.getPlaydListStartedTimestamp());
            observables.add(spotifyAnonymusWebApiRepository.getCurrentTrackOfPlaylistAsync(loop.getPlaydListId(), Playd.now() - timestamp)
                    .subscribeOn(Schedulers.io()).switchMap(new Function<Tuple<PlaylistTrack, List<PlaylistTrack>>, ObservableSource<Loop>>() {
                        @Override
                        public ObservableSource<Loop> apply(Tuple<PlaylistTrack, List<PlaylistTrack>> currentTrackAndTrackListTuple) {
                            loop.setCurrentTrack(currentTrackAndTrackListTuple.getKey());
                            loop.setTrackList(currentTrackAndTrackListTuple.getValue());
                            loop.setSubtext(FeedItemHelper.getPastDayStartedTimestampAsText(timestamp, Playd.now()));
                            // The background colour is derived from the current track's position
                            // in the playlist.
                            loop.setBackgroundColor(DisplayToolkit.getRandomLoopBackgroundColor(loop.getCurrentTrack().getPositionInPlaylist()));
                            return Observable.just(loop);
                        }
                    }));
        }

        // zip emits once every per-loop request has emitted, keeping input order; an error in any
        // one request fails the whole result.
        return Observable.zip(observables, objects -> {
            List<Loop> loopList = new ArrayList<>();
            for (Object object : objects) loopList.add((Loop) object);
            return loopList;
        }).subscribeOn(Schedulers.io()).switchMap(new Function<List<Loop>, ObservableSource<List<Loop>>>() {
            @Override
            public ObservableSource<List<Loop>> apply(List<Loop> loops) {
                final StringBuilder artistIds = new StringBuilder();
                for(Loop loop : loops) {
                    // Only loops whose current track has an id and at least one artist join the
                    // genre lookup, and only the first artist is used.
                    if (loop.getCurrentTrack().getArtists() != null && !loop.getCurrentTrack().getArtists().isEmpty() && loop.getCurrentTrack().getId() != null)  {
                        loop.setCurrentArtistId(loop.getCurrentTrack().getArtists().get(0).getId());
                        artistIds.append(loop.getCurrentTrack().getArtists().get(0).getId()).append(",");
                    }
                }

                // When no artist ids were collected, the loops are returned in their input order,
                // unsorted.
                if (artistIds.length() == 0) return Observable.just(loops);

                // Get common music taste
                return spotifyAnonymusWebApiRepository.getGenreMapBySeveralArtists(artistIds.substring(0, artistIds.length() - 1))
                        .switchMap(new Function<Map<String, List<String>>, ObservableSource<List<Loop>>>() {
                            @Override
                            public ObservableSource<List<Loop>> apply(Map<String, List<String>> artistIdGenresMap) {
                                if (artistIdGenresMap.size() == 0) return Observable.just(loops);

                                List<String> myFavouriteMusicGenres = JacksonFactory.fromListString(
                                        String.class,
                                        sharedPreferencesMyData.getString("SpotifyMyFavouriteMusicGenres", null) );


                                HashSet<String> interceptionSet = new HashSet<>();
                                List<String> artistGenres;
                                for (Loop loop : loops) {
                                    // Loops whose artist id has no entry in the map keep their
                                    // earlier genre list and intersection count.
                                    artistGenres = artistIdGenresMap.get(loop.getCurrentArtistId());

                                    if (artistGenres != null) {
                                        loop.setMusicGenres(artistGenres);

                                        // The set is reused, so it is cleared for each loop. The
                                        // count is the size of the intersection: favourites {pop,
                                        // rock} and artist genres {rock, jazz} give 1.
                                        interceptionSet.clear();
                                        interceptionSet.addAll(myFavouriteMusicGenres);
                                        interceptionSet.retainAll(artistGenres);
                                        loop.setFavouriteGenresInterceptions(interceptionSet.size());
                                    }
                                }

                                // Sort loops by shared favourite genres, most first
                                Collections.sort(
                                        loops,
                                        (Loop l1, Loop l2) -> Integer.compare(l2.getFavouriteGenresInterceptions(), l1.getFavouriteGenresInterceptions())
                                );

                                return Observable.just(loops);
                            }
                        });
            }
        });
    }

    public static boolean isMyLoopActive(SharedPreferences sharedPreferencesMyUser) {
        // The user is stored as JSON under the "MyUsername" key; with no stored user there is no
        // active loop.
        final User me = JacksonFactory.fromString(User.class, sharedPreferencesMyUser.getString("MyUsername", null));
        if (me == null) return false;

        String playdListId      = me.getPlaydListId();
        String timestamp        = me.getPlaydListStartedTimestamp();
        long timestampUnixTime  = Playd.graph().getDateTimeManager().parseTimestampStringToUnixTimestamp(timestamp);

        // Active needs a playlist id, a start time the parser accepted (non-negative) and at most
        // 24 hours elapsed: started 23 hours ago is active, 25 hours ago is not.
        return (playdListId != null &&
                timestampUnixTime >= 0 &&
                Playd.now() - timestampUnixTime <= TimeUnit.HOURS.toMillis(24));
    }

    public Loop getMyLoop(final User me) {
        // Falls back to the stored user when none is passed.
        User myUser = me == null ? JacksonFactory.fromString(User.class, sharedPreferencesMyUser.getString("MyUsername", null)) : me;

        Loop loop                   = new Loop();
        // The id is built from the current username, not from the passed user.
        loop.setId("loop_" + Playd.myUsername());
        loop.setUsername(BasicToolkit.getString(R.string.yourLoop));
        loop.setProfileImage(myUser.getPrincipalImage() == null ? null : myUser.getPrincipalImage().getUrl());

        String playdListId          = myUser.getPlaydListId();
        String timestamp            = myUser.getPlaydListStartedTimestamp();
        long timestampUnixTime      = Playd.graph().getDateTimeManager().parseTimestampStringToUnixTimestamp(timestamp);
        // These branches match the isMyLoopActive rule; an inactive loop gets a null playlist id
        // and a null timestamp.
        if (playdListId == null || timestampUnixTime < 0) {
            loop.setPlaydListId(null);
            loop.setPlaydListStartedTimestamp(null);

        } else if (Playd.now() - timestampUnixTime > TimeUnit.HOURS.toMillis(24)) {
            loop.setPlaydListId(null);
            loop.setPlaydListStartedTimestamp(null);

        } else {
            loop.setPlaydListId(playdListId);
            loop.setPlaydListStartedTimestamp(timestamp);
        }

        loop.setMyLoop(true);

        return loop;
    }

    public static Tuple<Integer, Long> getCurrentMoodlistPosition(List<PlaylistTrack> trackList, long runningTimeMS) {
        // Total duration of the moodlist
        long moodlistTotalDuration = 0;
        for (PlaylistTrack track : trackList) moodlistTotalDuration += track.getDuration();


        // An empty list, or durations that sum to zero, gives position 0 and offset 0 and avoids a
        // modulo by zero below.
        if (moodlistTotalDuration == 0) {
            return new Tuple<>(0, 0L);
        }

        // Wraps the running time into a single pass of the list; a negative value stays negative
        // and lands on the first track.
        runningTimeMS = runningTimeMS % moodlistTotalDuration;

        // Get Track Position
        int size = trackList.size();
        PlaylistTrack track;
        // Subtracts each duration until the remainder is zero or less. With durations 100, 200,
        // 300 and a running time of 750: 750 % 600 = 150; 150 - 100 = 50; 50 - 200 = -150. So the
        // second track is chosen, with offset 200 + (-150) = 50.
        for (int i = 0; ; i++) {
            track = trackList.get(i);
            runningTimeMS -= track.getDuration();

            if (runningTimeMS <= 0) {
                Log.e("Loop Manager", "Track: " + track.getName() + ", " + track.getDuration() + " at pos: " + (runningTimeMS + track.getDuration()));
                // The offset is the time already played within the found track. A remainder of
                // exactly 0 on the first track gives offset 0, while a running time of 100 on a
                // first track of 100 gives offset 100, its end.
                return new Tuple<>(track.getPositionInPlaylist(), track.getDuration() + runningTimeMS);
            }

            // Resetting to -1 makes the next iteration start again at index 0.
            if (size - 1 == i) i = -1;
        }
    }
}
