/*
 * Renders user search in three exclusive states: a loading row for the searched text, a cleared
 * state showing either an intro header or the previous searches, and the current results. The
 * setters store their input and then go through the base setLoadingTop, leaving the loading state.
 * Tapping a user row reports its UserOverview. Result lists of at least a full page get an end
 * spacer that requests the next page once.
 */
package com.pelralia.android.epoxy.controller;

import com.airbnb.epoxy.EpoxyModel;
import com.pelralia.android.R;
import com.pelralia.android.epoxy.controller.base.LoadingEpoxyController;
import com.pelralia.android.epoxy.models.EpoxyModelEmptyFeedItem_;
import com.pelralia.android.epoxy.models.EpoxyModelLoadingTopSearch_;
import com.pelralia.android.epoxy.models.EpoxyModelSimpleHeader_;
import com.pelralia.android.epoxy.models.EpoxyModelUserOverview_;
import com.pelralia.android.graphql.queries.GraphQLQueries;
import com.pelralia.android.model.UserOverview;
import com.pelralia.android.util.toolkits.BasicToolkit;

import java.util.ArrayList;
import java.util.List;

public class EpoxyControllerSearch extends LoadingEpoxyController {

    private List<UserOverview> currentSearchResults, lastSearchResults;
    private String currentSearchSubstring;
    private EventListener eventListener;
    /**
     * Starts true, so before any search the controller shows the intro header or the last
     * searches.
     */
    private boolean cleared = true;

    public interface EventListener {
        void onClickProfile(UserOverview userOverview);

        void onLoadMoreData();
    }

    public EpoxyControllerSearch(EventListener eventListener) {
        this.currentSearchResults = new ArrayList<>();
        this.lastSearchResults = new ArrayList<>();
        this.eventListener = eventListener;
    }

    public void setLastSearchResults(List<UserOverview> lastSearchResults) {
        this.lastSearchResults = lastSearchResults;
        setLoadingTop(false);
    }

    public void setCurrentSearchResults(List<UserOverview> currentSearchResults) {
        this.currentSearchResults = currentSearchResults;
        setLoadingTop(false);
    }

    /**
     * Stores the text shown in the loading row and switches to the loading state, which takes
     * precedence over both other states in buildModels.
     */
    public void setLoadingTop(String currentSearchSubstring) {
        this.currentSearchSubstring = currentSearchSubstring;
        setLoadingTop(true);
    }

    /**
     * With triggerChange false only the flag changes, and it takes effect at the next build
     * triggered elsewhere.
     */
    public void setCleared(boolean cleared, boolean triggerChange) {
        this.cleared = cleared;
        if (triggerChange) setLoadingTop(false);
    }

    @Override
    protected void buildModels() {
        // Loading wins over cleared, and cleared wins over current results.
        if (loadingTop) {
            add(new EpoxyModelLoadingTopSearch_()
                    .id(-1L)
                    .searchedUsername(currentSearchSubstring));
        } else if (cleared) {
            //We are cleared / no search entered
            if (lastSearchResults.isEmpty()) {
                // The fixed negative ids keep the loading row and the two headers as distinct
                // items that don't share an id with the username-keyed user rows.
                add(new EpoxyModelSimpleHeader_()
                        .id(-2L)
                        .headerInput(BasicToolkit.getString(R.string.header_searchOnPlayd)));
            } else {
                List<EpoxyModel<?>> models = new ArrayList<>();
                models.add(new EpoxyModelSimpleHeader_()
                        .id(-3L)
                        .headerInput(BasicToolkit.getString(R.string.header_lastSearches)));
                for (UserOverview overview : lastSearchResults) {
                    models.add(new EpoxyModelUserOverview_()
                            .id(overview.getUsername())
                            .userOverview(overview)
                            .clickListenerProfile(view -> eventListener.onClickProfile(overview)));
                }
                add(models);
            }
        } else {
            List<EpoxyModel<?>> models = new ArrayList<>();
            for (UserOverview overview : currentSearchResults) {
                models.add(new EpoxyModelUserOverview_()
                        .id(overview.getUsername())
                        .userOverview(overview)
                        .clickListenerProfile(view -> eventListener.onClickProfile(overview)));
            }
            //Add a small spacer that serves both as pagination end trigger model & bottom spacer
            if (models.size() >= GraphQLQueries.PAGING_DEFAULT_LIMIT) {
                // A result count of at least PAGING_DEFAULT_LIMIT is read as a full page with more
                // possibly available; with limit L, L results attach the trigger and L-1 do not.
                models.add(new EpoxyModelEmptyFeedItem_()
                        .id("end_2147483647")
                        .onVisibilityStateChanged((model, view, visibilityState) -> {
                            // Only visibility state 4 triggers a load, and loadingBottom stops
                            // repeated requests while one is pending.
                            if (visibilityState == 4 && !loadingBottom) {
                                loadingBottom = true;
                                eventListener.onLoadMoreData();
                            }
                        }));
            } else {
                // Fewer than a page means no further page, so the spacer only pads the list
                // bottom.
                models.add(new EpoxyModelEmptyFeedItem_()
                        .id("end_2147483647"));
            }
            add(models);
        }
    }
}
