/*
 * Fetches playlists, artist genres, tracks and search results from the Spotify Web API with an
 * anonymous token and turns each response into an RxJava Observable or a blocking result, in most
 * methods substituting empty lists, paging objects or tuples when a response or its fields are
 * missing. Requests go through the nested Retrofit manager, whose proceedCall accepts 200 and 204,
 * reports 429 and throws for any other code. The bearer token lives in a field that is read
 * whenever a Call is built. The nested OkHttp authenticator fetches a new token for rejected
 * requests, persists it in SharedPreferences and pushes it back into that field through its Event
 * callback. Several playlist methods find the track playing at a given timestamp by treating the
 * playlist as an endless loop of track durations.
 */
package com.pelralia.android.spotify.repositories;

import android.content.SharedPreferences;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelralia.android.managers.RetrofitManager;
import com.pelralia.android.model.Optional;
import com.pelralia.android.model.TokenResponse;
import com.pelralia.android.spotify.model.Artist;
import com.pelralia.android.spotify.model.FeaturedPlaylistsDTO;
import com.pelralia.android.spotify.model.PlaylistDTO;
import com.pelralia.android.spotify.model.PlaylistItemsDTO;
import com.pelralia.android.spotify.model.PlaylistTrack;
import com.pelralia.android.spotify.model.SpotifyPlaylist;
import com.pelralia.android.spotify.model.SpotifyPlaylistPagingResponse;
import com.pelralia.android.spotify.model.TrackPreview;
import com.pelralia.android.spotify.repositories.controller.ISpotifyWebApiController;
import com.pelralia.android.spotify.util.SpotifyHelper;
import com.pelralia.android.util.Tuple;
import com.pelralia.android.util.exceptions.FirebaseNonFatalException;
import com.pelralia.android.util.json.CustomDeserializerSpotifyPlaylistTracks;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.util.toolkits.BasicToolkit;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Call;
import retrofit2.HttpException;

/**
 * Holds one Retrofit controller bound to the Spotify API base URL; every public method builds its
 * Call with the token current at that moment, so a token swapped in by the authenticator affects
 * only calls created afterwards.
 */
public class SpotifyAnonymusWebApiRepository {
    private final String TAG = SpotifyAnonymusWebApiAuthenticator.class.getSimpleName();

    private SpotifyRetrofitManager spotifyRetrofitManager;
    private ISpotifyWebApiController spotifyWebApiController;
    private SharedPreferences sharedPreferencesMyData;

    /**
     * Raw token without the Bearer prefix; set from SharedPreferences or a random placeholder in
     * the constructor and replaced by the authenticator's Event callback after each successful
     * refresh.
     */
    private String currentAccessToken;

    public SpotifyAnonymusWebApiRepository(SpotifyRetrofitManager spotifyRetrofitManager,
                                              SpotifyAuthRepository spotifyAuthRepository,
                                              SharedPreferences sharedPreferencesMyData) {
        this.spotifyRetrofitManager = spotifyRetrofitManager;
        this.sharedPreferencesMyData = sharedPreferencesMyData;
        // The authenticator gets the same SharedPreferences so it can persist refreshed tokens
        // under the key the constructor reads below; its callback writes the new token into this
        // repository's field from whichever thread OkHttp runs the authentication on.
        spotifyWebApiController = RetrofitManager.build(ISpotifyWebApiController.class, "https://api.spotify.com/", new SpotifyAnonymusWebApiAuthenticator(spotifyAuthRepository, sharedPreferencesMyData, currentAccessToken -> {
            Log.d(TAG, "Received new Anonymus Spotify WebAPI Token");
            this.currentAccessToken = currentAccessToken;
        }), getSpotifyObjectMapper());

        // Restores a token persisted by an earlier refresh; when the key is absent, JacksonFactory
        // receives null as its input.
        TokenResponse tokenResponse = JacksonFactory.fromString(TokenResponse.class, sharedPreferencesMyData.getString("SpotifyWebApiAnonymusTokens", null));
        // Falls back to a random five-character string when no non-empty token was stored, so the
        // Authorization header is never built from null; if the server rejects that value, the
        // request goes through the authenticator like any other rejection.
        if(tokenResponse != null && tokenResponse.getAccess_token() != null && !tokenResponse.getAccess_token().isEmpty()) {
            currentAccessToken = tokenResponse.getAccess_token();
        } else {
            currentAccessToken = BasicToolkit.createRandomString(5);
        }
    }

