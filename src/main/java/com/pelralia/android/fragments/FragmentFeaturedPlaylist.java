/*
 * Shows one featured playlist in a collapsing header above an Epoxy list. onCreate passes the
 * fragment arguments to the view model. onFinalViewCreated then binds the views, sizes the toolbar
 * and builds the list, and subscribes to the view model's playlist and user streams, which fill
 * the images, description, username and list items. Item clicks go back to the view model or to
 * the parent activity's navigation. App bar offset changes fade the header content and scale the
 * background image. The three subscriptions are disposed before each re-subscription and again in
 * onDestroy.
 */
package com.pelralia.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.DiffResult;
import com.airbnb.epoxy.EpoxyRecyclerView;
import com.airbnb.epoxy.OnModelBuildFinishedListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.pelralia.android.R;
import com.pelralia.android.customviews.util.EasyScrollLayoutManager;
import com.pelralia.android.dialogfragments.DialogFragmentOnBoarding;
import com.pelralia.android.epoxy.controller.EpoxyControllerFeaturedPlaylist;
import com.pelralia.android.fragments.base.BaseAsyncFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.NavDirectionsDialog;
import com.pelralia.android.model.feeditems.FeaturedPlaylistItem;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentFeaturedPlaylist;

import io.reactivex.disposables.Disposable;

/**
 * Implements the controller's click listener so list rows report play and comment taps back here.
 */
public class FragmentFeaturedPlaylist extends BaseAsyncFragment<ViewModelFragmentFeaturedPlaylist, ViewModelActivityMain> implements EpoxyControllerFeaturedPlaylist.ClickListener {

    //region fields
    //region views
    private CoordinatorLayout root;
    private AppBarLayout appBarLayout;
    private ConstraintLayout scrollContent;
    private SimpleDraweeView playlistImageBackground;
    private AppCompatTextView playlistDescription;
    private AppCompatTextView username;
    private SimpleDraweeView playlistImage;
    private ScrollView descriptionScrollView;
    //endregion

    //region non visual
    private Disposable disposableCurrentlyPlayingIndex;
    /**
     * Subscription handles, kept so they can be disposed when the view is rebuilt and when the
     * fragment is destroyed.
     */
    private Disposable disposablePlaylist;
    private Disposable disposableUser;
    private AppCompatImageView famousIndicator;
    private EasyScrollLayoutManager layoutManager;
    private HandlerThread handlerThreadPlaylist;
    private EpoxyControllerFeaturedPlaylist epoxyController;
    private EpoxyRecyclerView epoxyPlaylist;
    //endregion
    //endregion

