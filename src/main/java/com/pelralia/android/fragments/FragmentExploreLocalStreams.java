/*
 * Shows nearby live streams as a horizontally swiped, snapping pager and keeps it in step with the
 * activity's current foreign feed item. The view model supplies the feed, and each batch is handed
 * to an Epoxy controller, while the main activity's view model supplies the current item.
 * Selecting a page starts listening to that item and may ask the view model for more data. When
 * the current item turns null after the screen was initialised, the fragment marks itself
 * suspended and navigates back, either at once or on its next resume or unhide.
 */
package com.pelralia.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.epoxy.DiffResult;
import com.airbnb.epoxy.EpoxyRecyclerView;
import com.airbnb.epoxy.OnModelBuildFinishedListener;
import com.pelralia.android.R;
import com.pelralia.android.customviews.util.HorizontalCubeLayoutManager;
import com.pelralia.android.customviews.util.pagerSnapHelper.RVPageScrollState;
import com.pelralia.android.customviews.util.pagerSnapHelper.RVPagerSnapHelperListenable;
import com.pelralia.android.customviews.util.pagerSnapHelper.RVPagerStateListener;
import com.pelralia.android.customviews.util.pagerSnapHelper.VisiblePageState;
import com.pelralia.android.dialogfragments.DialogFragmentNoChoice;
import com.pelralia.android.dialogfragments.base.BaseDialogFragment;
import com.pelralia.android.epoxy.controller.EpoxyControllerExploreLocalStreams;
import com.pelralia.android.fragments.base.BaseAsyncFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.NavDirectionsDialog;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentExploreLocalStreams;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class FragmentExploreLocalStreams extends BaseAsyncFragment<ViewModelFragmentExploreLocalStreams, ViewModelActivityMain> implements EpoxyControllerExploreLocalStreams.ClickListener {

    // UI
    private EpoxyRecyclerView epoxyExploreLocalStreams;
    private EpoxyControllerExploreLocalStreams epoxyControllerExploreLocalStreams;
    private HorizontalCubeLayoutManager horizontalCubeLayoutManager;
    private AppCompatTextView spotifyFreeWarning;

    // BG thread
    private HandlerThread handlerThreadExploreLocalStreams;

    // Subscriptions
    private Disposable disposableCurrentForeignFeedItem;
    private Disposable disposableFeed;
    private Disposable disposableSpotifyPremiumState;


    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_explore;
    }

    @Override
    protected void onContainerViewCreated(View v) {
        super.onContainerViewCreated(v);

        // Fills the header with the category passed in the arguments; onFinalViewCreated hides the
        // header again afterwards.
        header.setText(getArguments().getString("CATEGORY"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a repeat start the feed is initialised here at once; on the first start it waits for
        // the onboarding callback in onFinalViewCreated.
        if (!viewModel.firstStart) {
            viewModel.initExploreLocalStreamsFeed(getArguments(), parentViewModel.getCurrentForeignFeedItem());
        }
    }

    @Override
    protected void onFinalViewCreated(View v) {
        spotifyFreeWarning = v.findViewById(R.id.spotifyFreeWarning);
        epoxyExploreLocalStreams = v.findViewById(R.id.epoxySwipeView);
        // Replaces only the top margin with the activity's marginTop and keeps the other three
        // margins.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)epoxyExploreLocalStreams.getLayoutParams();
        lp.setMargins(lp.leftMargin, parentActivity.marginTop, lp.rightMargin, lp.bottomMargin);

        back.setVisibility(View.GONE);
        header.setVisibility(View.GONE);

        // The controller must exist before observeFeed, because each feed emission calls setData
        // on it.
        initEpoxyFeed();

        observeFeed();
        observeCurrentForeignFeedItem();
        observeSpotifyPremiumState();

        if (viewModel.firstStart) {
            // Feed initialisation runs only from the onboarding callback, so on a first start no
            // feed is requested until the onboarding has called back.
            parentActivity.getOnBoardingHelper().showOnBoarding_ExploreLocalStreams(parentActivity, parentActivity.marginTop, v0 -> {
                viewModel.initExploreLocalStreamsFeed(getArguments(), parentViewModel.getCurrentForeignFeedItem());
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-subscribes only streams whose disposable is already set, i.e. ones first subscribed
        // in onFinalViewCreated and disposed in onStop.
        if (null != disposableCurrentForeignFeedItem) {
            observeCurrentForeignFeedItem();
        }
        if (null != disposableFeed) {
            observeFeed();
        }
        if (null != disposableSpotifyPremiumState) {
            observeSpotifyPremiumState();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Subscriptions are disposed while stopped, and onStart restores them by subscribing
        // again.
        if (null != disposableCurrentForeignFeedItem) {
            disposableCurrentForeignFeedItem.dispose();
        }
        if (null != disposableFeed) {
            disposableFeed.dispose();
        }
        if (null != disposableSpotifyPremiumState) {
            disposableSpotifyPremiumState.dispose();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // Catches a suspension that observeCurrentForeignFeedItem recorded while the fragment
            // was hidden, so it could not navigate back at that time.
            if (viewModel.suspendedInBackground) {
                parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.GO_BACK, null, null));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Same check as onHiddenChanged, for a suspension recorded while the fragment was paused
        // or its state was saved.
        if (viewModel.suspendedInBackground) {
            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.GO_BACK, null, null));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopHandlerThreadExploreLocalStreams();

        if (null != disposableFeed) {
            disposableFeed.dispose();
        }
    }

    @Override
    public boolean showBottomBar() {
        return false;
    }

    @Override
    protected Class<ViewModelFragmentExploreLocalStreams> getViewModel() {
        return ViewModelFragmentExploreLocalStreams.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    /**
     * CALLBACKS
     */
    @Override
    public void onClickProfile(String username) {
        Bundle args = new Bundle();
        args.putString("USERNAME", username);
        parentActivity.navigateToScreen(new NavDirections.NavState<>(
                NavDirections.FOREIGN_PROFILE,
                args, null
        ));
    }

    @Override
    public void onClickGoToStream() {
        Bundle args = new Bundle();
        // Passes the transition type to the stream screen as a plain int argument.
        args.putInt("TRANSITION_TYPE", 1);
        parentActivity.navigateToScreen(new NavDirections.NavState<>(
                NavDirections.CURRENT_FOREIGN_STREAM,
                args, null
        ));
    }

    @Override
    public void onClickBack() {
        parentActivity.onBackPressed();
    }


    /**
     * OBSERVERS & INITS
     */
    private void observeCurrentForeignFeedItem() {
        // Emissions are moved to the main thread because the handler navigates and reads view
        // state.
        disposableCurrentForeignFeedItem = parentViewModel.observeCurrentForeignFeedItem()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        feedItem -> {
                            // The latest value is stored even when it is null.
                            viewModel.lastKnownFeedItem = feedItem.getVal();

                            if (feedItem.getVal() == null) {
                                // A null before any non-null item is ignored, so the screen is not
                                // closed before it has shown something.
                                if (viewModel.initialized) {
                                    viewModel.suspendedInBackground = true;
                                    if (isVisible()) {
                                        // Navigation is skipped once state is saved; the suspended
                                        // flag lets onResume or onHiddenChanged finish the back
                                        // navigation later.
                                        if (!isStateSaved()) {
                                            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.GO_BACK, null, null));
                                        }
                                    }
                                }
                            } else {
                                // The first non-null item arms the null check above.
                                viewModel.initialized = true;

                                isVisible();
                            }
                        }
                );
    }

    private void observeFeed() {
        disposableFeed = viewModel.observeFeed().subscribe(
                feedItems -> {
                    // An empty list opens a no-choice dialog instead of showing an empty pager.
                    if (feedItems.isEmpty()) {
                        Bundle argsNoChoice = new Bundle();
                        argsNoChoice.putSerializable("dfp", DialogFragmentNoChoice.Role.NO_NEARBY_STREAMS_AVAILABLE);
                        parentActivity.navigateToDialog(
                                new NavDirectionsDialog.NavState<>(
                                        NavDirectionsDialog.OPEN_DIALOG_NOCHOICE, argsNoChoice, (BaseDialogFragment.BaseDialogFragmentCallback<Object>) (success, data) -> {
                                            // On success the dialog is cancelled first, then the
                                            // screen navigates back; a callback without success
                                            // leaves both in place.
                                            if (success) {
                                                parentActivity.navigateToDialog(
                                                        new NavDirectionsDialog.NavState<>(
                                                                NavDirectionsDialog.CANCEL_DIALOG, null, null
                                                        )
                                                );
                                                parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.GO_BACK, null, null));
                                            }
                                        }
                                )
                        );
                    } else {
                        // Non-empty lists replace the controller's data, which triggers a model
                        // rebuild.
                        epoxyControllerExploreLocalStreams.setData(feedItems);
                    }
                }
        );
    }

    private void observeSpotifyPremiumState() {
        // The warning is hidden when the flag is true and shown when it is false.
        disposableSpotifyPremiumState = viewModel.observeSpotifyPremiumState().observeOn(AndroidSchedulers.mainThread()).subscribe(
                premium -> {
                    if (premium) {
                        spotifyFreeWarning.setVisibility(View.GONE);
                    } else {
                        spotifyFreeWarning.setVisibility(View.VISIBLE);
                    }
                }
        );
    }

    private void initEpoxyFeed() {
        epoxyExploreLocalStreams
                .setHasFixedSize(true); // this size does not depend on its children views

        // Keeps up to 50 off-screen item views attached before they go to the shared pool, so
        // swiping back and forth reuses them.
        epoxyExploreLocalStreams
                .setItemViewCacheSize(50);

        epoxyExploreLocalStreams
                .setDrawingCacheEnabled(true);

        epoxyExploreLocalStreams
                .setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        epoxyControllerExploreLocalStreams = new EpoxyControllerExploreLocalStreams(this);
        // Epoxy drops models whose ids repeat, so a duplicated feed item gets only one page.
        epoxyControllerExploreLocalStreams.setFilterDuplicates(true);
        // One-shot listener: it reports loading done after the first model build and then removes
        // itself, so later rebuilds do not call onLoadingActionDone again.
        epoxyControllerExploreLocalStreams.addModelBuildListener(new OnModelBuildFinishedListener() {

            @Override
            public void onModelBuildFinished(DiffResult result) {
                viewModel.onLoadingActionDone();
                epoxyControllerExploreLocalStreams.removeModelBuildListener(this);
            }
        });
        epoxyExploreLocalStreams.setController(epoxyControllerExploreLocalStreams);

        horizontalCubeLayoutManager = new HorizontalCubeLayoutManager(getContext());
        horizontalCubeLayoutManager.setRecycleChildrenOnDetach(true);

        epoxyExploreLocalStreams.setLayoutManager(horizontalCubeLayoutManager);

        // The snap helper pages one item at a time and reports the settled position through
        // onPageSelected.
        RVPagerSnapHelperListenable snapHelper = new RVPagerSnapHelperListenable();
        snapHelper.attachToRecyclerView(epoxyExploreLocalStreams, new RVPagerStateListener() {
            @Override
            public void onPageScroll(List<VisiblePageState> list) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position is resolved through the view model's list, not the controller's
                // models.
                FeedItem item = viewModel.getItemAtPos(position);
                Log.d(TAG, "Page selected: " + item);

                parentActivity.startListenLive(item, false);

                // Compares against the number of attached child views, not the item count; with 3
                // children, selecting position 3 gives 0 < 1 and requests more data seeded with
                // the selected item.
                if (horizontalCubeLayoutManager.getChildCount() - position < 1) {
                    viewModel.loadMoreData(item);
                }
            }

            @Override
            public void onScrollStateChanged(RVPageScrollState rvPageScrollState) {

            }
        });
    }

    private Handler startHandlerThreadExploreLocalStreams() {
        // The current time in the name gives each started thread a distinct name.
        handlerThreadExploreLocalStreams = new HandlerThread(TAG + System.currentTimeMillis());
        handlerThreadExploreLocalStreams.start();
        return new Handler(handlerThreadExploreLocalStreams.getLooper());
    }

    private void stopHandlerThreadExploreLocalStreams() {
        // The thread field is set only by startHandlerThreadExploreLocalStreams, so it may still
        // be null here; quitSafely lets messages that are already due run before the looper stops.
        if (null != handlerThreadExploreLocalStreams) {
            handlerThreadExploreLocalStreams.quitSafely();
        }
    }
}
