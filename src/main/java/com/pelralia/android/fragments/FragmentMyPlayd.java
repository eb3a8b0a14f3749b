/*
 * Shows a scrollable home feed and a toolbar card that reports what the user is currently
 * listening to, and routes taps on both to other screens through the parent activity. Feed models
 * come from the fragment's view model as an Rx stream and are pushed into an Epoxy controller with
 * setData. Toolbar state, badge flags and the user's own profile come from the activity's view
 * model. onViewCreated must build the controller and layout manager before the feed subscription
 * starts, because every emission calls into them. The toolbar subscription is opened in onStart
 * and disposed in onStop, while the feed, badge and user subscriptions are released in onDestroy.
 */
package com.pelralia.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.PrecomputedTextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.epoxy.controller.EpoxyControllerMyPlaydFeed;
import com.pelralia.android.fragments.base.BaseFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.feeditems.ExploreLocalStreamsWidget;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.model.loops.Loop;
import com.pelralia.android.model.subscriptions.StompTopic;
import com.pelralia.android.services.foreground.ForegroundServiceListenLive;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.landinganimator.FeedLandingAnimator;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.util.toolkits.TrackingUtil;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentMyPlayd;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

/**
 * Acts as the click listener for the toolbar views, as the event listener the Epoxy controller
 * calls for feed taps and paging, and as the pull-to-refresh listener.
 */
public class FragmentMyPlayd extends BaseFragment<ViewModelFragmentMyPlayd, ViewModelActivityMain> implements View.OnClickListener, EpoxyControllerMyPlaydFeed.EventListener, com.baoyz.widget.PullRefreshLayout.OnRefreshListener {

    private View toolbar;
    private ViewGroup trackCard;
    private AppCompatTextView trackCardUsername;
    private AppCompatTextView trackCardLiveStatus;
    private ConstraintLayout root;
    private AppCompatTextView trackCardGoToStream;
    private TextView liveIndicator;
    private com.facebook.drawee.view.SimpleDraweeView trackCardNotificationCenter;
    private AppCompatTextView badgeNotificationCenter;
    private com.facebook.drawee.view.SimpleDraweeView trackCardForeignProfileImage;
    private com.facebook.drawee.view.SimpleDraweeView trackCardStreamCover;
    private com.airbnb.epoxy.EpoxyRecyclerView epoxyFeed;
    private androidx.appcompat.widget.AppCompatImageView trackCardFamousIndicator;

    //Rx
    private io.reactivex.disposables.Disposable disposableCurrentForeignFeedItem;
    /**
     * Replaced on every onStart; the old one is disposed first in observeBadgeNotificationCenter,
     * and the last one is disposed in onDestroy.
     */
    private io.reactivex.disposables.Disposable disposableBadgeNotificationCenter;
    /**
     * Opened once in onViewCreated and disposed only in onDestroy, so feed updates still reach the
     * controller while the fragment is stopped.
     */
    private io.reactivex.disposables.Disposable disposableFeed;
    private io.reactivex.disposables.Disposable disposableMyUser;

