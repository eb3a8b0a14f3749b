/*
 * Shows a set of loops as a horizontally swiped, snapping pager and starts whichever loop the user
 * settles on. The view model is initialised from the fragment arguments, then emits loop lists
 * that are handed to an Epoxy controller. After the first model build the pager jumps to the view
 * model's initial position and reports loading done. Page selection goes through the view model,
 * and only a non-null loop is started and tracked. Leaving a loop stops the activity's loop
 * service before navigating back.
 */
package com.pelralia.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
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
import com.pelralia.android.epoxy.controller.EpoxyControllerExploreLoops;
import com.pelralia.android.fragments.base.BaseAsyncFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.loops.Loop;
import com.pelralia.android.util.toolkits.TrackingUtil;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentExploreLoops;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class FragmentExploreLoops extends BaseAsyncFragment<ViewModelFragmentExploreLoops, ViewModelActivityMain> implements EpoxyControllerExploreLoops.EventListener {

    // UI
    private EpoxyRecyclerView epoxySwipeView;
    private EpoxyControllerExploreLoops epoxyControllerExploreLoops;
    private HorizontalCubeLayoutManager horizontalCubeLayoutManager;
    private AppCompatTextView spotifyFreeWarning;

    // BG Thread
    private HandlerThread handlerThreadExploreLoops;

    // Subscriptions
    private Disposable disposableSwipeData;
    private Disposable disposableSpotifyPremiumState;


    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_explore;
    }

    @Override
    protected void onContainerViewCreated(View v) {
        super.onContainerViewCreated(v);

        // Header and back button are hidden as soon as the container view exists.
        header.setVisibility(View.GONE);
        back.setVisibility(View.GONE);
    }

    @Override
    protected void onFinalViewCreated(View v) {
        // initUI must run first, since initEpoxyFeed configures the view it looks up.
        initUI(v);
        initEpoxyFeed();

        // The view model is initialised after the controller exists and before the swipe data is
        // observed, so the first emission has a controller to receive it.
        viewModel.init(getArguments());

        observeSwipeData();
        observeSpotifyPremiumState();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-subscribes only streams subscribed earlier in onFinalViewCreated and disposed in
        // onStop.
        if (null != disposableSwipeData) {
            observeSwipeData();
        }
        if (null != disposableSpotifyPremiumState) {
            observeSpotifyPremiumState();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (null != disposableSwipeData) {
            disposableSwipeData.dispose();
        }
        if (null != disposableSpotifyPremiumState) {
            disposableSpotifyPremiumState.dispose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopHandlerThreadExploreLoops();
    }

    @Override
    public boolean showBottomBar() {
        return false;
    }

    @Override
    protected Class<ViewModelFragmentExploreLoops> getViewModel() {
        return ViewModelFragmentExploreLoops.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }


    /**
     * CALLBACKS
     */
    @Override
    public void onClickBack() {
        parentActivity.onBackPressed();
    }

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
    public void onClickLeaveLoop() {
        // The loop service is stopped before leaving, so navigating back does not leave it
        // running.
        parentActivity.stopForegroundServiceLoop();
        parentActivity.onBackPressed();
    }


    /**
     * OBSERVERS & INITS
     */
    private void initUI(View v) {
        spotifyFreeWarning = v.findViewById(R.id.spotifyFreeWarning);
        epoxySwipeView = v.findViewById(R.id.epoxySwipeView);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) epoxySwipeView.getLayoutParams();
        // Overrides only the top margin with the activity's marginTop.
        lp.setMargins(lp.leftMargin, parentActivity.marginTop, lp.rightMargin, lp.bottomMargin);
    }

    private void initEpoxyFeed() {
        epoxySwipeView
                .setHasFixedSize(true); // this size does not depend on its children views

        // Up to 50 off-screen item views stay cached before they are recycled.
        epoxySwipeView
                .setItemViewCacheSize(50);

        epoxySwipeView
                .setDrawingCacheEnabled(true);

        epoxySwipeView
                .setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        epoxyControllerExploreLoops = new EpoxyControllerExploreLoops(this);
        // Models with repeated ids are dropped, so a repeated loop appears once.
        epoxyControllerExploreLoops.setFilterDuplicates(true);
        epoxyControllerExploreLoops.addModelBuildListener(new OnModelBuildFinishedListener() {
            @Override
            public void onModelBuildFinished(DiffResult result) {
                // The listener removes itself first, so the scroll and onLoadingActionDone run
                // only after the first build.
                epoxyControllerExploreLoops.removeModelBuildListener(this);

                int initializedListPosition = viewModel.initializedListPosition;
                // Position 0 is already the start, so a scroll happens only for positive
                // positions; e.g. 4 jumps straight to the fifth page.
                if (initializedListPosition > 0) {
                    epoxySwipeView.scrollToPosition(initializedListPosition);
                }

                viewModel.onLoadingActionDone();
            }
        });
        epoxySwipeView.setController(epoxyControllerExploreLoops);

        horizontalCubeLayoutManager = new HorizontalCubeLayoutManager(getContext());
        horizontalCubeLayoutManager.setRecycleChildrenOnDetach(true);

        epoxySwipeView.setLayoutManager(horizontalCubeLayoutManager);

        RVPagerSnapHelperListenable snapHelper = new RVPagerSnapHelperListenable();
        snapHelper.attachToRecyclerView(epoxySwipeView, new RVPagerStateListener() {
            @Override
            public void onPageScroll(List<VisiblePageState> list) {

            }

            @Override
            public void onPageSelected(int position) {
                // The view model maps the position to a loop and may return null, in which case
                // nothing is started or tracked.
                Loop loop = viewModel.onLoopSelected(position);

                if (loop != null) {
                    parentActivity.startLoop(loop, false);
                    TrackingUtil.c_nextLoopSwiped();
                }
            }

            @Override
            public void onScrollStateChanged(RVPageScrollState rvPageScrollState) {

            }
        });
    }

    private void observeSwipeData() {
        // Each emission replaces the controller's data and rebuilds the models.
        disposableSwipeData = viewModel.observeSwipeData().subscribe(
                loops -> {
                    epoxyControllerExploreLoops.setData(loops);
                }
        );
    }

    private void observeSpotifyPremiumState() {
        // Emissions are moved to the main thread; true hides the warning and false shows it.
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

    private Handler startHandlerThreadExploreLoops() {
        // The timestamp suffix makes each thread name distinct.
        handlerThreadExploreLoops = new HandlerThread(TAG + System.currentTimeMillis());
        handlerThreadExploreLoops.start();
        return new Handler(handlerThreadExploreLoops.getLooper());
    }

    private void stopHandlerThreadExploreLoops() {
        // The thread exists only if the start method ran; quitSafely lets messages already due
        // finish before the looper ends.
        if (null != handlerThreadExploreLoops) {
            handlerThreadExploreLoops.quitSafely();
        }
    }

}