    /**
     * Builds the mapper used for every response of the controller: fields are read directly
     * regardless of visibility, unknown JSON properties are ignored so fields the models lack do
     * not fail parsing, and PlaylistItemsDTO is parsed by a dedicated deserializer.
     */
    private ObjectMapper getSpotifyObjectMapper() {
        ObjectMapper objectMapper = new ObjectMapper()
                .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        // Playlist items are read through a custom deserializer
        SimpleModule simpleModule = new SimpleModule();
        simpleModule.addDeserializer(PlaylistItemsDTO.class, new CustomDeserializerSpotifyPlaylistTracks(PlaylistItemsDTO.class));

        objectMapper.registerModule(simpleModule);

        return objectMapper;
    }


    /**
     * Prefixes the stored token for the Authorization header; the authenticator compares rejected
     * requests against this same Bearer form when deciding whether a token is stale.
     */
    private String getCurrentAccessToken() {
        return "Bearer " + currentAccessToken;
    }


    /**
     * Emits the user's playlist page for the given limit and offset, or a paging response with an
     * empty items list when the call yields no value or no items, so subscribers can iterate
     * without null checks.
     */
    public Observable<SpotifyPlaylistPagingResponse> getPlaylistsOfUser(String userId, final int limit, final int offset) {

        return spotifyRetrofitManager.callAsyncRealTimeSafeToSpotify(spotifyWebApiController.getPlaylistsOfUser(getCurrentAccessToken(), userId, limit, offset))
                .switchMap(spotifyPlaylistPagingResponseOptional -> {
                    if(spotifyPlaylistPagingResponseOptional != null && spotifyPlaylistPagingResponseOptional.isPresent() && spotifyPlaylistPagingResponseOptional.getVal().getItems() != null) {
                        return Observable.just(spotifyPlaylistPagingResponseOptional.getVal());
                    } else {
                        SpotifyPlaylistPagingResponse spotifyPlaylistPagingResponseElse = new SpotifyPlaylistPagingResponse();
                        spotifyPlaylistPagingResponseElse.setItems(new ArrayList<>());
                        return Observable.just(spotifyPlaylistPagingResponseElse);
                    }
                });
    }

    /**
     * Returns the featured playlists for the default locale's country; a null or absent response,
     * a missing playlists wrapper or a missing items list each become an empty list.
     */
    public Observable<List<SpotifyPlaylist>> getFeaturedPlaylistsByCurrentCountry(final int limit) {

        return spotifyRetrofitManager.callAsyncRealTimeSafeToSpotify(spotifyWebApiController.getFeaturedPlaylists(getCurrentAccessToken(), Locale.getDefault().getCountry(), limit))
                .switchMap(spotifyFeaturedPlaylistsDTOOptional -> {
                    if(spotifyFeaturedPlaylistsDTOOptional != null && spotifyFeaturedPlaylistsDTOOptional.isPresent() && spotifyFeaturedPlaylistsDTOOptional.getVal().getPlaylists() != null && spotifyFeaturedPlaylistsDTOOptional.getVal().getPlaylists().getItems() != null) {
                        return Observable.just(spotifyFeaturedPlaylistsDTOOptional.getVal().getPlaylists().getItems());
                    } else {
                        return Observable.just(new ArrayList<>());
                    }
                });
    }

    /**
     * Maps each returned artist id to its genre list; artistIds is passed to the endpoint
     * unchanged, null artist entries are skipped, and a repeated id keeps the genres of its last
     * occurrence because HashMap.put overwrites.
     */
    public Observable<Map<String, List<String>>> getGenreMapBySeveralArtists(final String artistIds) {

        return spotifyRetrofitManager.callAsyncRealTimeSafeToSpotify(spotifyWebApiController.getSeveralArtists(getCurrentAccessToken(), artistIds))
                .switchMap(artistDTOOptional -> {
                    if(artistDTOOptional != null && artistDTOOptional.isPresent() && artistDTOOptional.getVal() != null && artistDTOOptional.getVal().getArtists() != null) {
                        Map<String, List<String>> artistGenres = new HashMap<>();
                        for(Artist artist : artistDTOOptional.getVal().getArtists()) {
                            if (artist != null) {
                                artistGenres.put(artist.getId(), artist.getGenres());
                            }
                        }

                        return Observable.just(artistGenres);
                    } else {
                        return Observable.just(new HashMap<>());
                    }
                });
    }

    /**
     * Flattens the genres of all returned artists into one list in response order; duplicates are
     * kept, so two artists sharing a genre contribute it twice.
     */
    public Observable<List<String>> getGenresBySeveralArtists(final String artistIds) {

        return spotifyRetrofitManager.callAsyncRealTimeSafeToSpotify(spotifyWebApiController.getSeveralArtists(getCurrentAccessToken(), artistIds))
                .switchMap(artistDTOOptional -> {
                    if(artistDTOOptional != null && artistDTOOptional.isPresent() && artistDTOOptional.getVal() != null && artistDTOOptional.getVal().getArtists() != null) {
                        List<String> genres = new ArrayList<>();
                        for(Artist artist : artistDTOOptional.getVal().getArtists()) {
                            if (artist != null) {
                                genres.addAll(artist.getGenres());
                            }
                        }

                        return Observable.just(genres);
                    } else {
                        return Observable.just(new ArrayList<>());
                    }
                });
    }