    //Epoxy feed
    private EpoxyControllerMyPlaydFeed epoxyFeedController;
    /**
     * Stays null until initEpoxyFeed runs; scrollFeedToTop checks for this before using it.
     */
    private com.pelralia.android.customviews.util.EasyScrollLayoutManager epoxyFeedLayoutManager;
    private android.os.Handler mainHandler;
    private com.baoyz.widget.PullRefreshLayout pullToRefreshLayout;
    private com.airbnb.epoxy.EpoxyVisibilityTracker epoxyVisibilityTracker;
    /**
     * Kept as a field only so onDestroy can unregister the same instance from the adapter.
     */
    private RecyclerView.AdapterDataObserver feedAdapterDataObserver;
    /**
     * Kept as a field only so onDestroy can remove the same instance from the RecyclerView.
     */
    private RecyclerView.OnScrollListener feedOnScrollListener;



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainHandler = new Handler(Looper.getMainLooper());
        root = view.findViewById(R.id.root);
        toolbar = view.findViewById(R.id.toolbar);
        // The track card and the other card views are looked up inside the toolbar view rather
        // than the whole layout.
        trackCard = toolbar.findViewById(R.id.trackCard);
        trackCard.setOnClickListener(this);
        trackCardGoToStream = toolbar.findViewById(R.id.goToStream);
        DisplayToolkit.setPushClickListener(trackCardGoToStream, this);
        liveIndicator = toolbar.findViewById(R.id.liveIndicator);
        trackCardNotificationCenter = toolbar.findViewById(R.id.notificationcenter_toolbar);
        trackCardNotificationCenter.setOnClickListener(this);
        trackCardUsername = toolbar.findViewById(R.id.username_toolbar);
        trackCardLiveStatus = toolbar.findViewById(R.id.liveStatus);
        trackCardForeignProfileImage = toolbar.findViewById(R.id.foreignProfileImage_toolbar);
        trackCardForeignProfileImage.setOnClickListener(this);
        trackCardStreamCover = toolbar.findViewById(R.id.trackCardStreamCover);
        trackCardFamousIndicator = toolbar.findViewById(R.id.famousIndicator);
        badgeNotificationCenter = toolbar.findViewById(R.id.badgeNotificationCenter);
        View logo = toolbar.findViewById(R.id.logo);

