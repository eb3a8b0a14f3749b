/*
 * Displays a finished (past) stream of another user: an album-art gallery and a collapsing app bar
 * sit above a playlist of past playback items. onCreate hands the fragment arguments to the view
 * model. onFinalViewCreated binds the views, builds both Epoxy controllers and then subscribes to
 * the past-stream data. Each emission refills the playlist and renews the album-art subscription,
 * which feeds the gallery. onStop disposes the subscriptions and onStart renews them. Clicks on
 * the leave, share, profile and playlist views all end in parentActivity navigation calls.
 */
package com.pelralia.android.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.PrecomputedTextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.airbnb.epoxy.DiffResult;
import com.airbnb.epoxy.EpoxyRecyclerView;
import com.airbnb.epoxy.OnModelBuildFinishedListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.customviews.util.EasyScrollLayoutManager;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.dialogfragments.DialogFragmentChoice;
import com.pelralia.android.dialogfragments.base.BaseDialogFragment;
import com.pelralia.android.epoxy.controller.EpoxyControllerImageGallery;
import com.pelralia.android.epoxy.controller.EpoxyControllerPastStreamPlaylist;
import com.pelralia.android.fragments.base.BaseAsyncFragment;
import com.pelralia.android.model.AlbumArt;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.NavDirectionsDialog;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.model.feeditems.FeedItemHelper;
import com.pelralia.android.model.feeditems.PastPlaybackItem;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.util.toolkits.FirebaseDynamicLinkUtil;
import com.pelralia.android.util.toolkits.ShareUtil;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentPastStream;
import com.spotify.protocol.types.Image;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Collections;

/**
 * Also receives play taps from the playlist controller through its ClickListener interface.
 */
