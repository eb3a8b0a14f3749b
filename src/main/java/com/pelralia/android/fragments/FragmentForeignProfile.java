/*
 * Shows another user's profile: a header with their username, their follower, followed and
 * live-minute counts, a swipeable image gallery and a feed of their items. Data flows one way,
 * from view-model observables into text views and two Epoxy controllers, while clicks go back out
 * as view-model calls or as navigation through the parent activity. onCreate loads the user from
 * the arguments, and onFinalViewCreated finds the views, builds the controllers and subscribes.
 * onStart and onStop resubscribe and dispose the current-feed-item stream, and onDestroy disposes
 * the rest. viewModel.isShareActive ties the share flow to onBackPressed, onPause and the loading
 * screen.
 */
package com.pelralia.android.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.core.text.PrecomputedTextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.airbnb.epoxy.DiffResult;
import com.airbnb.epoxy.EpoxyRecyclerView;
import com.airbnb.epoxy.OnModelBuildFinishedListener;
import com.google.android.material.appbar.AppBarLayout;
import com.pelralia.android.R;
import com.pelralia.android.bottomsheetfragments.BottomSheetForeignProfileMore;
import com.pelralia.android.bottomsheetfragments.BottomSheetReportUser;
import com.pelralia.android.customviews.RectangleConstraintLayout;
import com.pelralia.android.epoxy.controller.EpoxyControllerForeignProfileFeed;
import com.pelralia.android.epoxy.controller.EpoxyControllerImageGallery;
import com.pelralia.android.fragments.base.BaseAsyncFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.model.loops.Loop;
import com.pelralia.android.model.subscriptions.StompTopic;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.FirebaseDynamicLinkUtil;
import com.pelralia.android.util.toolkits.ShareUtil;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentForeignProfile;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * Listens both to plain view clicks and to feed-item callbacks, because the feed controller is
 * constructed with this fragment.
 */
public class FragmentForeignProfile extends BaseAsyncFragment<ViewModelFragmentForeignProfile, ViewModelActivityMain> implements View.OnClickListener, EpoxyControllerForeignProfileFeed.ClickListenerForeignProfile {

    // UI
    protected ViewGroup container;
    /**
     * Set only while a share-loading overlay is attached to container.
     */
    private View loadingScreen;
    private AppBarLayout appBarLayout;
    private RectangleConstraintLayout scrollContent;
    private View clickViewFollowed, clickViewFollowers, scrollShadow;
    private EpoxyRecyclerView epoxyImageGallery, epoxyProfileFeed;
    private AppCompatTextView numberFollowers, numberFollowed, numberLiveminutes, infoTextLiveminutes;

    // Controller & LayoutManager
    private EpoxyControllerImageGallery imageGalleryController;
    /**
     * Renders the profile feed and marks which item is currently playing.
     */
    private EpoxyControllerForeignProfileFeed foreignProfileFeedController;
    private LinearLayoutManager galleryLayoutManager, profileFeedLayoutManager;

    // Disposables
    private Disposable disposableCurrentForeignFeedItem, disposableNumberFollowed, disposableNumberFollowers, disposableNumberLiveminutes, disposableUser, disposableMyProfileFeed;

    // Misc
    private HandlerThread handlerThreadForeignProfileFeed;
    /**
     * Used only in onCreate to clear one notification.
     */
    private NotificationManager androidNotificationManager;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept because the share loading screen is added to and removed from this parent; both
        // paths return early when it is null.
        this.container = container;
        return super.onCreateView(layoutInflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before the view callbacks that read viewModel.currentUsername and
        // viewModel.getUser().
        viewModel.initUser(getArguments());

        // Set NotificationManager
        androidNotificationManager = (NotificationManager) parentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationManager.cancel removes this app's notification with the given id and does
        // nothing if none is showing.
        androidNotificationManager.cancel(102);

    }

    @Override
    protected void onContainerViewCreated(View containerView) {
        // header is inherited from the base fragment, so the username text is set once the
        // container view exists.
        super.onContainerViewCreated(containerView);

        // Set header text
        header.setText(viewModel.currentUsername);
    }