    //region lifecycle
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view callback, so values read later, such as viewModel.name in
        // onContainerViewCreated, are already initialised.
        viewModel.init(getArguments());
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_featuredplaylist;
    }

    @Override
    protected void onContainerViewCreated(View view) {
        super.onContainerViewCreated(view);
        header.setText(viewModel.name);
    }

    @Override
    protected void onFinalViewCreated(View view) {
        root = view.findViewById(R.id.root);
        epoxyPlaylist = view.findViewById(R.id.epoxyPlaylist);
        appBarLayout = view.findViewById(R.id.appBarLayout);
        scrollContent = view.findViewById(R.id.scrollContent);
        playlistImageBackground = view.findViewById(R.id.playlistImageBackground);
        playlistDescription = view.findViewById(R.id.playlistDescription);
        username = view.findViewById(R.id.username);
        playlistImage = view.findViewById(R.id.playlistImage);
        descriptionScrollView = view.findViewById(R.id.descriptionScrollView);
        famousIndicator = view.findViewById(R.id.famousIndicator);

        // keep the parent from stealing touch events while the description scrolls
        descriptionScrollView.setOnTouchListener((v, event) -> {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // Returning false leaves the event unconsumed, so the description still scrolls itself
            // while its parent is told not to intercept.
            return false;
        });
        // Toolbar height is the back button height plus the activity's top margin, for example 48
        // + 24 = 72 px.
        ViewGroup.MarginLayoutParams part1 = (ViewGroup.MarginLayoutParams) back.getLayoutParams();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        params.height = part1.height + parentActivity.marginTop;
        toolbar.setLayoutParams(params);


        ViewGroup.MarginLayoutParams image = (ViewGroup.MarginLayoutParams) playlistImage.getLayoutParams();
        // Pushes the cover image down by the toolbar height computed above, so the image starts
        // below the toolbar instead of under it.
        image.setMargins(image.leftMargin, params.height, image.rightMargin, image.bottomMargin);

        // Tapping the header jumps the list to its first row and re-expands the app bar with
        // animation, which returns the screen to its top state.
        header.setOnClickListener(v -> {
            epoxyPlaylist.scrollToPosition(0);
            appBarLayout.setExpanded(true, true);
        });

        initEpoxyFeed();

        // The view can be created again while the fragment instance lives on, so old subscriptions
        // are disposed first. Otherwise they would keep writing into views from the earlier layout
        // and deliver every update twice.
        if (disposableCurrentlyPlayingIndex != null) disposableCurrentlyPlayingIndex.dispose();
        if (disposablePlaylist != null) disposablePlaylist.dispose();
        if (disposableUser != null) disposableUser.dispose();

        disposableCurrentlyPlayingIndex = viewModel.observeCurrentlyPlaying().subscribe(i -> {
        });
        disposablePlaylist = viewModel.observePlaylist().subscribe(playlist -> {

            DisplayToolkit.loadImageUrl(playlist.getCoverUrl(), -1, playlistImage, null);
            DisplayToolkit.loadImageUrl(playlist.getImageUrl(), -1, playlistImageBackground, null);

            // With a null executor the text is measured on the library's default background
            // executor. The view waits for the result only when it lays out.
            playlistDescription.setTextFuture(PrecomputedTextCompat.getTextFuture(playlist.getDescription(),
                    playlistDescription.getTextMetricsParamsCompat(), null));

            // Each emission rebuilds the Epoxy models. The first build also fires the one-shot
            // listener added in initEpoxyFeed.
            epoxyController.setData(playlist.getItems());
        });
        disposableUser = viewModel.observeUser().subscribe(user -> {
            // Fills the playlist_by_x format string with the owner's username.
            username.setTextFuture(PrecomputedTextCompat.getTextFuture(String.format(BasicToolkit.getString(R.string.playlist_by_x), user.getUsername()),
                    username.getTextMetricsParamsCompat(), null));
            username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putString("USERNAME", user.getUsername());
                    // Opens that user's profile screen, passing the username under the "USERNAME"
                    // key.
                    parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.FOREIGN_PROFILE, b, null));
                }
            });
            famousIndicator.setVisibility(user.isFamous() ? View.VISIBLE : View.GONE);
        });

        observeScroll();


        // The onboarding dialog is shown only when the view model reports a first start. The
        // onboarding type's name serves as the fragment tag.
        if (viewModel.firstStart) {
            DialogFragmentOnBoarding dialogFragmentOnBoarding = new DialogFragmentOnBoarding();
            Bundle b = new Bundle();
            b.putSerializable("dfp", DialogFragmentOnBoarding.OnBoardingType.FEATURED_PLAYLISTS);
            dialogFragmentOnBoarding.setArguments(b);
            dialogFragmentOnBoarding.show(parentActivity.getSupportFragmentManager(), DialogFragmentOnBoarding.OnBoardingType.FEATURED_PLAYLISTS.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the worker thread if one was started, then releases all three subscriptions.
        stopHandlerThreadPlaylist();
        if (disposableCurrentlyPlayingIndex != null) {
            disposableCurrentlyPlayingIndex.dispose();
        }
        if (disposablePlaylist != null) {
            disposablePlaylist.dispose();
        }
        if (disposableUser != null) {
            disposableUser.dispose();
        }
    }
    //endregion

    //region logic
    //region init
    @Override
    protected Class<ViewModelFragmentFeaturedPlaylist> getViewModel() {
        return ViewModelFragmentFeaturedPlaylist.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }
    //endregion

    //region clicklistener
    @Override
    public void onClickPlay(FeaturedPlaylistItem item) {
        viewModel.play(item);
    }

    @Override
    public void onClickShowComment(FeaturedPlaylistItem item) {
        Bundle b = new Bundle();
        b.putString("dfp", item.getVideoCommentUrl());
        b.putParcelable("USER_OVERVIEW", viewModel.getUser());
        // Builds a "track - artist" label, for example "Song - Band", and falls back to an empty
        // string when the track name is null.
        b.putString("VAL_KEY", item.getTrackName() == null ? "" : item.getTrackName().concat(" - ").concat(item.getTrackArtistName()));
        parentActivity.navigateToDialog(new NavDirectionsDialog.NavState<>(NavDirectionsDialog.FEATUREDPLAYLIST_COMMENT, b, null));
    }

    @Override
    public void onClickHideComment(FeaturedPlaylistItem item) {
        // Hiding a comment just asks the parent activity to close the current dialog; the item
        // itself is not used.
        parentActivity.navigateToDialog(new NavDirectionsDialog.NavState<>(NavDirectionsDialog.CANCEL_DIALOG, null, null));
    }
    //endregion

    //region viewsetup
    private void initEpoxyFeed() {

        epoxyPlaylist.setHasFixedSize(true);
        // Keeps up to 50 off-screen row views bound, so scrolling back reuses them without
        // rebinding.
        epoxyPlaylist.setItemViewCacheSize(50);
        epoxyPlaylist.setDrawingCacheEnabled(true);
        epoxyPlaylist.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        epoxyPlaylist.setOverScrollMode(View.OVER_SCROLL_NEVER);

        epoxyController = new EpoxyControllerFeaturedPlaylist(this);
        // Epoxy drops models whose ids repeat within one build instead of failing on them.
        epoxyController.setFilterDuplicates(true);

        epoxyPlaylist.setController(epoxyController);

        // signals the view model once after the first model build
        epoxyController.addModelBuildListener(new OnModelBuildFinishedListener() {
            @Override
            public void onModelBuildFinished(@NonNull DiffResult result) {
                // The listener removes itself before signalling. As a result, onLoadingActionDone
                // runs once, after the first build only, even though every later setData rebuilds
                // the models.
                epoxyController.removeModelBuildListener(this);
                viewModel.onLoadingActionDone();
            }
        });

        layoutManager = new EasyScrollLayoutManager(getContext());
        layoutManager.setExtendedLayoutSpace(10);
        // Returns child views to the shared pool when the RecyclerView detaches from its window.
        layoutManager.setRecycleChildrenOnDetach(true);
        layoutManager.setSmoothScrollbarEnabled(false);

        epoxyPlaylist.setLayoutManager(layoutManager);
    }
    //endregion

    //region general methods
    //region handler
    private Handler startHandlerThreadPlaylist() {
        // Adding the current time to TAG gives each started thread a distinct name.
        handlerThreadPlaylist = new HandlerThread(TAG + System.currentTimeMillis());
        handlerThreadPlaylist.start();
        return new Handler(handlerThreadPlaylist.getLooper());
    }

    private void stopHandlerThreadPlaylist() {
        if (handlerThreadPlaylist != null) {
            // quitSafely lets messages already due be handled before the looper stops. The null
            // check covers the case where no thread was ever started.
            handlerThreadPlaylist.quitSafely();
        }
    }
    //endregion

    //region observer


    private void observeScroll() {
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
            // verticalOffset runs from 0 (fully expanded) to minus the total scroll range (fully
            // collapsed), so rate runs from 0 to 1.
            float distanceToTrigger = appBarLayout1.getTotalScrollRange();
            float rate = ((float) Math.abs(verticalOffset)) / distanceToTrigger;
            float alpha;
            float s;
            // Fully collapsed hides the content. Below 10% collapsed it stays fully opaque. In
            // between, opacity falls from about 0.675 at rate 0.1 toward 0 as rate nears 1. For a
            // range of 400 and an offset of -200, rate is 0.5, giving alpha 0.375.
            if (rate == 1) {
                alpha = 0;
            } else if (rate < 0.1) {
                alpha = 1;
            } else {
                alpha = (float) ((1 - rate) * 0.75);
            }
            // A zero duration applies the new alpha at once on every offset callback, so the fade
            // tracks the finger.
            scrollContent.animate().alpha(alpha).setDuration(0).start();
            // The background grows by up to 10% as the bar collapses; at rate 0.5 the scale is
            // 1.05.
            s = 1 + rate * 0.1f;
            playlistImageBackground.animate().scaleY(s).scaleX(s).setDuration(0).start();

        });
    }
    //endregion
    //endregion
    //endregion

    @Override
    public int getTheme() {
        // Overrides the base fragment's theme selection with a fixed value.
        return 1;
    }
}