public class FragmentPastStream extends BaseAsyncFragment<ViewModelFragmentPastStream, ViewModelActivityMain>
        implements View.OnClickListener, EpoxyControllerPastStreamPlaylist.ClickListener {

    private View clickViewLeave, clickViewShare, contentHideView;
    private SimpleDraweeView profileImage;
    private AppCompatTextView exit, playbackInformation, playbackSubtext, streamName, streamSubtext;
    private AppCompatImageView exitImage;
    /**
     * Each holds at most one live Rx subscription; the observe methods dispose the previous one
     * before replacing it, and onStop disposes all three.
     */
    private Disposable disposableCurrentForeignFeedItem, disposableAlbumArt, disposablePlaylistItems;
    private LinearLayoutManager galleryLayoutManager;
    private EasyScrollLayoutManager playlistLayoutManager;
    private EpoxyControllerImageGallery imageGalleryController;
    private EpoxyControllerPastStreamPlaylist playlistController;
    private EpoxyRecyclerView epoxyImageGallery;
    private EpoxyRecyclerView epoxyRecyclerViewPlaylist;
    private ConstraintLayout scrollContent;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private View scrollShadow;
    /**
     * Set in onFinalViewCreated before observeScroll runs; the scroll listener subtracts it from
     * the app bar's total scroll range.
     */
    private int toolbarHeight;

    /**
     * True while the collapsed styling (theme 2, black header and back icon) is applied, so the
     * light styling is restored only once after leaving the fully collapsed state.
     */
    private boolean fontChanged = false;

    @Override
    public int getTheme() {
        // Theme 1 is the same id observeScroll restores when the bar expands again; theme 2 is
        // applied when fully collapsed.
        return 1;
    }

    @Override
    public boolean showBottomBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view callback, which matters because onContainerViewCreated and the
        // share and profile clicks read viewModel.currentUsername.
        viewModel.init(getArguments());
    }

    @Override
    protected void onContainerViewCreated(View view) {
        super.onContainerViewCreated(view);
        header.setText(viewModel.currentUsername);
    }

    @Override
    protected void onFinalViewCreated(View view) {

        appBarLayout = view.findViewById(R.id.appBarLayout);
        toolbar = view.findViewById(R.id.toolbar);
        epoxyImageGallery = view.findViewById(R.id.epoxyGallery);
        epoxyRecyclerViewPlaylist = view.findViewById(R.id.epoxyRecyclerViewPlaylist);
        scrollContent = view.findViewById(R.id.scrollContent);
        scrollShadow = view.findViewById(R.id.scrollShadow);
        contentHideView = view.findViewById(R.id.contentHideView);

        exitImage = view.findViewById(R.id.image_exit);
        exit = view.findViewById(R.id.text_exit);
        // A null executor lets PrecomputedTextCompat use its own default executor; the text is
        // laid out off the main thread and applied when ready.
        exit.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.leave), exit.getTextMetricsParamsCompat(), null));

        playbackInformation = view.findViewById(R.id.playbackInformation);
        playbackSubtext = view.findViewById(R.id.playbackSubtext);

        clickViewLeave = view.findViewById(R.id.clickView_leave);
        clickViewLeave.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View view) {
                Bundle bundle = new Bundle();
                // Opens the choice dialog in its stop-listening role; only a true result navigates
                // to STOP_LISTEN_PAST, so any other answer keeps the user on this screen.
                bundle.putSerializable("dfp", DialogFragmentChoice.Role.STOP_BEING_A_LISTENER);
                parentActivity.navigateToDialog(new NavDirectionsDialog.NavState<>(NavDirectionsDialog.OPEN_DIALOG_CHOICE, bundle, (BaseDialogFragment.BaseDialogFragmentCallback<Object>) (aBoolean, bundle1) -> {
                    if (aBoolean) {
                        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.STOP_LISTEN_PAST, null, null));
                    }
                }));
            }
        });
        clickViewShare = view.findViewById(R.id.clickView_share);
        clickViewShare.setOnClickListener(this);

        streamName = view.findViewById(R.id.streamName);
        streamSubtext = view.findViewById(R.id.streamSubtext);
        profileImage = view.findViewById(R.id.profileImage);
        profileImage.setOnClickListener(this);

        ViewGroup.MarginLayoutParams marginLayoutParams = ((ViewGroup.MarginLayoutParams)toolbar.getLayoutParams());
        // Toolbar height is twice the activity's top margin plus the back button height, e.g.
        // marginTop 24 and back height 48 give 96, kept in toolbarHeight for the scroll fade.
        marginLayoutParams.height = (parentActivity.marginTop * 2) + ((ViewGroup.MarginLayoutParams)back.getLayoutParams()).height;
        toolbarHeight = marginLayoutParams.height;
        toolbar.setLayoutParams(marginLayoutParams);

        // The controllers must exist before observePlaylistItems subscribes, because its emissions
        // call setData on the playlist and, through album art, on the gallery.
        initImageGallery();
        initPlaylist();
        observeScroll();
        observePlaylistItems();

        // Tapping the header jumps the playlist back to its first item and expands the app bar
        // with animation.
        header.setOnClickListener(v -> {
            playlistLayoutManager.scrollToPosition(0);
            appBarLayout.setExpanded(true, true);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only renews a subscription that onFinalViewCreated already made and onStop disposed;
        // album art is not renewed here because each playlist emission subscribes to it again.
        if (disposablePlaylistItems != null) {
            observePlaylistItems();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops all updates while the fragment is not visible.
        if (disposableCurrentForeignFeedItem != null) {
            disposableCurrentForeignFeedItem.dispose();
        }
        if (disposableAlbumArt != null) {
            disposableAlbumArt.dispose();
        }
        if (disposablePlaylistItems != null) {
            disposablePlaylistItems.dispose();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the view model flags that the stream was suspended in the background, showing this
        // fragment again leaves it at once; onResume makes the same check for the resume path.
        if (!hidden && viewModel.suspendedInBackground) {
            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.GO_BACK, null, null));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewModel.suspendedInBackground) {
            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.GO_BACK, null, null));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_stream_past;
    }

    @Override
    protected Class<ViewModelFragmentPastStream> getViewModel() {
        return ViewModelFragmentPastStream.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.clickView_share:
                // The deep link for the streamer's username is created asynchronously, and sharing
                // to other apps happens only once the callback delivers it.
                FirebaseDynamicLinkUtil.createDeeplinkLiveListen(parentActivity, viewModel.currentUsername, null, null, new SimpleCallback<String>() {
                    @Override
                    public void onResult(String firebaseDeeplink) {
                        ShareUtil.shareWithThirdPartyApps(parentActivity, firebaseDeeplink);
                    }
                });
                break;

            case R.id.profileImage:
            case R.id.username:
                // Own username leads to MY_PROFILE; any other username is passed under USERNAME to
                // FOREIGN_PROFILE.
                if (viewModel.currentUsername.equals(Playd.myUsername())) {
                    parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.MY_PROFILE, null, null));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("USERNAME", viewModel.currentUsername);
                    parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.FOREIGN_PROFILE, bundle, null));
                }
                break;
        }
    }

    @Override
    public void onClickPlay(PastPlaybackItem item) {
        Runnable runnable = () -> {
            Bundle bundle = new Bundle();
            // Passes the whole past playlist, the current feed item and the tapped item's playlist
            // index to START_LISTEN_PAST, not just the tapped item.
            bundle.putParcelableArrayList("SERVICE_LISTEN_PASTSTREAMITEMS", viewModel.pastStreamData.getValue());
            bundle.putParcelable("SERVICE_LISTEN_FEEDITEM", viewModel.currentFeedItem);
            bundle.putInt("VAL_KEY", item.getPlaylistIndex());
            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.START_LISTEN_PAST, bundle, false, null));
        };
        // Runs now if safe listening allows it, otherwise once the user has confirmed
        if (parentActivity.isSafeLiveListeningEnabled(isEnabled -> {
            if (isEnabled) runnable.run();
        })) {
            runnable.run();
        }
    }


    private void initImageGallery() {
        imageGalleryController = new EpoxyControllerImageGallery();
        // Epoxy drops models with repeated ids instead of failing, so one image emitted twice
        // shows once.
        imageGalleryController.setFilterDuplicates(true);
        epoxyImageGallery.setControllerAndBuildModels(imageGalleryController);
        galleryLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        galleryLayoutManager.setRecycleChildrenOnDetach(true);
        epoxyImageGallery.setLayoutManager(galleryLayoutManager);
        // Makes the horizontal gallery settle on exactly one image after each fling.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(epoxyImageGallery);
    }


    private void initPlaylist() {
        playlistController = new EpoxyControllerPastStreamPlaylist(this);
        playlistController.setFilterDuplicates(true);
        // Unlike the gallery, this only attaches the controller; its models are built when
        // observePlaylistItems calls setData.
        epoxyRecyclerViewPlaylist.setController(playlistController);
        playlistLayoutManager = new EasyScrollLayoutManager(getContext());
        playlistLayoutManager.setRecycleChildrenOnDetach(true);
        epoxyRecyclerViewPlaylist.setLayoutManager(playlistLayoutManager);
        // One-shot listener: after the first build it removes itself, scrolls to the top and
        // reports loading done, so later playlist updates neither scroll nor signal again.
        playlistController.addModelBuildListener(new OnModelBuildFinishedListener() {
            @Override
            public void onModelBuildFinished(@NonNull DiffResult result) {
                playlistController.removeModelBuildListener(this);
                epoxyRecyclerViewPlaylist.scrollToPosition(0);
                viewModel.onLoadingActionDone();
            }
        });
    }


    private void setFeedItemInformation(FeedItem feedItem) {
        famousIndicator.setVisibility(feedItem.isFamous() ? View.VISIBLE : View.GONE);

        playbackInformation.setTextFuture(PrecomputedTextCompat.getTextFuture(feedItem.getPlayback().getTrackName()
                .replace(" - ", "\n- "), playbackInformation.getTextMetricsParamsCompat(), null));

        playbackSubtext.setTextFuture(PrecomputedTextCompat.getTextFuture(feedItem.getPlayback().getTrackArtistName(), playbackSubtext.getTextMetricsParamsCompat(), null));
        DisplayToolkit.loadImageUrl(feedItem.getUserProfilePic(), DisplayToolkit.dpToPx(50f), profileImage, null);

        streamName.setTextFuture(PrecomputedTextCompat.getTextFuture(feedItem.getPlayback().getStreamName(), streamName.getTextMetricsParamsCompat(), null));
        streamSubtext.setTextFuture(PrecomputedTextCompat.getTextFuture(FeedItemHelper.getPastSpotStartedTimestampAsText(feedItem.getStreamStartedTimestamp(), System.currentTimeMillis()), streamSubtext.getTextMetricsParamsCompat(), null));
        header.setTextFuture(PrecomputedTextCompat.getTextFuture(feedItem.getUsername(), header.getTextMetricsParamsCompat(), null));
    }


    private void observeCurrentForeignFeedItem() {
    }


    private void observeCurrentForeignAlbumArt() {
        // Disposing first keeps one album-art subscription, although every playlist emission calls
        // this method again.
        if (disposableAlbumArt != null) {
            disposableAlbumArt.dispose();
        }
        disposableAlbumArt = parentViewModel.observeCurrentForeignAlbumArt(Image.Dimension.LARGE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    // Skips empty values and art that belongs to a different feed item than the
                    // one the activity view model tracks, so a stale emission does not replace
                    // this stream's art.
                    if (!bitmap.isEmpty() && viewModel.currentFeedItem.getId().equals(parentViewModel.getCurrentForeignFeedItem().getId())) {
                        // The gallery always holds a single item, the latest accepted album art.
                        imageGalleryController.setData(Collections.singletonList(new AlbumArt<>(bitmap)));
                    }
                });
    }

    private void observePlaylistItems() {
        if (disposablePlaylistItems != null) {
            // Drops the earlier subscription so a renewal from onStart does not deliver the same
            // data twice.
            disposablePlaylistItems.dispose();
        }
        disposablePlaylistItems = viewModel.observePastStreamData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pastPlaybackItems -> {
                    // The first setData here triggers the one-shot build listener added in
                    // initPlaylist.
                    playlistController.setData(pastPlaybackItems);
                    observeCurrentForeignFeedItem();
                    observeCurrentForeignAlbumArt();
                });
    }


    private void observeScroll() {
        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            // value is the scroll distance before the toolbar area, and value2 is collapse
            // progress; e.g. range 600 and toolbarHeight 96 give 504, so an offset of -252 yields
            // 0.5.
            float value = (float) appBarLayout.getTotalScrollRange() - toolbarHeight;
            float value2 = (float) Math.abs(verticalOffset) / value;
            float alpha;

            // Only at the exact full collapse does the screen switch to theme 2, fade in
            // contentHideView over 150 ms and tint the header and back icon black; fontChanged
            // makes the reverse run once on leaving.
            if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                DisplayToolkit.setTheme(parentActivity, 2);
                contentHideView.animate().alpha(1f).setDuration(150).start();
                header.setTextColor(BasicToolkit.getColor(R.color.colorBlack));
                back.setColorFilter(BasicToolkit.getColor(R.color.colorBlack));
                fontChanged = true;
            } else if (fontChanged) {
                DisplayToolkit.setTheme(parentActivity, 1);
                contentHideView.animate().alpha(0f).setDuration(150).start();
                header.setTextColor(BasicToolkit.getColor(R.color.colorPerfectWhite));
                back.setColorFilter(BasicToolkit.getColor(R.color.colorPerfectWhite));
                fontChanged = false;
            }

            // Content stays opaque below 0.4 progress and then fades along |ln(progress)|*0.75,
            // e.g. 0.5 gives about 0.52; at 1 or above it is hidden.
            if (value2 >= 1.0) {
                alpha = 0f;
            } else if (value2 < 0.4) {
                alpha = 1f;
            } else {
                alpha = (float) Math.abs(Math.log(value2) * 0.75);
            }
            // A zero duration applies the alpha at once, keeping it in step with the finger.
            scrollContent.animate().alpha(alpha).setDuration(0).start();
            scrollShadow.setAlpha(value2);

            // The gallery grows to at most about 10% past full collapse progress, e.g. progress
            // 0.5 scales it to 1.05.
            value2 *= 0.1f;
            float gallery = value2 + 1f;
            epoxyImageGallery.animate().scaleY(gallery).scaleX(gallery).setDuration(0).start();

        });
    }

}