    /**
     * Reads up to limit tracks from the start of the playlist, with the fields filter trimming
     * each item to its artists' ids, then resolves those ids to genres through
     * getGenresBySeveralArtists.
     */
    public Observable<List<String>> getGenresByPlaylist(String playlistId, final int limit) {

        return spotifyRetrofitManager.callAsyncRealTimeSafeToSpotify(spotifyWebApiController.getPlaylistItems(getCurrentAccessToken(), playlistId, Locale.getDefault().getCountry(), "items(track(artists(id)))", limit, 0))
                .switchMap(playlistDTOOptional -> {
                    if (playlistDTOOptional != null && playlistDTOOptional.isPresent() && playlistDTOOptional.getVal().getItems() != null) {
                        StringBuilder artistIds = new StringBuilder();

                        for (PlaylistDTO.PlaylistTrackDTO playlistTrack : playlistDTOOptional.getVal().getItems()) {
                            if (playlistTrack.getTrack() != null) {
                                for (Artist artist : playlistTrack.getTrack().getArtists()) {
                                    if (artist.getId() == null) {
                                        continue;
                                    }
                                    // Ids are joined with a trailing comma, for example artists a1
                                    // and b2 give a1,b2 followed by a comma, which the substring
                                    // below trims off; repeated artists are not removed.
                                    artistIds.append(artist.getId());
                                    artistIds.append(",");
                                }
                            }
                        }

                        // When no artist id was found, the second request is skipped and an empty
                        // list is emitted.
                        if (artistIds.length() == 0) {
                            return Observable.just(new ArrayList<>());
                        } else {
                            // switchMap subscribes to the nested genre request, so this observable
                            // emits that request's flattened list rather than the playlist
                            // response.
                            return getGenresBySeveralArtists(artistIds.substring(0, artistIds.length() - 1));
                        }
                    } else {
                        return Observable.just(new ArrayList<>());
                    }
                });
    }

    /**
     * Collects genres across the user's first 15 playlists, taking up to 15 tracks from each,
     * deduplicates them, and stores both the genre set and a derived category id in
     * SharedPreferences before emitting the set; realTime only selects which manager call variant
     * fetches the playlist list.
     */
    public Observable<Set<String>> getUsersFavouriteGenres(String userName, boolean realTime) {

        return (realTime ? spotifyRetrofitManager.callAsyncRealTimeSafeToSpotify(spotifyWebApiController.getPlaylistsOfUser(getCurrentAccessToken(), userName, 15, 0)):spotifyRetrofitManager.callAsyncSafeToSpotify(spotifyWebApiController.getPlaylistsOfUser(getCurrentAccessToken(), userName, 15, 0)))
                .switchMap(playlistResponseDTOOptional -> {
                    if(playlistResponseDTOOptional != null && playlistResponseDTOOptional.isPresent() && playlistResponseDTOOptional.getVal().getItems() != null) {
                        List<Observable<List<String>>> genres = new ArrayList<>();

                        for (SpotifyPlaylist playlist : playlistResponseDTOOptional.getVal().getItems()) {
                            // Each playlist's genre lookup is subscribed on the io scheduler, so
                            // the per-playlist requests can run concurrently instead of one after
                            // another.
                            genres.add(getGenresByPlaylist(playlist.getId(), 15).subscribeOn(Schedulers.io()));
                        }

                        // zip waits until every per-playlist observable has emitted and combines
                        // their items; an error from any of them ends the chain with that error,
                        // and with no playlists the source list is empty, so zip completes without
                        // emitting and nothing is stored.
                        return Observable.zip(genres, (Object[] data) -> {

                            List<String> genresOverall = new ArrayList<>();
                            for (Object o : data) {
                                // Unchecked cast: each element comes from one of the
                                // Observable<List<String>> sources in the genres list, in the same
                                // order.
                                genresOverall.addAll((List<String>) o);
                            }

                            return genresOverall;
                        }).switchMap(genreList -> {
                            // The HashSet drops duplicates, for example rock, pop, rock becomes a
                            // set of two.
                            Set<String> genreSet = new HashSet<>(genreList);

                            Log.d(TAG, "Stored " + genreSet.size() + " favourite music genres");
                            // The set is stored as JSON, and the category below is derived from
                            // the same set, so both preference entries describe one snapshot;
                            // apply writes them in the background.
                            sharedPreferencesMyData.edit().putString("SpotifyMyFavouriteMusicGenres", JacksonFactory.fromObject(genreSet)).apply();
                            sharedPreferencesMyData.edit().putString("SpotifyMyFavouriteMusicCategory", SpotifyHelper.getFavouriteCategoryIdFromGenreList(genreSet)).apply();
                            return Observable.just(genreSet);
                        });
                    } else {
                        return Observable.just(new HashSet<String>());
                    }
                }).subscribeOn(Schedulers.io());
    }


