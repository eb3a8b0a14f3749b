/*
 * Shows an explore feed in an Epoxy list and turns the list's click and paging events into
 * navigation, playback or view-model calls. onCreate subscribes to the view model's feed stream.
 * Each emission replaces the controller's data together with the id of the parent view model's
 * current foreign feed item, or null when there is none. onCreateView inflates the layout once,
 * keeps it, and wires the controller, layout manager and an adapter observer that keep the list
 * pinned to the top. onDestroy releases the subscription, the adapter and that observer.
 */
package com.pelralia.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.epoxy.DiffResult;
import com.airbnb.epoxy.EpoxyRecyclerView;
import com.airbnb.epoxy.OnModelBuildFinishedListener;
import com.pelralia.android.R;
import com.pelralia.android.customviews.util.EasyScrollLayoutManager;
import com.pelralia.android.epoxy.controller.EpoxyControllerExplorePlayd;
import com.pelralia.android.fragments.base.BaseFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.feeditems.ExploreLocalStreamsWidget;
import com.pelralia.android.model.feeditems.FeaturedPlaylistWidget;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelNestedFragmentExplorePlaydFeed;

import io.reactivex.disposables.Disposable;

@Deprecated
public class NestedFragmentExplorePlaydFeed
    extends BaseFragment<ViewModelNestedFragmentExplorePlaydFeed, ViewModelActivityMain>
    implements EpoxyControllerExplorePlayd.EventListener {

    /**
     * Cached root view; later onCreateView calls return it unchanged, so the controller and layout
     * manager are built only once per fragment instance.
     */
    private View view;
    /**
     * Feed subscription; it is created in onCreate and disposed only in onDestroy, so it outlives
     * individual view lifecycles.
     */
    private Disposable disposableFeed;

    private EpoxyRecyclerView epoxyExploreFeed;

    private EpoxyControllerExplorePlayd epoxyControllerExploreFeed;
    /**
     * Keeps the top of the list in view on updates; held in a field so onDestroy can unregister
     * the same instance.
     */
    RecyclerView.AdapterDataObserver feedAdapterDataObserver;

    private EasyScrollLayoutManager epoxyFeedLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the stored view skips initEpoxyFeed, which would otherwise create a second
        // controller and register a second observer.
        if (view != null) return view;
        view = super.onCreateView(inflater, container, savedInstanceState);
        // When the base class gives no view, the fallback result is returned without setting up
        // the list, so the list fields stay null.
        if (view == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        epoxyExploreFeed = view.findViewById(R.id.epoxyExploreFeed);
        initEpoxyFeed();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        observeFeed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "on Destroy");
        if (disposableFeed != null) disposableFeed.dispose();

        // Detaching the adapter lets the RecyclerView release its controller-backed adapter.
        if (epoxyExploreFeed != null) epoxyExploreFeed.setAdapter(null);
        // Both checks are needed because onCreateView may never have run, leaving the controller
        // and observer null.
        if (epoxyControllerExploreFeed != null && feedAdapterDataObserver != null)
            epoxyControllerExploreFeed.getAdapter().unregisterAdapterDataObserver(feedAdapterDataObserver);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The controller restores its own saved state only if the list was already set up;
        // otherwise the bundle is ignored.
        if (epoxyControllerExploreFeed != null) epoxyControllerExploreFeed.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (epoxyControllerExploreFeed != null) epoxyControllerExploreFeed.onSaveInstanceState(outState);
    }

    @Override
    protected Class<ViewModelNestedFragmentExplorePlaydFeed> getViewModel() {
        return ViewModelNestedFragmentExplorePlaydFeed.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_exploreplayd_feed;
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed (true) only when the feed was scrolled down and is now smoothly
        // scrolling up; at the top it returns false.
        return scrollFeedToTop();
    }

    @Override
    public void onClickExploreLocalStreams(ExploreLocalStreamsWidget exploreLocalStreamsWidget) {

        // The same navigation is passed as a callback and is also run directly when the check
        // returns true. The bundle carries the widget's country name under "CATEGORY" and the
        // widget itself under "VAL_KEY".
        if (parentActivity.isSafeLiveListeningEnabled(action -> {
            Bundle bundle = new Bundle();
            bundle.putString("CATEGORY", exploreLocalStreamsWidget.getCountryName());
            bundle.putParcelable("VAL_KEY", exploreLocalStreamsWidget);
            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.EXPLORE_LOCAL_STREAMS, bundle, null));
        })) {
            Bundle bundle = new Bundle();
            bundle.putString("CATEGORY", exploreLocalStreamsWidget.getCountryName());
            bundle.putParcelable("VAL_KEY", exploreLocalStreamsWidget);
            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.EXPLORE_LOCAL_STREAMS, bundle, null));
        }
    }

    @Override
    @Deprecated
    public void onClickSeeAllLocalStreams() {

        // Same pattern as onClickExploreLocalStreams, but the widget is built here from the fixed
        // code "03" and the localized see-all label instead of coming from the list.
        if (parentActivity.isSafeLiveListeningEnabled(action -> {
            ExploreLocalStreamsWidget exploreLocalStreamsWidget = new ExploreLocalStreamsWidget("03", BasicToolkit.getString(R.string.seeAll));
            Bundle bundle = new Bundle();
            bundle.putString("CATEGORY", exploreLocalStreamsWidget.getCountryName());
            bundle.putParcelable("VAL_KEY", exploreLocalStreamsWidget);
            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.EXPLORE_LOCAL_STREAMS, bundle, null));
        })) {
            ExploreLocalStreamsWidget exploreLocalStreamsWidget = new ExploreLocalStreamsWidget("03", BasicToolkit.getString(R.string.seeAll));
            Bundle bundle = new Bundle();
            bundle.putString("CATEGORY", exploreLocalStreamsWidget.getCountryName());
            bundle.putParcelable("VAL_KEY", exploreLocalStreamsWidget);
            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.EXPLORE_LOCAL_STREAMS, bundle, null));
        }
    }

    @Override
    public void onClickFeaturedPlaylist(FeaturedPlaylistWidget playlistWidget) {
        // The playlist id goes under "VAL_KEY", alongside the owner's username and the playlist
        // name, for the FEATURED_PLAYLIST screen.
        Bundle bundle = new Bundle();
        bundle.putString("VAL_KEY", playlistWidget.getId());
        bundle.putString("USERNAME", playlistWidget.getUsername());
        bundle.putString("PLAYLIST_NAME", playlistWidget.getName());
        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.FEATURED_PLAYLIST, bundle, null));
    }

    @Override
    public void onClickPlay(FeedItem feedItem) {
        parentActivity.startListenLive(feedItem, false);
    }

    @Override
    public void onLoadMoreData() {
        // Paging is tied to the parent view model's current foreign feed item, the same item used
        // by initExploreFeed.
        viewModel.loadMoreData(parentViewModel.getCurrentForeignFeedItem());
    }

    /**
     * Marks the item with this id as currently playing in the list. It needs initEpoxyFeed to have
     * run, because it uses the controller directly.
     */
    void startListening(String id) {
        epoxyControllerExploreFeed.updateCurrentlyPlayingId(id);
    }

    void stopListening() {
        epoxyControllerExploreFeed.updateCurrentlyPlayingId(null);
        // Clearing the playing id triggers a model rebuild. If the first visible item is at
        // position 0, a one-shot listener removes itself after that rebuild and scrolls back to 0,
        // so the rebuild cannot leave the list slightly off the top.
        if (epoxyFeedLayoutManager.findFirstVisibleItemPosition() == 0) epoxyControllerExploreFeed.getAdapter().addModelBuildListener(new OnModelBuildFinishedListener() {
            @Override
            public void onModelBuildFinished(DiffResult diffResult) {
                epoxyControllerExploreFeed.getAdapter().removeModelBuildListener(this);
                epoxyExploreFeed.scrollToPosition(0);
            }
        });
    }

    public void initExploreFeed() {
        viewModel.initExploreFeed(parentViewModel.getCurrentForeignFeedItem());
    }

    private void observeFeed() {
        disposableFeed = viewModel.observeFeed().subscribe(feedModels -> {
            epoxyExploreFeed.getRecycledViewPool().clear();
            // Clearing the recycled view pool first means no pooled item views are reused for the
            // new data.
            epoxyControllerExploreFeed.setData(feedModels, parentViewModel.getCurrentForeignFeedItem() == null ? null : parentViewModel.getCurrentForeignFeedItem().getId());
        });
    }

    private void initEpoxyFeed() {

        epoxyExploreFeed.setHasFixedSize(true);
        // Fifty off-screen item views stay attached-ready before they go to the recycled pool,
        // which trades memory for smoother scrolling back and forth.
        epoxyExploreFeed.setItemViewCacheSize(50);
        epoxyExploreFeed.setDrawingCacheEnabled(true);
        epoxyExploreFeed.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        epoxyControllerExploreFeed = new EpoxyControllerExplorePlayd(this);
        // With duplicate filtering on, the controller drops models that repeat an id already in
        // the list, so repeated feed entries render once.
        epoxyControllerExploreFeed.setFilterDuplicates(true);
        epoxyExploreFeed.setController(epoxyControllerExploreFeed);
        epoxyFeedLayoutManager = new EasyScrollLayoutManager(getContext());
        epoxyExploreFeed.setLayoutManager(epoxyFeedLayoutManager);

        feedAdapterDataObserver = new RecyclerView.AdapterDataObserver() {

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                // Runs only when the change starts at position 0 and item 0 is fully visible, that
                // is, when the user is at the very top. For example, if 3 items are inserted at
                // position 0, the RecyclerView would keep the old first item anchored and push the
                // new ones above the viewport. scrollToPosition(0) brings them into view.
                if (positionStart == 0 && epoxyFeedLayoutManager.findFirstCompletelyVisibleItemPosition() == 0)
                    epoxyFeedLayoutManager.scrollToPosition(0);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                if (positionStart == 0 && epoxyFeedLayoutManager.findFirstCompletelyVisibleItemPosition() == 0)
                    epoxyFeedLayoutManager.scrollToPosition(0);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                if (positionStart == 0 && epoxyFeedLayoutManager.findFirstCompletelyVisibleItemPosition() == 0)
                    epoxyFeedLayoutManager.scrollToPosition(0);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                if (positionStart == 0 && epoxyFeedLayoutManager.findFirstCompletelyVisibleItemPosition() == 0)
                    epoxyFeedLayoutManager.scrollToPosition(0);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Moves are passed through without scrolling; only changes, inserts and removals
                // that start at position 0 re-pin the list.
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            }
        };
        epoxyControllerExploreFeed.getAdapter().registerAdapterDataObserver(feedAdapterDataObserver);
    }

    public boolean scrollFeedToTop() {
        // The null check covers calls made before onCreateView has built the layout manager.
        // Position 0 or no visible item means there is nothing to scroll.
        if (epoxyFeedLayoutManager != null && epoxyFeedLayoutManager.findFirstVisibleItemPosition() > 0) {
            // A fresh RecyclerView.State is passed because this smoothScrollToPosition overload
            // requires one, and the scroll target 0 does not depend on the list's current state.
            epoxyFeedLayoutManager.smoothScrollToPosition(epoxyExploreFeed, new RecyclerView.State(), 0);
            return true;
        } else
            return false;
    }
}
