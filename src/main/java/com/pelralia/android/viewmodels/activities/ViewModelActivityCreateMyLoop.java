/*
 * Feeds the playlist screen a single observable list (playlistData) that is either the browse list
 * or search results. Browsing pages through the user's own playlists with an offset. Once those
 * run out, it appends ten featured playlists. A debounced search stream replaces the list with
 * paged search results. init must run first, because it loads the stored user id that every browse
 * request uses. Browse paging state (storedPlaylistData, currentItemCount, totalItemCount) is kept
 * separate from search paging state (currentSearchInput and its counters), and entering browse
 * mode clears currentSearchInput.
 */
package com.pelralia.android.viewmodels.activities;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelralia.android.application.Playd;
import com.pelralia.android.managers.LoopManager;
import com.pelralia.android.model.User;
import com.pelralia.android.repositories.LoopRepository;
import com.pelralia.android.spotify.model.SpotifyPlaylist;
import com.pelralia.android.spotify.model.SpotifyPlaylistPagingResponse;
import com.pelralia.android.spotify.model.SpotifyUser;
import com.pelralia.android.spotify.repositories.SpotifyAnonymusWebApiRepository;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.viewmodels.base.BaseViewModel;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class ViewModelActivityCreateMyLoop extends BaseViewModel {

    /**
     * Page size sent with both browse and search requests; offsets advance by the items actually
     * received, not by this value.
     */
    public static final int LIMIT = 20;

    private ExecutorService executorService;

    @NonNull
    public BehaviorSubject<List<SpotifyPlaylist>> playlistData;
    @NonNull
    private CopyOnWriteArrayList<SpotifyPlaylist> storedPlaylistData;
    /**
     * Starts at -1 so that, before the first response, it cannot equal currentItemCount (0) and
     * end paging early.
     */
    private int totalItemCount = -1;

    @NonNull
    private SpotifyAnonymusWebApiRepository spotifyAnonymusWebApiRepository;
    @NonNull
    private LoopRepository loopRepository;
    @NonNull
    private SharedPreferences sharedPreferencesMyData;
    @NonNull
    private SharedPreferences sharedPreferencesMyUser;

    /**
     * Offset of the next browse page: the number of own-playlist items received so far.
     */
    private int currentItemCount;

    private String spotifyUserId;

    private PublishSubject<String> searchInput;
    /**
     * Null means browse mode; otherwise it is the active query, which decides whether a search
     * appends a page or starts over.
     */
    private String currentSearchInput;
    private int currentSearchItemCount;
    private int totalSearchItemCount = -1;

    public ViewModelActivityCreateMyLoop(@NonNull Application application) {
        super(application);

        spotifyAnonymusWebApiRepository = Playd.graph().getSpotifyAnonymusWebApiRepository(application.getApplicationContext());
        loopRepository = Playd.graph().getLoopRepository(application.getApplicationContext());
        sharedPreferencesMyData = Playd.graph().getSharedPreferencesMyData(application.getApplicationContext());
        sharedPreferencesMyUser = Playd.graph().getSharedPreferencesMyUser(application.getApplicationContext());

        executorService = Playd.graph().getExecutorService();

        storedPlaylistData = new CopyOnWriteArrayList<>();
        playlistData = BehaviorSubject.create();
        searchInput = PublishSubject.create();
        // Subscribes before any doSearch call; a PublishSubject drops values emitted while it has
        // no subscriber.
        handleSearchInputs();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Completing searchInput also ends the debounced subscription made in handleSearchInputs.
        playlistData.onComplete();
        searchInput.onComplete();
    }

    /**
     * Runs on the shared executor. With no bundle, the first page is shown. With a bundle lacking
     * SPOTIFY_PLAYLIST, the first page is only stored, not shown. With a playlist id, that one
     * playlist is shown instead.
     */
    public void init(Bundle bundle) {
        executorService.execute(() -> {
            SpotifyUser spotifyUser = JacksonFactory.fromString(SpotifyUser.class, sharedPreferencesMyData.getString("MySpotifyUser", null));

            // requireNonNull throws inside the task if no user is stored. A user without an id
            // loads nothing and leaves spotifyUserId unset.
            if (Objects.requireNonNull(spotifyUser).getId() == null) {
                return;
            }

            spotifyUserId = spotifyUser.getId();

            if (bundle == null) {
                fetchNextPlaylistPage(false, true);
            } else {
                String playlistIdUri = bundle.getString("SPOTIFY_PLAYLIST", null);

                if (playlistIdUri == null) {
                    fetchNextPlaylistPage(false,false);
                } else {
                    Log.d(CLASS_ID, "Display single Playlist with id " + playlistIdUri);
                    fetchSinglePlaylist(playlistIdUri);
                }
            }
        });
    }

    /**
     * Only the last query after 500 ms without new input reaches searchForPlaylist; typing "a",
     * "ab", "abc" quickly yields one search for "abc". The "" sent by fetchNextPlaylistPage also
     * passes through and is ignored there.
     */
    private void handleSearchInputs() {
        searchInput
                .subscribeOn(Schedulers.computation())
                .debounce(500L, TimeUnit.MILLISECONDS)
                .subscribe(this::searchForPlaylist);
    }

    /**
     * Emits a one-element list, then loads the first browse page without displaying it, so
     * navigation data exists. This happens only if nothing has been stored yet.
     */
    private void fetchSinglePlaylist(String playlistIdUri) {
        spotifyAnonymusWebApiRepository.getPlaylistOverview(playlistIdUri)
                .subscribeOn(Schedulers.io())
                .take(1)
                .subscribe(new Consumer<SpotifyPlaylist>() {
                    @Override
                    public void accept(SpotifyPlaylist spotifyPlaylist) {
                        List<SpotifyPlaylist> displayPlaylist = new ArrayList<>();
                        displayPlaylist.add(spotifyPlaylist);
                        playlistData.onNext(displayPlaylist);

                        // Fetch all necessary browsing data for navigation
                        if (storedPlaylistData.isEmpty()) {
                            fetchNextPlaylistPage(false,false);
                        }
                    }
                });
    }

    /**
     * Every call first leaves search mode, even when the flags mean nothing new is fetched.
     */
    public void fetchNextPlaylistPage(boolean onlyUpdateStoredList, boolean displayDataToUser) {
        currentSearchInput = null;
        searchInput.onNext("");

        // Example: total 45 after pages of 20, 20 and 5 gives 45 == 45, so the stored list is
        // re-shown and no request is made.
        if (currentItemCount == totalItemCount) {
            Log.d(CLASS_ID, "Last Page of my playlists may reached.");
            if (displayDataToUser) {
                playlistData.onNext(storedPlaylistData);
            }
            return;
        }

        // Show the stored data without fetching a new page
        if (onlyUpdateStoredList) {
            if (displayDataToUser) {
                playlistData.onNext(storedPlaylistData);
            }
            return;
        }

        // Use my personal Playlists first
        spotifyAnonymusWebApiRepository.getPlaylistsOfUser(spotifyUserId, LIMIT, currentItemCount)
                .subscribeOn(Schedulers.io())
                .take(1)
                .subscribe(new Consumer<SpotifyPlaylistPagingResponse>() {
                    @Override
                    public void accept(SpotifyPlaylistPagingResponse spotifyPlaylistPagingResponse) {
                        // Advances the offset by the real page size and refreshes the total from
                        // each response.
                        currentItemCount = currentItemCount + spotifyPlaylistPagingResponse.getItems().size();
                        totalItemCount = spotifyPlaylistPagingResponse.getTotal();

                        // The emitted list is a fresh copy of the stored items plus this page, so
                        // earlier emitted lists are not mutated afterwards.
                        List<SpotifyPlaylist> displayPlaylist = new ArrayList<>(storedPlaylistData);
                        if (displayPlaylist == null) {
                            displayPlaylist = new ArrayList<>();
                        }
                        displayPlaylist.addAll(spotifyPlaylistPagingResponse.getItems());
                        storedPlaylistData.addAll(spotifyPlaylistPagingResponse.getItems());

                        // Try next page of my personal Playlists
                        if (currentItemCount < totalItemCount && !spotifyPlaylistPagingResponse.getItems().isEmpty()) {
                            if (displayDataToUser) {
                                playlistData.onNext(displayPlaylist);
                            }
                        }
                        // Use Editorials
                        else {
                            fetchFeaturedPlaylists(displayPlaylist,displayDataToUser);
                        }
                    }
                }, throwable -> Log.e(CLASS_ID, "Could not load playlists of user.", throwable));
    }

    /**
     * Appends the featured playlists to both the caller's display copy and the stored list before
     * emitting the display copy.
     */
    private void fetchFeaturedPlaylists(List<SpotifyPlaylist> finalSpotifyPlaylists, boolean displayDataToUser) {
        spotifyAnonymusWebApiRepository.getFeaturedPlaylistsByCurrentCountry(10)
                .take(1)
                .subscribe(new Consumer<List<SpotifyPlaylist>>() {
                    @Override
                    public void accept(List<SpotifyPlaylist> editorialPlaylist) {
                        finalSpotifyPlaylists.addAll(editorialPlaylist);
                        storedPlaylistData.addAll(editorialPlaylist);
                        if (displayDataToUser) {
                            playlistData.onNext(finalSpotifyPlaylists);
                        }
                    }
                });
    }

    /**
     * Only acts in search mode; repeating the active query makes searchForPlaylist append the next
     * page.
     */
    public void loadNextSearchPage() {
        String nextPageSearchInput = currentSearchInput;

        if (nextPageSearchInput != null) {
            searchForPlaylist(nextPageSearchInput);
        }
    }

    public void doSearch(@Nullable String query) {
        searchInput.onNext(query);
    }

    /**
     * Example: query "rock" with total 30. The first call uses offset 0 and gets 20. The next call
     * with the same query uses offset 20, gets 10 and appends them to the shown list. A third call
     * finds 30 == 30 and returns.
     */
    public void searchForPlaylist(@NonNull String query) {
        if (query.isEmpty()) {
            return;
        }

        List<SpotifyPlaylist> concatedResults = new ArrayList<>();

        if (query.equals(currentSearchInput)) {
            if (currentSearchItemCount == totalSearchItemCount) {
                Log.d(CLASS_ID, "Last Page for searchString " + query + " reached.");
                return;
            }
            // Appends to whatever list is currently shown, which holds the earlier pages of this
            // query.
            List<SpotifyPlaylist> previousResults = playlistData.getValue();
            if (previousResults != null) {
                concatedResults.addAll(previousResults);
            }
        } else {
            Log.d(CLASS_ID, "New searchString " + query + "; Start with page zero.");
            // A new query resets the offset to 0 and the total to -1, and its results replace the
            // shown list rather than extend it.
            currentSearchInput = query;
            currentSearchItemCount = 0;
            totalSearchItemCount = -1;
        }

        spotifyAnonymusWebApiRepository.searchPlaylist(query, LIMIT, currentSearchItemCount)
                .subscribeOn(Schedulers.io())
                .take(1)
                .subscribe(new Consumer<SpotifyPlaylistPagingResponse>() {
                    @Override
                    public void accept(SpotifyPlaylistPagingResponse spotifyPlaylistPagingResponse) {
                        // If browse mode was entered while the request was in flight, the result
                        // is dropped so it cannot overwrite the browse list.
                        if (currentSearchInput == null) {
                            return;
                        }

                        currentSearchItemCount = currentSearchItemCount + spotifyPlaylistPagingResponse.getItems().size();
                        totalSearchItemCount = spotifyPlaylistPagingResponse.getTotal();

                        concatedResults.addAll(spotifyPlaylistPagingResponse.getItems());
                        playlistData.onNext(concatedResults);
                    }
                }, throwable -> Log.e(CLASS_ID, "Could not search playlists for " + query, throwable));
    }

    public boolean isMyLoopActive() {
        return LoopManager.isMyLoopActive(sharedPreferencesMyUser);
    }

    /**
     * After the loop is created, it records the playlist id and start timestamp in the stored user
     * JSON. The callback receives commit's boolean result. requireNonNull throws if no user is
     * stored.
     */
    public void onPlaylistSelected(SpotifyPlaylist spotifyPlaylist, @NonNull SimpleCallback<Boolean> callback) {
        loopRepository.createLoop(spotifyPlaylist.getId(), playlistUri -> {
            User user = JacksonFactory.fromString(User.class, sharedPreferencesMyUser.getString("MyUsername", null));
            Objects.requireNonNull(user).setPlaydListId(spotifyPlaylist.getId());
            user.setPlaydListStartedTimestamp(Playd.graph().getDateTimeManager()
                    .parseUnixTimestampToTimestampString(Playd.now()));
            callback.onResult(sharedPreferencesMyUser.edit()
                    .putString("MyUsername", JacksonFactory.fromObject(user)).commit());
        });
    }
}