    @Override
    protected void onFinalViewCreated(View finalView) {

        // View declarations
        epoxyImageGallery = finalView.findViewById(R.id.epoxyGallery);
        // Both recyclers must be found before initImageGallery and initProfileFeed, which attach
        // controllers and layout managers to them.
        epoxyProfileFeed = finalView.findViewById(R.id.epoxyProfileFeed);

        // Gallery
        initImageGallery();

        // Foreign profile feed
        initProfileFeed();

        // View declarations
        appBarLayout = finalView.findViewById(R.id.appBarLayout);
        scrollContent = finalView.findViewById(R.id.scrollContent);
        scrollShadow = finalView.findViewById(R.id.scrollShadow);
        clickViewFollowed = finalView.findViewById(R.id.clickView_followed);
        clickViewFollowers = finalView.findViewById(R.id.clickView_followers);
        numberFollowers = finalView.findViewById(R.id.number_followers);
        numberFollowed = finalView.findViewById(R.id.number_followed);
        numberLiveminutes = finalView.findViewById(R.id.number_liveminutes);

        // Liveminutes
        infoTextLiveminutes = finalView.findViewById(R.id.infotext_liveminutes);

        // Additional views
        final AppCompatImageView more = finalView.findViewById(R.id.more);
        more.setImageResource(R.mipmap.ic_dots_vertical_black_24dp);
        // Routes to the R.id.more case of onClick, which opens the bottom sheet.
        more.setOnClickListener(FragmentForeignProfile.this);

        // Custom margins
        final ViewGroup.MarginLayoutParams moreMLP = (ViewGroup.MarginLayoutParams) more.getLayoutParams();
        // Only the top margin changes, pushing the button down by the activity's marginTop while
        // keeping the other three margins.
        moreMLP.setMargins(moreMLP.leftMargin, parentActivity.marginTop, moreMLP.rightMargin, moreMLP.bottomMargin);

        // Toolbar custom height
        final Toolbar toolbar = finalView.findViewById(R.id.toolbar);
        final ViewGroup.MarginLayoutParams toolbarMLP = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        // The toolbar grows by the same inset. For example, a 48 px button with marginTop 24 gives
        // a 72 px toolbar.
        toolbarMLP.height = moreMLP.height + parentActivity.marginTop;
        toolbar.setLayoutParams(toolbarMLP);

        // Scroll to top on header click
        header.setOnClickListener(v -> {
            // Jumps the feed to its first item and animates the app bar back open, so the whole
            // profile header shows again.
            epoxyProfileFeed.scrollToPosition(0);
            appBarLayout.setExpanded(true, true);
        });

        // Followed observation
        disposableNumberFollowed = viewModel
                .observeFollowedCount()
                .subscribe(value -> {
                    // Counts arrive as strings, so zero is matched as the text "0". With no
                    // followed users the tap target loses its listener; otherwise onClick opens
                    // the followed list. The text is measured by PrecomputedTextCompat before the
                    // view is laid out.
                    if (value.equals("0")) clickViewFollowed.setOnClickListener(null);
                    else clickViewFollowed.setOnClickListener(FragmentForeignProfile.this);
                    numberFollowed.setTextFuture(PrecomputedTextCompat.getTextFuture(value, numberFollowed.getTextMetricsParamsCompat(), null));
                });

        // Followers observation
        disposableNumberFollowers = viewModel
                .observeFollowersCount()
                .subscribe(value -> {
                    // Same rule as the followed count: "0" disables the tap, and any other value
                    // lets onClick open the followers list.
                    if (value.equals("0")) clickViewFollowers.setOnClickListener(null);
                    else clickViewFollowers.setOnClickListener(FragmentForeignProfile.this);
                    numberFollowers.setTextFuture(PrecomputedTextCompat.getTextFuture(value, numberFollowers.getTextMetricsParamsCompat(), null));
                });

        // Liveminutes observation
        disposableNumberLiveminutes = viewModel
                .observeMinsLiveCount()
                .subscribe(value -> {
                    numberLiveminutes.setTextFuture(PrecomputedTextCompat.getTextFuture(value, numberLiveminutes.getTextMetricsParamsCompat(), null));
                    // The label is re-set on every emission together with the number, so both
                    // texts update in the same pass.
                    infoTextLiveminutes.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.liveMinutes), infoTextLiveminutes.getTextMetricsParamsCompat(), null));

                });

        // Observe user
        disposableUser = viewModel
                .observeUser()
                .subscribe(value -> {

                    // Set famous indicator
                    famousIndicator.setVisibility(value.isFamous() ? View.VISIBLE : View.GONE);

                    // Set EpoxyImageGallery data
                    imageGalleryController.setData(new ArrayList<>(value.getImages()));

                });

        // Playd Profile Feed ======================================================================

        // Observe profile feed data changes
        disposableMyProfileFeed = viewModel
                .observeMyProfileFeed()
                .subscribe(value -> foreignProfileFeedController.setData(value));

        // Observe scroll for custom transitions
        observeScroll();

        // Observe current foreignProfile feed item
        observeCurrentForeignFeedItem();

        // Playd Radio [Remove functionality]
        if (viewModel.isPlaydRadio) {
            // In the isPlaydRadio case the followed tap target and its label are hidden; the count
            // subscription above still runs.
            clickViewFollowed.setVisibility(View.GONE);
            finalView.findViewById(R.id.infotext_followed).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Reports true from a share tap in the more sheet until hideLoadingScreen resets the flag.
        return viewModel.isShareActive;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Remove any loading screens
        if (viewModel.isShareActive) hideLoadingScreen();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Observe current foreignProfile feed item again
        if (disposableCurrentForeignFeedItem != null) observeCurrentForeignFeedItem();

    }

    @Override
    public void onStop() {
        super.onStop();

        // Dispose currentFeedItemObservable
        if (disposableCurrentForeignFeedItem != null) disposableCurrentForeignFeedItem.dispose();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dispose disposableNumberFollowed
        if (disposableNumberFollowed != null) disposableNumberFollowed.dispose();

        // Dispose disposableNumberFollowers
        if (disposableNumberFollowers != null) disposableNumberFollowers.dispose();

        // Dispose disposableNumberLiveminutes
        if (disposableNumberLiveminutes != null) disposableNumberLiveminutes.dispose();

        // Dispose disposableUser
        if (disposableUser != null) disposableUser.dispose();

        // Dispose disposableMyProfileFeed
        if (disposableMyProfileFeed != null) disposableMyProfileFeed.dispose();

        // Clean up EpoxyRecyclerView's
        if (epoxyImageGallery != null) epoxyImageGallery.setAdapter(null);
        // Clearing the adapters detaches the Epoxy controllers from the recyclers.
        if (epoxyProfileFeed != null) epoxyProfileFeed.setAdapter(null);

        // Stop HandlerThread -> ForeignPlaydFeed
        stopHandlerThreadForeignPlaydFeed();

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_profile;
    }

    @Override
    protected Class<ViewModelFragmentForeignProfile> getViewModel() {
        return ViewModelFragmentForeignProfile.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    @Override
    public int getTheme() {
        return 1;
    }

    /*
     * Click listeners
     */

    @Override
    public void onClick(View v) {
        // clickViewLeft and clickViewRight are not wired in this class; the gallery controller is
        // constructed with this fragment and can deliver those clicks here.
        switch (v.getId()) {
            case R.id.clickViewLeft:
                scrollBackwards();
                break;
            case R.id.clickViewRight:
                scrollForwards();
                break;
            case R.id.clickView_followed: {
                final Bundle arguments = new Bundle();
                arguments.putString("USERNAME", viewModel.currentUsername);
                arguments.putInt("SUBSCRIPTION_TYPE", 1);
                // The followed and followers screens get the same username but different
                // SUBSCRIPTION_TYPE values, 1 here and 2 below.
                parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.LIST_FOLLOWED, arguments, null));
            }
            break;
            case R.id.clickView_followers: {
                final Bundle arguments = new Bundle();
                arguments.putString("USERNAME", viewModel.currentUsername);
                arguments.putInt("SUBSCRIPTION_TYPE", 2);
                parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.LIST_FOLLOWERS, arguments, null));
            }
            break;
            case R.id.more: {
                openMoreView();
            }
            break;
        }
    }

    @Override
    public void onClickSubscribe(String username) {
        // Subscribe
        viewModel.subscribe(username);
    }

    @Override
    public void onClickMessage(String username) {
        final Bundle arguments = new Bundle();
        arguments.putString("USERNAME", username);
        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.PRIVATE_CHAT, arguments, null));
    }

    @Override
    public void onClickLoopItem(Loop loop) {
        // The navigation is wrapped in a runnable so the same code can run on either path of the
        // safe-listening check below.
        final Runnable runnableOpenLoop = () -> {
            final Bundle arguments = new Bundle();
            arguments.putParcelable("VAL_SINGLE_LOOP", loop);
            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.EXPLORE_LOOPS, arguments, null));
        };

        // Check if SafeListening is enabled
        if (parentActivity.isSafeLiveListeningEnabled(agreementValue -> {
            if (agreementValue) runnableOpenLoop.run();
        })) runnableOpenLoop.run();
    }

    @Override
    public void onClickLiveFeedItemPlay(FeedItem feedItem) {
        parentActivity.startListenLive(feedItem, true);
        // Starting live listening also bumps the activity view model's positive-action counter.
        parentViewModel.checkPositiveActionCounter();
    }

    @Override
    public void onClickLiveFeedItemListener(FeedItem feedItem) {
        final Bundle arguments = new Bundle();
        arguments.putParcelable("SERVICE_LISTEN_FEEDITEM", feedItem);
        // The live listener screen gets the feed item and StompTopic.NON_MEMBER as its key.
        arguments.putSerializable("VAL_KEY", StompTopic.NON_MEMBER);
        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.LIVE_LISTENER, arguments, null));
    }

    /*
     * Custom Methods
     */

    /**
     * Observe the current foreign feed item and mark it as currently playing in the feed.
     */
    private void observeCurrentForeignFeedItem() {
        // The result lands on the main thread because it changes the feed controller. The
        // disposable is stored so onStop can end it and onStart can tell it has run before.
        disposableCurrentForeignFeedItem = parentViewModel
                .observeCurrentForeignFeedItem()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    final FeedItem feedItem = value.getVal();
                    // An empty value clears the playing marker; otherwise the item's id is marked
                    // as playing.
                    if (feedItem == null) foreignProfileFeedController.setCurrentlyPlayingId(null);
                    else foreignProfileFeedController.setCurrentlyPlayingId(feedItem.getId());
                });
    }

    /**
     * Initialize the image gallery with its EpoxyController, a horizontal LinearLayoutManager and a PagerSnapHelper.
     */
    private void initImageGallery() {

        // Setup EpoxyController
        imageGalleryController = new EpoxyControllerImageGallery(this, this);
        // Filtering duplicates stops models with the same id from being added twice to the
        // gallery.
        imageGalleryController.setFilterDuplicates(true);
        epoxyImageGallery.setController(imageGalleryController);

        // Setup LayoutManager
        galleryLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // Views are handed to the recycled pool when the recycler detaches.
        galleryLayoutManager.setRecycleChildrenOnDetach(true);
        epoxyImageGallery.setLayoutManager(galleryLayoutManager);

        // Snapping every item
        final PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        // PagerSnapHelper settles scrolls and flings on one image at a time.
        pagerSnapHelper.attachToRecyclerView(epoxyImageGallery);
    }

    /**
     * Scroll 1 position forward in the recyclerView's adapterPosition.
     */
    private void scrollForwards() {
        // Steps from the first fully visible image. If images 0 to 4 exist and 2 is shown, next is
        // 3. If no image is fully visible, the position is -1, so next becomes 0.
        final int next = galleryLayoutManager.findFirstCompletelyVisibleItemPosition() + 1;
        // Returns only when next is greater than the item count.
        if (next > galleryLayoutManager.getItemCount()) return;
        epoxyImageGallery.scrollToPosition(next);
    }

    /**
     * Scroll 1 backwards in the recyclerView's adapterPosition.
     */
    private void scrollBackwards() {
        // If image 0 is showing, previous is -1 and nothing happens. If no image is fully visible,
        // -1 - 1 = -2 also returns.
        final int previous = galleryLayoutManager.findFirstCompletelyVisibleItemPosition() - 1;
        if (previous < 0) return;
        epoxyImageGallery.scrollToPosition(previous);
    }

    /**
     * Initialize [foreignProfileFeedController] + [profileFeedLayoutManager]
     */
    private void initProfileFeed() {

        // Setup EpoxyController
        foreignProfileFeedController = new EpoxyControllerForeignProfileFeed(this);
        foreignProfileFeedController.setFilterDuplicates(true);
        epoxyProfileFeed.setController(foreignProfileFeedController);
        // The listener removes itself after the first completed model build, so
        // onLoadingActionDone fires once for the initial data.
        foreignProfileFeedController.addModelBuildListener(new OnModelBuildFinishedListener() {
            @Override
            public void onModelBuildFinished(DiffResult diffResult) {
                viewModel.onLoadingActionDone();
                foreignProfileFeedController.removeModelBuildListener(this);
            }
        });

        // Performance optimizations
        epoxyProfileFeed.setHasFixedSize(true);
        // Up to 50 off-screen feed item views are kept bound so that scrolling back can reuse them
        // without rebinding.
        epoxyProfileFeed.setItemViewCacheSize(50);
        epoxyProfileFeed.setDrawingCacheEnabled(true);
        epoxyProfileFeed.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Setup LayoutManager
        profileFeedLayoutManager = new LinearLayoutManager(getContext());
        profileFeedLayoutManager.setRecycleChildrenOnDetach(true);
        // Prefetching ten items applies when this list sits nested inside another scrolling
        // RecyclerView.
        profileFeedLayoutManager.setInitialPrefetchItemCount(10);
        epoxyProfileFeed.setLayoutManager(profileFeedLayoutManager);
    }

    /**
     * Observe scroll of [appBarLayout] to fade the scrollContent, adjust the scrollShadow alpha and slightly
     * increase the image gallery's scale.
     */
    private void observeScroll() {
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {

            // Basic offset calculations
            final float totalScrollRange = appBarLayout.getTotalScrollRange();
            // A ratio from 0 with the app bar fully expanded to 1 with it fully collapsed.
            final float currentOffset = (float) Math.abs(verticalOffset) / totalScrollRange;

            // Contentscroller
            float newOffset = 0f;
            // Content stays opaque until three quarters collapsed, then fades as |ln(x)·3.25|. At
            // 0.75 this is about 0.935, at 0.9 about 0.342, and at 1 it is 0.
            if (currentOffset == 1) newOffset = 0f;
            else if (currentOffset < 0.75) newOffset = 1f;
            else newOffset = (float) Math.abs(Math.log(currentOffset) * 3.25);
            // A zero duration applies the alpha immediately on each offset change.
            scrollContent.animate().alpha(newOffset).setDuration(0).start();

            // Adjust scrollShadow alpha
            scrollShadow.setAlpha(currentOffset);

            // Epoxy recycler
            float newRecyclerScale;
            // The gallery scales from 1.0 when expanded to 1.1 when collapsed; halfway gives 1.05.
            newRecyclerScale = 1f + (currentOffset * .1f);
            epoxyImageGallery.animate().scaleY(newRecyclerScale).scaleX(newRecyclerScale).setDuration(0).start();
        });
    }

    private Handler startHandlerThreadForeignProfileFeed() {
        // The current time is appended to TAG so each started thread gets its own name. The
        // returned Handler posts to that thread's looper.
        handlerThreadForeignProfileFeed = new HandlerThread(TAG + System.currentTimeMillis());
        handlerThreadForeignProfileFeed.start();
        return new Handler(handlerThreadForeignProfileFeed.getLooper());
    }

    private void stopHandlerThreadForeignPlaydFeed() {
        if (handlerThreadForeignProfileFeed != null) handlerThreadForeignProfileFeed.quitSafely();
    }

    /**
     * Handles how the [foreignProfileMore] bottomSheet gets shown as well as its click listeners.
     */
    private void openMoreView() {

        // Null check for user
        if (viewModel.getUser() == null) return;

        // Instantiate bottomSheet
        final BottomSheetForeignProfileMore bottomSheet = BottomSheetForeignProfileMore.getInstance(viewModel.getUser().getUsername(), viewModel.isFollowed());

        // Show bottomSheet
        parentActivity.showBottomSheet(bottomSheet);

        // ClickListener for bottomSheet's click functionality
        bottomSheet.setClickListener(new BottomSheetForeignProfileMore.ClickListener() {
            @Override
            public void onClickUnfollow() {
                viewModel.unsubscribe(viewModel.getUser().getUsername());
            }

            @Override
            public void onClickReportProfile() {
                final BottomSheetReportUser bottomSheetReportUser = new BottomSheetReportUser();
                parentActivity.showBottomSheet(bottomSheetReportUser);
            }

            @Override
            public void onClickShareProfile() {

                // Share mechanics
                viewModel.isShareActive = true;

                // Show a loadingScreen
                showLoadingScreen();

                // Get profilePictureUrl (if available)
                final String profilePictureUrl = viewModel.getUser().getImages().isEmpty() ? null : viewModel.getUser().getImages().get(0).getUrl();

                // Build deep link
                FirebaseDynamicLinkUtil.createDeeplinkProfile(parentActivity, viewModel.getUser().getUsername(), profilePictureUrl, new SimpleCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        // The built link arrives asynchronously and is passed straight to the
                        // system share flow.
                        ShareUtil.shareWithThirdPartyApps(parentActivity, result);
                    }
                });

            }
        });
    }

    /**
     * Inflates a loadingScreen into [container].
     */
    private void showLoadingScreen() {
        final AsyncLayoutInflater asyncLayoutInflater = new AsyncLayoutInflater(parentActivity);
        // Inflation runs off the main thread, and the callback attaches the result. If container
        // was cleared by then, the view is dropped and loadingScreen stays unchanged.
        asyncLayoutInflater.inflate(R.layout.include_loadingscreen_darktransparent, container, (view, resid, parent) -> {
            if (container == null) return;
            loadingScreen = view;
            container.addView(loadingScreen);
        });
    }

    /**
     * Removes [loadingScreen] and set's [isShareActive] to false.
     */
    private void hideLoadingScreen() {
        if (container == null) return;
        // With a null container the method returns before clearing isShareActive, so the flag
        // stays set.
        container.removeView(loadingScreen);
        loadingScreen = null;
        viewModel.isShareActive = false;
    }

}