        //manual layout adjustment
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) logo.getLayoutParams();
        // Keeps the logo's left, right and bottom margins and replaces only the top margin with
        // the activity's marginTop value.
        marginLayoutParams.setMargins(marginLayoutParams.leftMargin, parentActivity.marginTop, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);

        // Presets the view model's animation flag to true when the listen-live foreground service
        // is already running.
        viewModel.setTrackCardAnimInitialized(BasicToolkit.isServiceRunning(parentActivity, ForegroundServiceListenLive.class));

        epoxyFeed = view.findViewById(R.id.epoxyRecyclerViewFeed);
        pullToRefreshLayout = view.findViewById(R.id.pullToRefreshLayout);
        // Stays disabled until the first model build finishes; the one-shot listener in
        // initEpoxyFeed turns it back on.
        pullToRefreshLayout.setEnabled(false);

        // Uses a spinning progress drawable as the root background, which acts as the loading
        // indicator until the first build. 500 is the rotation interval in milliseconds.
        com.facebook.drawee.drawable.AutoRotateDrawable autoRotateDrawable = new com.facebook.drawee.drawable.AutoRotateDrawable(BasicToolkit.getDrawable(R.drawable.circleprogressbar), 500);
        autoRotateDrawable.run();
        root.setBackground(autoRotateDrawable);

        // Must run before observeFeed, because the feed consumer calls epoxyFeed and
        // epoxyFeedController, which are set up here.
        initEpoxyFeed();

        // The subscription is made before initFeed so it is already listening when initFeed starts
        // producing feed models.
        observeFeed();
        viewModel.initFeed(parentViewModel.getCurrentForeignFeedItem());

        // On each user update, loads the principal image at 35dp into the activity's profile view,
        // then passes the user to the view model.
        disposableMyUser = parentViewModel.observeMyUser().observeOn(AndroidSchedulers.mainThread()).subscribe(user -> {
            DisplayToolkit.loadImage(user.getPrincipalImage(), DisplayToolkit.dpToPx(35.0F), parentActivity.profile, null);
            viewModel.onMyUserDataChanged(user);
        });
    }



    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, which disposes this toolbar subscription; onStart therefore
        // resubscribes each time the fragment becomes visible.
        observeToolbar();
        observeBadgeNotificationCenter();
        parentViewModel.fetchLatestActivities();
        parentViewModel.fetchLatestConversations();
        if (epoxyFeedController != null) {
            // Re-subscribes the controller's loop-loading indicator, which onStop unsubscribes.
            epoxyFeedController.subscribeToLoopLoadingIndicator();
        }
        if (epoxyVisibilityTracker != null && epoxyFeed != null) {
            // Reattaches the tracker to the RecyclerView, since onStop detaches it.
            epoxyVisibilityTracker.attach(epoxyFeed);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (epoxyFeedController != null) {
            // Hands the restored bundle to the controller, which also writes into outState in
            // onSaveInstanceState below.
            epoxyFeedController.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (epoxyFeedController != null) {
            epoxyFeedController.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the toolbar subscription ends on stop; the feed, badge and user subscriptions
        // remain until onDestroy.
        if (disposableCurrentForeignFeedItem != null) {
            disposableCurrentForeignFeedItem.dispose();
        }
        if (epoxyFeedController != null) {
            epoxyFeedController.unsubscribeFromLoopLoadingIndicator();
        }
        if (epoxyVisibilityTracker != null && epoxyFeed != null) {
            epoxyVisibilityTracker.detach(epoxyFeed);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainHandler != null) {
            // A null token removes every pending callback and message on this handler.
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (disposableFeed != null) {
            disposableFeed.dispose();
        }
        if (disposableBadgeNotificationCenter != null) {
            disposableBadgeNotificationCenter.dispose();
        }
        if (disposableMyUser != null) {
            disposableMyUser.dispose();
        }
        if (epoxyFeedController != null) {
            if (feedAdapterDataObserver != null) {
                // Removes the observer that initEpoxyFeed registered, so the adapter no longer
                // calls back into this fragment.
                epoxyFeedController.getAdapter().unregisterAdapterDataObserver(feedAdapterDataObserver);
            }
            epoxyFeedController.removeLoopLoadingIndicatorSubscription();
            epoxyFeedController.clear();
        }
        if (epoxyFeed != null) {
            if (feedOnScrollListener != null) {
                epoxyFeed.removeOnScrollListener(feedOnScrollListener);
            }
            // Detaches the adapter from the RecyclerView after the controller has been cleared.
            epoxyFeed.setAdapter(null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Mirrors the fragment's hidden state into the view model.
        viewModel.screenVisibleForUser = !hidden;
    }

    @Override
    public boolean onBackPressed() {
        // The back press is consumed only when scrollFeedToTop reports that it moved something.
        return scrollFeedToTop();
    }

    /**
     * Calls the callback synchronously, passing the view model's firstStart flag.
     */
    public void showOnBoarding(SimpleCallback<Boolean> action) {
        if (viewModel.firstStart) {
            action.onResult(true);
        }
        else {
            action.onResult(false);
        }
    }

    @Override
    protected Class<ViewModelFragmentMyPlayd> getViewModel() {
        return ViewModelFragmentMyPlayd.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_myplayd;
    }

    /**
     * Jumps to the top when the first fully visible item is past position 0; for example, position
     * 4 stops any scroll, jumps to 0 and returns true. At position 0, or -1 when no item is fully
     * visible, it returns the result of scrollBackCarousels. It returns false before initEpoxyFeed
     * has run.
     */
    public boolean scrollFeedToTop() {
        if (epoxyFeedLayoutManager != null)
        {
            if (epoxyFeedLayoutManager.findFirstCompletelyVisibleItemPosition() > 0)
            {
                // Stops any ongoing fling first, so the fling cannot carry the list away from
                // position 0 after the jump.
                epoxyFeed.stopScroll();
                epoxyFeedLayoutManager.scrollToPosition(0);
                return true;
            }
            else {
                return epoxyFeedController.scrollBackCarousels();
            }
        }
        return false;
    }

    /**
     * Clears the playing marker in the feed. When the list is at the top, it also re-pins position
     * 0 after the resulting model build, using a listener that removes itself so it fires only
     * once.
     */
    private void stopListening() {
        if (epoxyFeedController == null) return;
        epoxyFeedController.updateCurrentlyPlayingId(null);
        if (epoxyFeedLayoutManager.findFirstVisibleItemPosition() == 0) {
            epoxyFeedController.getAdapter().addModelBuildListener(new com.airbnb.epoxy.OnModelBuildFinishedListener() {
                @Override
                public void onModelBuildFinished(@NonNull com.airbnb.epoxy.DiffResult result) {
                    epoxyFeedController.getAdapter().removeModelBuildListener(this);
                    epoxyFeed.scrollToPosition(0);
                }
            });
        }
    }

    private void observeToolbar() {
        // The stream emits an optional wrapper; an empty value means nothing is playing, so the
        // card is hidden, its texts and images are cleared, and the feed's playing marker is
        // dropped.
        disposableCurrentForeignFeedItem = parentViewModel.observeCurrentToolbarState().observeOn(AndroidSchedulers.mainThread()).subscribe(optionalState -> {
            final com.pelralia.android.model.ToolbarState state = optionalState.getVal();
            if (state == null) {
                trackCard.setVisibility(View.GONE);
                trackCardUsername.setTextFuture(PrecomputedTextCompat.getTextFuture("", trackCardUsername.getTextMetricsParamsCompat(), null));
                trackCardFamousIndicator.setVisibility(View.GONE);
                trackCardForeignProfileImage.setImageResource(android.R.color.transparent);
                trackCardStreamCover.setImageResource(android.R.color.transparent);
                stopListening();
                return;
            }

            // Shows the card and, if the list is at its top, scrolls to 0 so the card's appearance
            // does not leave the first item partly hidden.
            final Runnable trackCardAnimation = () -> {
                trackCard.setVisibility(View.VISIBLE);
                if (epoxyFeedLayoutManager.findFirstVisibleItemPosition() == 0) {
                    epoxyFeedLayoutManager.scrollToPosition(0);
                }
            };

            // The card is shown only when it is currently GONE; in both branches the animation
            // runs, and the flag becomes true after the first show.
            if (trackCard.getVisibility() == View.GONE) {
                if (viewModel.isTrackCardAnimInitialized()) {
                    trackCardAnimation.run();
                }
                else {
                    viewModel.setTrackCardAnimInitialized(true);
                    trackCardAnimation.run();
                }
            }

            // Text is set through PrecomputedTextCompat futures built with each view's own metrics
            // params.
            trackCardUsername.setTextFuture(PrecomputedTextCompat.getTextFuture(state.getUsername(), trackCardUsername.getTextMetricsParamsCompat(), null));
            trackCardFamousIndicator.setVisibility(state.isFamous() ? View.VISIBLE : View.GONE);

            // Live state selects the stream labels; any other state selects the loop labels for
            // the same three views.
            if (state.isLive()) {
                trackCardLiveStatus.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string._is_live), trackCardLiveStatus.getTextMetricsParamsCompat(), null));
                trackCardGoToStream.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.goToStream), trackCardGoToStream.getTextMetricsParamsCompat(), null));
                liveIndicator.setText(BasicToolkit.getString(R.string.live));
            }
            else {
                trackCardLiveStatus.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.isInLoop), trackCardLiveStatus.getTextMetricsParamsCompat(), null));
                trackCardGoToStream.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.goToLoop), trackCardGoToStream.getTextMetricsParamsCompat(), null));
                liveIndicator.setText(BasicToolkit.getString(R.string.loop));
            }

            DisplayToolkit.loadImageUrl(state.getProfileImage(), DisplayToolkit.dpToPx(40.0F), trackCardForeignProfileImage, null);
            // The cover image is loaded with -1 as the size, unlike the 40dp profile image.
            DisplayToolkit.loadImageUrl(state.getBackgroundImage(), -1, trackCardStreamCover, null);
            // Marks the item with this id as playing in the feed.
            epoxyFeedController.updateCurrentlyPlayingId(state.getItemId());
        });
    }

    private void observeBadgeNotificationCenter() {
        //drop the subscription of an earlier start before subscribing again
        if (disposableBadgeNotificationCenter != null) {
            disposableBadgeNotificationCenter.dispose();
        }
        disposableBadgeNotificationCenter = parentViewModel.observeBadgeNotificationNotificationCenter().observeOn(AndroidSchedulers.mainThread()).subscribe(badgeDrawables -> {
            // The badge shows if either flag of the pair is true; for example, (false, true) shows
            // it and (false, false) hides it.
            badgeNotificationCenter.setVisibility(badgeDrawables.getKey() || badgeDrawables.getValue() ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notificationcenter_toolbar: {
                parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.NOTIFICATION_CENTER, null, null));
                break;
            }
            case R.id.trackCard:
            case R.id.goToStream: {
                // A current foreign feed item takes precedence over a loop. A non-live feed item
                // opens nothing, and when both are null the tap does nothing.
                FeedItem feedItem = parentViewModel.getCurrentForeignFeedItem();
                if (feedItem == null) {
                    Loop loop = parentViewModel.getCurrentLoopItem();
                    if (loop != null) {
                        if (loop.isMyLoop()) {
                            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.MY_LOOP, null, null));
                        }
                        else {
                            Bundle b = new Bundle();
                            // The loop travels to the explore screen under VAL_SINGLE_LOOP.
                            b.putParcelable("VAL_SINGLE_LOOP", loop);
                            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.EXPLORE_LOOPS, b, null));
                        }
                    }
                }
                else {
                    if (feedItem.isLive()) {
                        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.CURRENT_FOREIGN_STREAM, null, null));
                    }
                }
                break;
            }
            case R.id.foreignProfileImage_toolbar:
            case R.id.username_toolbar: {
                FeedItem feedItem = parentViewModel.getCurrentForeignFeedItem();
                if (feedItem == null) {
                    Loop loop = parentViewModel.getCurrentLoopItem();
                    if (loop != null) {
                        // Compares the owner with the signed-in username to pick the user's own
                        // profile over a foreign profile.
                        if (loop.getUsername().equals(Playd.myUsername())) {
                            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.MY_PROFILE, null, null));
                        }
                        else {
                            Bundle b = new Bundle();
                            b.putString("USERNAME", loop.getUsername());
                            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.FOREIGN_PROFILE, b, null));
                        }
                    }
                }
                else {
                    // The same ownership check as for loops, applied to the feed item's username.
                    if (feedItem.getUsername().equals(Playd.myUsername())) {
                        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.MY_PROFILE, null, null));
                    }
                    else {
                        Bundle b = new Bundle();
                        b.putString("USERNAME", feedItem.getUsername());
                        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.FOREIGN_PROFILE, b, null));
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    //Adapter listener methods

    @Override
    public void onClickLiveFeedItemPlay(FeedItem feedItem) {
        // Starts live listening with false as the second argument, then updates the activity's
        // positive-action counter.
        parentActivity.startListenLive(feedItem, false);
        parentViewModel.checkPositiveActionCounter();
    }

    @Override
    public void onClickLiveFeedItemLiveListener(FeedItem feedItem) {
        Bundle b = new Bundle();
        b.putParcelable("SERVICE_LISTEN_FEEDITEM", feedItem);
        // Passes NON_MEMBER as the topic kind for the live listener screen.
        b.putSerializable("VAL_KEY", StompTopic.NON_MEMBER);
        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.LIVE_LISTENER, b, null));
    }

    @Override
    public void onClickForeignLoop(Loop loop) {
        // Passes a copy of the loaded loop items and the current loop page, so the explore screen
        // receives the list and its paging position.
        Runnable goToLoop = () -> {
            Bundle b = new Bundle();
            b.putParcelable("VAL_SINGLE_LOOP", loop);
            b.putParcelableArrayList("VAL_LOOP_FEED_ITEMS", new ArrayList<>(viewModel.loopItems));
            b.putInt("VAL_LOOP_FEED_ITEMS_CURRENT_PAGE", viewModel.currentPageLoops);
            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.EXPLORE_LOOPS, b, null));
        };

        // Navigates right away when the gate returns true; otherwise it waits for the gate's
        // callback and navigates only if the callback reports true.
        if (parentActivity.isSafeLiveListeningEnabled(result -> {
            if (result) {
                goToLoop.run();
            }
        }))  {
            goToLoop.run();
        }

    }

    @Override
    public void onClickMyLoop(com.pelralia.android.model.loops.ObservableLoop observableLoop) {
        Loop loop = observableLoop.getObservableMoodlist().getValue();
        // A missing loop, or one without a playlist id, sends the user to create a loop instead of
        // starting one.
        if (loop == null || loop.getPlaydListId() == null) {
            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.CREATE_MY_LOOP, null, null));
        }
        else {
            // Starting the loop goes through the same gate as the foreign-loop navigation.
            if (parentActivity.isSafeLiveListeningEnabled((result) -> {
                if (result) {
                    parentActivity.startLoop(loop, true);
                }
            }))  {
                parentActivity.startLoop(loop, true);
            }
        }
    }

    @Override
    public void onClickProfile(String username) {
        Bundle b = new Bundle();
        b.putString("USERNAME", username);
        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.FOREIGN_PROFILE, b, null));
    }

    @Override
    public void onClickExploreLocalStreams(ExploreLocalStreamsWidget popularLocalStreams) {
        // Picks the tracking event by whether the widget is for nearby streams or country streams.
        if (popularLocalStreams.isNearby()) {
            TrackingUtil.c_exploreNearByStreams();
        }
        else {
            TrackingUtil.c_exploreCountryStreams();
        }

        Runnable goToExplorePopularLocalStreams = () -> {
            Bundle b = new Bundle();
            // The country name is sent as CATEGORY, next to the whole widget under VAL_KEY.
            b.putString("CATEGORY", popularLocalStreams.getCountryName());
            b.putParcelable("VAL_KEY", popularLocalStreams);
            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.EXPLORE_LOCAL_STREAMS, b, null));
        };

        if (parentActivity.isSafeLiveListeningEnabled(result -> {
            if (result) {
                goToExplorePopularLocalStreams.run();
            }
        }))  {
            goToExplorePopularLocalStreams.run();
        }
    }

    @Override
    public void onLoadMoreFeedData() {
        // Invoked by the controller to request the next live feed page; null is passed as the
        // argument.
        viewModel.loadNextLiveFeedPage(null);
    }

    @Override
    public void onLoadMoreMoodlistData() {
        // Requests the next loop page from the view model.
        viewModel.loadNextLoopPage();
    }
    //Adapter listener methods end

    private void observeFeed() {
        disposableFeed = viewModel.feedItems.observeOn(AndroidSchedulers.mainThread()).subscribe(models -> {
            // Drops every pooled view before each update, so the update's items get newly created
            // views instead of pooled ones.
            epoxyFeed.getRecycledViewPool().clear();
            try {
                // Passes the current foreign item's id, or null, along with the models. Exceptions
                // are printed and swallowed, so a failed update does not terminate the Rx
                // subscription.
                epoxyFeedController.setData(models, parentViewModel.getCurrentForeignFeedItem() == null ? null : parentViewModel.getCurrentForeignFeedItem().getId());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void initEpoxyFeed() {
        epoxyFeed.setHasFixedSize(true);
        // Keeps up to 50 off-screen item views attached to the cache.
        epoxyFeed.setItemViewCacheSize(50);
        epoxyFeed.setDrawingCacheEnabled(true);
        epoxyFeed.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        epoxyFeedController = new EpoxyControllerMyPlaydFeed(this, viewModel.loadingLoops);
        // Tells the controller to drop models with repeated ids instead of failing on them.
        epoxyFeedController.setFilterDuplicates(true);
        epoxyFeed.setController(epoxyFeedController);

        epoxyVisibilityTracker = new com.airbnb.epoxy.EpoxyVisibilityTracker();
        // This is the first attach; onStop and onStart detach and reattach the tracker after this.
        epoxyVisibilityTracker.attach(epoxyFeed);

        // One-shot listener: after the first build, it swaps the spinner background for white and
        // enables pull-to-refresh.
        epoxyFeedController.getAdapter().addModelBuildListener(new com.airbnb.epoxy.OnModelBuildFinishedListener() {
            @Override
            public void onModelBuildFinished(@NonNull com.airbnb.epoxy.DiffResult result) {
                epoxyFeedController.getAdapter().removeModelBuildListener(this);
                root.setBackgroundColor(BasicToolkit.getColor(R.color.colorPureWhite));
                pullToRefreshLayout.setEnabled(true);
            }
        });

        epoxyFeedLayoutManager = new com.pelralia.android.customviews.util.EasyScrollLayoutManager(getContext());

        epoxyFeedLayoutManager.setExtendedLayoutSpace(3);
        // Children are recycled into the pool when the RecyclerView detaches from its window.
        epoxyFeedLayoutManager.setRecycleChildrenOnDetach(true);
        epoxyFeedLayoutManager.setSmoothScrollbarEnabled(false);
        epoxyFeed.setLayoutManager(epoxyFeedLayoutManager);
        epoxyFeed.setItemAnimator(new FeedLandingAnimator(parentActivity.getWindowManager(), false));

        // Each change, insert or remove that starts at position 0 while item 0 is fully visible
        // scrolls to 0. Otherwise RecyclerView keeps the old first item anchored, and an item
        // inserted above it would stay off screen.
        feedAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                if (positionStart == 0 && epoxyFeedLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    epoxyFeedLayoutManager.scrollToPosition(0);
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                if (positionStart == 0 && epoxyFeedLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    epoxyFeedLayoutManager.scrollToPosition(0);
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                if (positionStart == 0 && epoxyFeedLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    epoxyFeedLayoutManager.scrollToPosition(0);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                if (positionStart == 0 && epoxyFeedLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    epoxyFeedLayoutManager.scrollToPosition(0);
                }
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Moves do not re-pin the list.
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            }
        };

        epoxyFeedController.getAdapter().registerAdapterDataObserver(feedAdapterDataObserver);

        feedOnScrollListener = new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Returns false only when the list cannot scroll further up, which means it is at
                // the top; reaching the top clears an active home badge.
                if (!recyclerView.canScrollVertically(-1)) {
                    if (parentViewModel.isBadgeNotificationHomeActive()) {
                        parentViewModel.updateBadgeNotificationHome(false);
                    }
                }
            }
        };
        epoxyFeed.addOnScrollListener(feedOnScrollListener);

        pullToRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        if (epoxyFeedController == null) return;
        // Resets the carousels before the refresh.
        epoxyFeedController.scrollBackCarousels();
        // Registered before refreshFeed so that it catches the build the refresh triggers, then
        // stops the spinner and removes itself.
        epoxyFeedController.getAdapter().addModelBuildListener(new com.airbnb.epoxy.OnModelBuildFinishedListener() {
            @Override
            public void onModelBuildFinished(@NonNull com.airbnb.epoxy.DiffResult result) {
                epoxyFeedController.getAdapter().removeModelBuildListener(this);
                pullToRefreshLayout.setRefreshing(false);

            }
        });
        viewModel.refreshFeed(null);
    }

    public void resetFeed() {
        // Does nothing while parentViewModel is null; otherwise it resets the feed around the
        // current foreign feed item.
        if (parentViewModel == null) {
            return;
        }
        viewModel.resetFeed(parentViewModel.getCurrentForeignFeedItem());
    }

}