    /**
     * Fetches only id, name, owner, track count and images through the fields filter; an absent
     * Optional completes the observable without emitting, whereas the list methods emit an empty
     * placeholder instead.
     */
    public Observable<SpotifyPlaylist> getPlaylistOverview(final String playlistId) {
        return spotifyRetrofitManager.callAsyncRealTimeSafeToSpotify(spotifyWebApiController.getPlaylistOverview(getCurrentAccessToken(), playlistId, Locale.getDefault().getCountry(), "id,name,owner(id,display_name),tracks(total),images(url, height, width)"))
                .switchMap(spotifyPlaylistResponseOptional -> {
                    if (spotifyPlaylistResponseOptional.isPresent()) {
                        SpotifyPlaylist spotifyPlaylist = spotifyPlaylistResponseOptional.getVal();
                        return Observable.just(spotifyPlaylist);
                    } else {
                        return Observable.empty();
                    }
                });
    }


    /**
     * Blocks the calling thread until the track request finishes; returns null when no value is
     * present, or when the call is interrupted or fails with an ExecutionException.
     */
    public TrackPreview getSingleTrackSync(String trackId) {

        try {
            Optional<TrackPreview> trackPreviewOptional = spotifyRetrofitManager.callSyncSafeToSpotify(new androidx.arch.core.util.Function<String, Call<TrackPreview>>() {
                @Override
                public Call<TrackPreview> apply(String input) {
                    // The Function's input is ignored; the token is read only when the manager
                    // invokes apply, not when this method is entered.
                    return spotifyWebApiController.getSingleTrack(getCurrentAccessToken(), trackId);
                }
            });

            if (trackPreviewOptional.isPresent()) {
                return trackPreviewOptional.getVal();
            } else {
                return null;
            }

        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Treats the playlist as playing in an endless loop and finds the track at offset
     * playlistTimeStampInMs within that loop, emitting it together with the full track list in
     * playlist order.
     */
    public Observable<Tuple<PlaylistTrack, List<PlaylistTrack>>> getCurrentTrackOfPlaylistAsync(String playlistId, long playlistTimeStampInMs) {

        // The fields filter requests the playlist images and, for each track, its id, name,
        // restrictions, duration, type, preview URL, artists and album images; the response is
        // parsed by the PlaylistItemsDTO deserializer registered in getSpotifyObjectMapper.
        return spotifyRetrofitManager.callAsyncSafeToSpotify(spotifyWebApiController.getPlaylist(getCurrentAccessToken(), playlistId,
                Locale.getDefault().getCountry(), "images,tracks.items(track(id,name,restrictions,duration_ms,type,preview_url,artists(id,name),album(images)))"))
                .switchMap(spotifyPlaylistItemsDTOOptional -> {
                    if (spotifyPlaylistItemsDTOOptional != null && spotifyPlaylistItemsDTOOptional.isPresent() && spotifyPlaylistItemsDTOOptional.getVal().getPlaylistTracks() != null) {
                        List<PlaylistTrack> trackList = new ArrayList<>();
                        long sumDurationOfSongs = 0;

                        for (PlaylistTrack playlistTrack : spotifyPlaylistItemsDTOOptional.getVal().getPlaylistTracks()) {
                            // Summing the durations gives the length of one loop; an empty track
                            // list leaves it at zero.
                            sumDurationOfSongs += playlistTrack.getDuration();
                            trackList.add(playlistTrack);
                        }

                        // A zero total would make the modulo below throw ArithmeticException, so
                        // an empty track and an empty list are emitted instead.
                        if (sumDurationOfSongs == 0) {
                            // No usable track durations
                            return Observable.just(new Tuple<>(new PlaylistTrack(), new ArrayList<>()));
                        }

                        // Reduces the timestamp to a position within one loop, for example
                        // durations 3000, 4000 and 5000 sum to 12000, so a timestamp of 29000
                        // leaves 5000. A negative timestamp keeps its sign under Java's %, so the
                        // first subtraction already reaches zero or below and the first track is
                        // chosen.
                        long modTimeStampInMs = playlistTimeStampInMs % sumDurationOfSongs;

                        int arrayListSize = trackList.size();

                        int index = 0;
                        while (true) {
                            // Walks the tracks subtracting each duration; continuing the example,
                            // 5000 minus 3000 is 2000, then 2000 minus 4000 is -2000, so the
                            // second track is selected. A remainder landing exactly on a boundary,
                            // such as 3000, selects the earlier track because the test is <= 0.
                            modTimeStampInMs -= trackList.get(index).getDuration();

                            if (modTimeStampInMs <= 0) {
                                return Observable.just(new Tuple<>(trackList.get(index), trackList));
                            }

                            // Start over at the first track after the last one
                            if ((arrayListSize - 1) == index) {
                                // Resetting the index keeps it inside the list; since the
                                // remainder is below the total, the walk reaches zero or below by
                                // the last track when no duration is negative.
                                index = 0;
                            } else {
                                index++;
                            }
                        }
                    }
                    // Reached when the Optional is null, absent or has no track list; the
                    // placeholder tuple keeps subscribers from having to handle null.
                    return Observable.just(new Tuple<>(new PlaylistTrack(), new ArrayList<>()));
                });
    }

    /**
     * Blocking twin of getCurrentTrackOfPlaylistAsync: it uses the same request and loop
     * arithmetic but returns the tuple directly, and it also yields the empty placeholder when the
     * call is interrupted or fails with an ExecutionException.
     */
    public Tuple<PlaylistTrack, List<PlaylistTrack>> getCurrentTrackOfPlaylistSync(String playlistId, long playlistTimeStampInMs) {

        try {
            Optional<PlaylistItemsDTO> playlistItemsDTOOptional = spotifyRetrofitManager.callSyncSafeToSpotify(new androidx.arch.core.util.Function<String, Call<PlaylistItemsDTO>>() {
                @Override
                public Call<PlaylistItemsDTO> apply(String input) {
                    return spotifyWebApiController.getPlaylist(getCurrentAccessToken(), playlistId,
                            Locale.getDefault().getCountry(),"images,tracks.items(track(id,name,restrictions,duration_ms,type,preview_url,artists(id,name),album(images)))");                }
            });

            // Checks getVal() for null rather than isPresent(), so a present Optional with a null
            // body also falls through to the placeholder.
            if (playlistItemsDTOOptional.getVal() != null && playlistItemsDTOOptional.getVal().getPlaylistTracks() != null) {
                List<PlaylistTrack> trackList = new ArrayList<>();
                long sumDurationOfSongs = 0;

                for (PlaylistTrack playlistTrack : playlistItemsDTOOptional.getVal().getPlaylistTracks()) {
                    sumDurationOfSongs += playlistTrack.getDuration();
                    trackList.add(playlistTrack);
                }

                if (sumDurationOfSongs == 0) {
                    // No usable track durations
                    return new Tuple<>(new PlaylistTrack(), new ArrayList<>());
                }

                // Same wrap-around reduction as the async version, for example 12000 ms of tracks
                // and a timestamp of 12000 give 0, which the first subtraction turns negative,
                // selecting the first track.
                long modTimeStampInMs = playlistTimeStampInMs % sumDurationOfSongs;

                int arrayListSize = trackList.size();

                int index = 0;
                while (true) {
                    modTimeStampInMs -= trackList.get(index).getDuration();

                    if (modTimeStampInMs <= 0) {
                        return new Tuple<>(trackList.get(index), trackList);
                    }

                    // Start over at the first track after the last one
                    if ((arrayListSize - 1) == index) {
                        index = 0;
                    } else {
                        index++;
                    }
                }
            }
            return new Tuple<>(new PlaylistTrack(), new ArrayList<>());
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return new Tuple<>(new PlaylistTrack(), new ArrayList<>());
        }
    }

    /**
     * Uses the same playlist request and loop arithmetic to pick the current track, but pairs it
     * with the playlist's image URL instead of the track list; each failure path returns an empty
     * track with an empty string.
     */
    public Tuple<PlaylistTrack, String> getPlaylistPreviewSync(String playlistId, long playlistTimeStampInMs) {
        try {
            Optional<PlaylistItemsDTO> playlistItemsDTOOptional = spotifyRetrofitManager.callSyncSafeToSpotify(new androidx.arch.core.util.Function<String, Call<PlaylistItemsDTO>>() {
                @Override
                public Call<PlaylistItemsDTO> apply(String input) {
                    return spotifyWebApiController.getPlaylist(getCurrentAccessToken(), playlistId,
                            Locale.getDefault().getCountry(),"images,tracks.items(track(id,name,restrictions,duration_ms,type,preview_url,artists(id,name),album(images)))");                }
            });

            if (playlistItemsDTOOptional.getVal() != null && playlistItemsDTOOptional.getVal().getPlaylistTracks() != null) {
                List<PlaylistTrack> trackList = new ArrayList<>();
                long sumDurationOfSongs = 0;

                for (PlaylistTrack playlistTrack : playlistItemsDTOOptional.getVal().getPlaylistTracks()) {
                    sumDurationOfSongs += playlistTrack.getDuration();
                    trackList.add(playlistTrack);
                }

                if (sumDurationOfSongs == 0) {
                    // No usable track durations
                    return new Tuple<>(new PlaylistTrack(), "");
                }

                long modTimeStampInMs = playlistTimeStampInMs % sumDurationOfSongs;

                int arrayListSize = trackList.size();

                int index = 0;
                while (true) {
                    modTimeStampInMs -= trackList.get(index).getDuration();

                    if (modTimeStampInMs <= 0) {
                        // The image URL comes from the same response, requested through the images
                        // entry of the fields filter.
                        return new Tuple<>(trackList.get(index), playlistItemsDTOOptional.getVal().getPlaylistImageUrl());
                    }

                    // Start over at the first track after the last one
                    if ((arrayListSize - 1) == index) {
                        index = 0;
                    } else {
                        index++;
                    }
                }
            }
            return new Tuple<>(new PlaylistTrack(), "");
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return new Tuple<>(new PlaylistTrack(), "");
        }
    }

    /**
     * Searches with the type fixed to playlist, passing the default locale's country, and emits
     * the playlists paging object of the results, or an empty one when the results carry no
     * playlists.
     */
    public Observable<SpotifyPlaylistPagingResponse> searchPlaylist(String searchText, final int limit, final int offset) {
        return spotifyRetrofitManager.callAsyncRealTimeSafeToSpotify(spotifyWebApiController.search(getCurrentAccessToken(), searchText, "playlist", Locale.getDefault().getCountry(), limit, offset))
                .switchMap(searchResultsDTOOptional -> {
                    if(searchResultsDTOOptional != null && searchResultsDTOOptional.isPresent() && searchResultsDTOOptional.getVal().getPlaylists() != null) {
                        return Observable.just(searchResultsDTOOptional.getVal().getPlaylists());
                    } else {
                        SpotifyPlaylistPagingResponse spotifyPlaylistPagingResponseElse = new SpotifyPlaylistPagingResponse();
                        spotifyPlaylistPagingResponseElse.setItems(new ArrayList<>());
                        return Observable.just(spotifyPlaylistPagingResponseElse);
                    }
                });
    }

    /**
     * Blocking category lookup; callSyncRealTimeSafeToSpotify delegates to apiCallSync exactly
     * like callSyncSafeToSpotify, and any exception, absent value or missing playlists ends in the
     * empty paging response built after the try block.
     */
    public SpotifyPlaylistPagingResponse getCategoryPlaylistsSync(String categoryId, final int limit, final int offset) {

        try {
            Optional<FeaturedPlaylistsDTO> playlistsDTOOptional = spotifyRetrofitManager.callSyncRealTimeSafeToSpotify(new androidx.arch.core.util.Function<String, Call<FeaturedPlaylistsDTO>>() {
                @Override
                public Call<FeaturedPlaylistsDTO> apply(String input) {
                    return spotifyWebApiController.getCategoryPlaylists(getCurrentAccessToken(),
                            categoryId, Locale.getDefault().getCountry(), limit, offset);
                }
            });

            if (playlistsDTOOptional.getVal() != null && playlistsDTOOptional.getVal().getPlaylists() != null) {
                return playlistsDTOOptional.getVal().getPlaylists();
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        // Shared fallback for both the no-data case and the caught exceptions, since the try block
        // returns only on success.
        SpotifyPlaylistPagingResponse spotifyPlaylistPagingResponseElse = new SpotifyPlaylistPagingResponse();
        spotifyPlaylistPagingResponseElse.setItems(new ArrayList<>());
        return spotifyPlaylistPagingResponseElse;
    }

    /**
     * Adapts the generic RetrofitManager to Spotify by overriding how responses are interpreted;
     * the async variants hand a ready Call to apiCallAsync, the real-time one passing true, while
     * both sync variants take a Function that builds the Call.
     */
    public static class SpotifyRetrofitManager extends RetrofitManager {
        private static final String TAG = SpotifyRetrofitManager.class.getSimpleName();

        public SpotifyRetrofitManager(SharedPreferences sharedPreferences, ExecutorService executorService) {
            super(sharedPreferences, executorService);
        }

        /**
         * This method performs a call through the OkHttp3 Client, which handles the authentication
         * of Spotify API calls.
         * @param callback that should be executed.
         * @param <T> The data type expected from the API response.
         */
        public <T> Observable<Optional<T>> callAsyncSafeToSpotify(Call<T> callback) {
            return apiCallAsync(callback);
        }

        /**
         * Same as callAsyncSafeToSpotify except that it passes true to apiCallAsync; the
         * repository uses it for most of its observable requests.
         */
        public <T> Observable<Optional<T>> callAsyncRealTimeSafeToSpotify(Call<T> callback) {
            return apiCallAsync(callback, true);
        }

        /**
         * This method performs a call through the OkHttp3 Client, which handles the authentication
         * of Spotify API calls.
         * @param callback that should be executed.
         * @param <T> The data type expected from the API response.
         */
        public <T> Optional<T> callSyncSafeToSpotify(androidx.arch.core.util.Function<String, Call<T>> callback) throws InterruptedException, ExecutionException {
            return apiCallSync(callback);
        }

        /**
         * Identical to callSyncSafeToSpotify as written: both pass the Function straight to
         * apiCallSync.
         */
        public <T> Optional<T> callSyncRealTimeSafeToSpotify(androidx.arch.core.util.Function<String, Call<T>> callback) throws InterruptedException, ExecutionException {
            return apiCallSync(callback);
        }

        /**
         * This method logs the API call and checks the response. A 429 response is reported to
         * Crashlytics and returned with its code, any other code than 200 or 204 throws a
         * HttpException.
         */
        @Override
        protected <T> Optional<T> proceedCall(retrofit2.Response<T> response, Call<T> call) throws HttpException {
            logCallResponse(response, call);

            // For 204, Retrofit's body() is null, so the Optional then wraps null; repository
            // methods that test getVal() for null treat that as no data.
            switch (response.code()) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_NO_CONTENT:
                    return new Optional<>(response.body());
                case 429: { /* HTTP code for TooManyRequests */
                    FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(TAG, "Spotify Call - 429", call.request().toString()));
                    // The 429 case returns instead of throwing, so a rate-limited call reaches the
                    // caller as an Optional built from the status code rather than as an error.
                    return new Optional<>(response.code());
                }
                default: {
                    Log.e(TAG, "Call " + call.request().toString() + " returned HTTP code " + response.code());
                    // Any other status, including a 401 that the authenticator gave up on,
                    // surfaces as an HttpException thrown from proceedCall.
                    throw new HttpException(response);
                }
            }
        }
    }

    /**
     * OkHttp3 uses this Authenticator to request a new Access Token if the call fails due to
     * the bearer token being invalid. We basically retry our call with a new fetched token here.
     */
    static class SpotifyAnonymusWebApiAuthenticator implements Authenticator {

        /**
         * Callback through which each newly fetched token is pushed back to the owner; the
         * repository uses it to update currentAccessToken.
         */
        public interface Event {
            void onNewToken(String token);
        }

        private final String TAG = SpotifyAnonymusWebApiAuthenticator.class.getSimpleName();

        /**
         * Last token this authenticator fetched, without prefix; it is null until the first
         * refresh, so the first rejected request after startup always triggers a fetch, even when
         * the repository loaded a stored token.
         */
        private String refreshedAccessToken;
        private SpotifyAuthRepository spotifyAuthRepository;
        private SharedPreferences sharedPreferencesMyData;

        /**
         * Carries the token of a running refresh to waiting threads; as a BehaviorSubject it
         * replays its latest value, and an empty string is pushed when a refresh starts so that
         * late waiters skip the previous token.
         */
        private BehaviorSubject<String> tokenQueue = BehaviorSubject.create();
        /**
         * Set when a fetch starts; it is cleared on failure and by authenticate before a
         * second-try refresh, but left set after a successful fetch.
         */
        private AtomicBoolean isRefreshing = new AtomicBoolean(false);
        private Event event;

        public SpotifyAnonymusWebApiAuthenticator(SpotifyAuthRepository spotifyAuthRepository, SharedPreferences sharedPreferencesMyData, Event event) {
            this.spotifyAuthRepository = spotifyAuthRepository;
            this.sharedPreferencesMyData = sharedPreferencesMyData;
            this.event = event;
        }

        /**
         * This method is called by OkHttp3 when a call fails due to an invalid access token.
         * If no token was refreshed yet, a new one is fetched. Otherwise the refreshed token is
         * compared with the token used in the failed call: if they match, the token is refreshed
         * again, and if the new token is still the failed one, no retry is made.
         * If they differ, the token was already renewed and the call is retried with it.
         * @param route needed for the call.
         * @param response the previous response that failed and which we use to get the request.
         * @return a Request with the refreshed access token, or null if the token cannot be used.
         */
        @Override
        public synchronized Request authenticate(Route route, Response response) {

            // synchronized serializes calls on this instance, so concurrent rejections enter one
            // at a time; once a refresh has stored a token, later ones take the comparison branch
            // instead of fetching again.
            if(refreshedAccessToken == null) {
                // Refresh through a synchronous call
                refreshedAccessToken = refreshAccessToken();
            } else {
                // Check if really the access token is the issue
                String responseAccessToken = "Bearer " + refreshedAccessToken;
                // Header value of the rejected request, for example Bearer abc; it is compared
                // with the Bearer form of the last fetched token to tell a stale token from one
                // already replaced.
                String failedAccessToken = response.request().headers().get("Authorization");

                // Equal values mean the request was rejected while carrying the newest token, so a
                // new fetch is needed.
                if (responseAccessToken.equals(failedAccessToken)) {
                    Log.d(TAG, "Token has probably expired while user was in app.");
                    // Refresh through a synchronous call
                    isRefreshing.set(false);
                    // The flag stays set after the previous successful fetch and was cleared just
                    // above; otherwise refreshAccessToken would take the waiting branch, where the
                    // queue replays the same old token.
                    String refreshedTokenSecondTry = refreshAccessToken();
                    String refreshedAccessTokenSecondTry = "Bearer " + refreshedTokenSecondTry;
                    // Getting the same token back means a retry would fail the same way; returning
                    // null tells OkHttp to stop retrying and hand back the 401 response.
                    if (refreshedAccessTokenSecondTry.equals(failedAccessToken)) {
                        Log.e(TAG, "Cannot use the token. The device might be not active");
                        return null;
                    } else {
                        refreshedAccessToken = refreshedTokenSecondTry;
                    }

                } else {
                    // The retry uses the newer token without fetching, for example a failed Bearer
                    // abc with a stored xyz is retried as Bearer xyz.
                    Log.d(TAG, "Token was probably renewed recently. Finish call.");
                }
            }

            // Copies the rejected request with only the Authorization header replaced; header()
            // overwrites the existing value rather than adding a second one.
            return response.request().newBuilder()
                    .header("Authorization", "Bearer " + refreshedAccessToken)
                    .build();
        }

        /**
         * Fetches a new anonymous Spotify WebAPI access token, stores it and hands it to the
         * waiting requests. If a refresh is already running, this call waits for its token.
         * @return the new access token, or null if fetching it failed.
         */
        private String refreshAccessToken() {
            // If the boolean returned false, no Refresh Access Token request is running
            if (isRefreshing.getAndSet(true)) {
                // Only reached while isRefreshing is set: this thread waits for the token of the
                // fetch in progress instead of starting a second one, and blockingFirst returns
                // the first non-empty value, at once if one was already replayed.
                Log.d(TAG, "Add Refresh-Access-Token-Request to Queue.");

                // Block until the running refresh delivers a new token
                return tokenQueue.subscribeOn(Schedulers.io())
                        .filter(value -> !value.isEmpty())
                        .doOnError(Throwable::printStackTrace)
                        .take(1).doOnComplete(() -> Log.d(TAG, "Successfully delivered a new Access-Token."))
                        .blockingFirst();
            } else {
                // Clears the replayed value before fetching, so waiters that subscribe during this
                // fetch ignore the previous token and block until the new one arrives.
                tokenQueue.onNext("");

                try {
                    Log.d(TAG, "Authorize to use Spotify WebAPI...");
                    // Blocking fetch of a fresh anonymous token; it may throw
                    // InterruptedException, ExecutionException or TimeoutException, each handled
                    // below by clearing the flag and returning null.
                    TokenResponse response = spotifyAuthRepository.fetchAnonymusWebApiTokenSync();

                    if (response == null) {
                        Log.e(TAG, "Spotify WebAPI Anonymus Token Response is null.");
                        // The flag is cleared, so a later call fetches a token again.
                        isRefreshing.set(false);
                        return null;
                    }

                    // The fetch time is stamped before saving so that it is kept in the persisted
                    // JSON together with the token.
                    response.setFetchedTimestamp(System.currentTimeMillis());

                    // commit() writes synchronously, so the token is on disk before any retried
                    // request proceeds; the repository constructor reads it back under this key.
                    sharedPreferencesMyData.edit().putString("SpotifyWebApiAnonymusTokens", JacksonFactory.fromObject(response)).commit();

                    String newAccessToken = response.getAccess_token();
                    Log.d(TAG, "Spotify WebAPI Token refreshed.");
                    // The repository field is updated first, so calls built after this point use
                    // the new token; then waiting threads are released with the same token, and
                    // the caller gets it as the return value.
                    event.onNewToken(newAccessToken);
                    tokenQueue.onNext(newAccessToken);
                    return newAccessToken;
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    e.printStackTrace();
                    // Clearing the flag lets the next rejected request start a new fetch; threads
                    // already waiting on the queue stay blocked until some fetch emits a non-empty
                    // token.
                    isRefreshing.set(false);
                    return null;
                }
            }
        }
    }
}
