/*
 * Builds the playlist picker list, showing either the user's own playlists or search results, and
 * asks the listener for the next page when the last row of a full page is bound. Public calls set
 * state and request a rebuild. buildModels reads two flags and the search text to pick one of
 * three layouts: a single search-loading row, own playlists with originals in a trailing section,
 * or search results. While a page request is pending, loadingMorePlaylists stays true and blocks
 * further requests until the next setData.
 */
package com.pelralia.android.epoxy.controller;

import android.util.Log;

import com.airbnb.epoxy.AsyncEpoxyController;
import com.pelralia.android.R;
import com.pelralia.android.epoxy.models.EpoxyModelListBottomLoading_;
import com.pelralia.android.epoxy.models.EpoxyModelLoadingTopSearch_;
import com.pelralia.android.epoxy.models.EpoxyModelPlaylist;
import com.pelralia.android.epoxy.models.EpoxyModelPlaylist_;
import com.pelralia.android.epoxy.models.EpoxyModelSimpleHeader_;
import com.pelralia.android.spotify.model.SpotifyPlaylist;
import com.pelralia.android.util.toolkits.BasicToolkit;

import java.util.ArrayList;
import java.util.List;

public class EpoxyControllerCreateLoop extends AsyncEpoxyController {

    /**
     * True while a further page is awaited. It starts true, so the bottom loading row shows until
     * the first setData. While true, it blocks both load-more methods.
     */
    private boolean loadingMorePlaylists;

    /**
     * Null selects the own-playlists layout in buildModels. Any non-null value, even an empty one,
     * selects the search-results layout.
     */
    private String currentSearchSubstring;
    private List<SpotifyPlaylist> data;
    private EventListener eventListener;

    /**
     * When true, buildModels shows only the loading row with the searched text and ignores data.
     */
    private boolean searchingPlaylists;

    public void setCurrentSearchSubstring(String currentSearchSubstring) {
        this.currentSearchSubstring = currentSearchSubstring;
    }

    public EpoxyControllerCreateLoop(EventListener eventListener) {
        this.eventListener = eventListener;
        data = new ArrayList<>();
        loadingMorePlaylists = true;
    }

    /**
     * New data ends any pending page or search load, so both flags clear here. The queued build is
     * cancelled first so that only this latest state gets built.
     */
    public void setData(List<SpotifyPlaylist> data) {
        this.data = data;
        loadingMorePlaylists = false;
        searchingPlaylists = false;
        cancelPendingModelBuild();
        requestModelBuild();
    }

    /**
     * Shows the search-loading row at once. The results arrive later through setData, which clears
     * searchingPlaylists again.
     */
    public void onSearchNewItem(String searchSubstring) {
        currentSearchSubstring = searchSubstring;
        searchingPlaylists = true;
        cancelPendingModelBuild();
        requestModelBuild();
    }

    /**
     * Called from a row bind. The flag check drops repeat binds of the last row until setData
     * delivers the next page, and the rebuild adds the bottom loading row.
     */
    private void loadMorePlaylists() {
        if (!loadingMorePlaylists) {
            loadingMorePlaylists = true;
            eventListener.onLoadMoreOwnPlaylists();
            cancelPendingModelBuild();
            requestModelBuild();
        }
    }

    /**
     * Shares the flag with loadMorePlaylists, so an outstanding own-playlist request also blocks a
     * search-page request.
     */
    private void loadMoreSearchresults() {
        if (!loadingMorePlaylists) {
            loadingMorePlaylists = true;
            eventListener.onLoadMoreSearchResults();
            cancelPendingModelBuild();
            requestModelBuild();
        }
    }

    /**
     * Any exception while building is logged here and not propagated.
     */
    @Override
    protected void buildModels() {
        try {
            if (searchingPlaylists) {
                add(new EpoxyModelLoadingTopSearch_()
                        .id(-1)
                        .searchedUsername(currentSearchSubstring));
            } else { // bind models
                List<EpoxyModelPlaylist> models = new ArrayList<>();
                List<EpoxyModelPlaylist> modelsSpotifyOriginal = new ArrayList<>();
                List<EpoxyModelPlaylist> modelsSearchquery = new ArrayList<>();

                if (currentSearchSubstring == null) { // = standard result, no search happening

                    for (SpotifyPlaylist playlist : data) {
                        if (playlist.isSpotifyOriginal())
                            modelsSpotifyOriginal.add(new EpoxyModelPlaylist_()
                                    .id(playlist.getId())
                                    .spotifyPlaylist(playlist)
                                    .clickListener(v -> eventListener.onSelectPlaylist(playlist)));
                        else
                            models.add(new EpoxyModelPlaylist_()
                                    .id(playlist.getId())
                                    .spotifyPlaylist(playlist)
                                    .onBind((model, view, position) -> {
                                        // Page trigger: a full page is a size that is a multiple
                                        // of 20, and the bound row must be the last one. With 40
                                        // playlists, binding the last own row requests more. With
                                        // 35, no request is ever made. Spotify originals are
                                        // counted in the page size.
                                        if (data.size() > 1 && data.size() % 20 == 0 && position == models.size() - 1) {
                                            loadMorePlaylists();
                                        }
                                    })
                                    .clickListener(v -> eventListener.onSelectPlaylist(playlist)));
                    }

                    // Own playlists are added first, so their adapter positions run from 0 to
                    // models.size() - 1, which the page trigger above relies on.
                    add(models);

                    // add spotify official playlists to the end of the list in a separate section
                    if (!modelsSpotifyOriginal.isEmpty()) {
                        // Fixed string ids give these rows a stable identity across rebuilds.
                        add(new EpoxyModelSimpleHeader_()
                                .id("featuredPlaylistItems_" + Integer.MAX_VALUE)
                                .textSize(21)
                                .showDivider(false)
                                .headerInput(BasicToolkit.getString(R.string.popular)));
                        add(modelsSpotifyOriginal);
                    }

                    // Shown from a page request until setData. In this layout it sits below the
                    // originals section.
                    if (loadingMorePlaylists)
                        add(new EpoxyModelListBottomLoading_()
                                .id("loadingMoreBottom_" + Integer.MAX_VALUE));

                } else { // search has been entered

                    for (SpotifyPlaylist playlist : data) {
                        modelsSearchquery.add(new EpoxyModelPlaylist_()
                                .id(playlist.getId())
                                .spotifyPlaylist(playlist)
                                .onBind((model, view, position) -> {
                                    // Here the page size is the result count itself. With 40
                                    // results, binding position 39 requests more; with 25 results,
                                    // no request is made. The list is complete before any bind, so
                                    // its size is final.
                                    if (modelsSearchquery.size() > 1 && modelsSearchquery.size() % 20 == 0 && position == modelsSearchquery.size() - 1) {
                                        loadMoreSearchresults();
                                    }
                                })
                                .clickListener(v -> eventListener.onSelectPlaylist(playlist))
                        );
                    }

                    add(modelsSearchquery);

                    if (loadingMorePlaylists)
                        add(new EpoxyModelListBottomLoading_()
                                .id("loadingMoreBottom_" + Integer.MAX_VALUE));

                }
            }
        } catch (Exception e) {
            Log.e("EpoxyControllerCreateLoop", "Failed to build playlist models", e);
        }
    }

    /**
     * Callbacks for row clicks and page requests. A load-more callback fires only after the flag
     * is set, so a reply through setData is what allows the next request.
     */
    public interface EventListener {
        void onSelectPlaylist(SpotifyPlaylist spotifyPlaylist);

        void onLoadMoreOwnPlaylists();

        void onLoadMoreSearchResults();
    }
}
