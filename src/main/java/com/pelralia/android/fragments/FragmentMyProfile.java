/*
 * Shows the signed-in user's own profile: a horizontally paged image gallery, followed, follower
 * and live-minute counters, and a feed of the user's items, all fed by view-model streams.
 * onFinalViewCreated wires the views and subscribes. The counter, user and feed subscriptions last
 * until onDestroy, while the parent view model's currently-playing stream is disposed in onStop
 * and renewed in onStart. The user stream also fills the gallery, and on first start with a
 * missing biography or images it offers a dialog that leads to profile editing. Collapsing the app
 * bar fades the header content and enlarges the gallery; clicks navigate through the parent
 * activity.
 */
package com.pelralia.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.PrecomputedTextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.airbnb.epoxy.DiffResult;
import com.airbnb.epoxy.EpoxyRecyclerView;
import com.airbnb.epoxy.OnModelBuildFinishedListener;
import com.google.android.material.appbar.AppBarLayout;
import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.customviews.RectangleConstraintLayout;
import com.pelralia.android.dialogfragments.DialogFragmentChoice;
import com.pelralia.android.dialogfragments.base.BaseDialogFragment;
import com.pelralia.android.epoxy.controller.EpoxyControllerImageGallery;
import com.pelralia.android.epoxy.controller.EpoxyControllerMyProfileFeed;
import com.pelralia.android.fragments.base.BaseAsyncFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.NavDirectionsDialog;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentMyProfile;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class FragmentMyProfile
        extends BaseAsyncFragment<ViewModelFragmentMyProfile, ViewModelActivityMain>
        implements View.OnClickListener,
        EpoxyControllerMyProfileFeed.ClickListenerMyProfile {

    private EpoxyRecyclerView epoxyImageGallery;

    /**
     * Gallery controller; it receives a fresh copy of the images of every emitted user.
     */
    private EpoxyControllerImageGallery imageGalleryController;

    private EpoxyRecyclerView epoxyProfileFeed;

    /**
     * Feed controller; it also receives the id of the item that is currently playing, so it can
     * mark that item.
     */
    private EpoxyControllerMyProfileFeed profileFeedController;

    private LinearLayoutManager galleryLayoutManager;

    private LinearLayoutManager profileFeedLayoutManager;

    /**
     * Created only by startHandlerThreadMyProfileFeed; onDestroy quits it when it exists.
     */
    private HandlerThread handlerThreadMyProfileFeed;

    private AppBarLayout appBarLayout;


    private RectangleConstraintLayout scrollContent;

    private View scrollShadow;

    private View clickViewFollowed;

    private View clickViewFollowers;

    private AppCompatTextView numberFollowed;

    private AppCompatTextView numberFollowers;

    private AppCompatTextView numberLiveminutes;

    private AppCompatTextView infoTextLiveminutes;

    private Disposable disposableNumberFollowed;

    private Disposable disposableNumberFollowers;

    private Disposable disposableNumberLiveminutes;

    private Disposable disposableUser;

    private Disposable disposableMyProfileFeed;

    /**
     * Currently-playing subscription. Unlike the other disposables it is disposed in onStop and
     * renewed in onStart.
     */
    private Disposable disposableCurrentForeignFeedItem;

    @Override
    protected void onContainerViewCreated(View view) {
        super.onContainerViewCreated(view);

        header.setText(Playd.myUsername());
    }

    @Override
    protected void onFinalViewCreated(View view) {
        epoxyImageGallery = view.findViewById(R.id.epoxyGallery);
        epoxyProfileFeed = view.findViewById(R.id.epoxyProfileFeed);

        // Controllers and layout managers are set up before the subscriptions below, because the
        // user and feed streams call setData on them.
        initImageGallery();
        initProfileFeed();

        appBarLayout = view.findViewById(R.id.appBarLayout);

        scrollContent = view.findViewById(R.id.scrollContent);
        scrollShadow = view.findViewById(R.id.scrollShadow);

        clickViewFollowed = view.findViewById(R.id.clickView_followed);
        clickViewFollowers = view.findViewById(R.id.clickView_followers);

        numberFollowers = view.findViewById(R.id.number_followers);
        numberFollowed = view.findViewById(R.id.number_followed);
        numberLiveminutes = view.findViewById(R.id.number_liveminutes);
        infoTextLiveminutes = view.findViewById(R.id.infotext_liveminutes);

        AppCompatImageView more = view.findViewById(R.id.more);
        more.setImageResource(R.mipmap.ic_settings_outline_white_24dp);
        more.setOnClickListener(this);

        // Pushes the settings icon below the activity's reserved top area in the same way, keeping
        // its other margins.
        ViewGroup.MarginLayoutParams tmpLayoutParams = (ViewGroup.MarginLayoutParams) more.getLayoutParams();
        tmpLayoutParams.setMargins(tmpLayoutParams.leftMargin, parentActivity.marginTop,
                tmpLayoutParams.rightMargin, tmpLayoutParams.bottomMargin);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ViewGroup.MarginLayoutParams tmpLayoutParams2 = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        // The toolbar grows by the same offset: an icon layout height of 48 px with a marginTop of
        // 24 px gives a 72 px toolbar.
        tmpLayoutParams2.height = tmpLayoutParams.height + parentActivity.marginTop;
        toolbar.setLayoutParams(tmpLayoutParams2);

        // Tapping the header jumps the feed back to its first item and expands the app bar with
        // animation, undoing any collapse.
        header.setOnClickListener(v -> {
            epoxyProfileFeed.scrollToPosition(0);
            appBarLayout.setExpanded(true, true);
        });

        // Counts arrive as strings, and only exactly "0" removes the click listener so an empty
        // list cannot be opened; any other value attaches it again.
        disposableNumberFollowed = viewModel.observeFollowedCount().subscribe(someNumber -> {
            if (someNumber.equals("0")) {
                clickViewFollowed.setOnClickListener(null);
            } else {
                clickViewFollowed.setOnClickListener(this);
            }
            numberFollowed.setTextFuture(PrecomputedTextCompat.getTextFuture(someNumber, numberFollowed.getTextMetricsParamsCompat(), null));
        });

        disposableNumberFollowers = viewModel.observeFollowersCount().subscribe(someNumber -> {
            if (someNumber.equals("0")) {
                clickViewFollowers.setOnClickListener(null);
            } else {
                clickViewFollowers.setOnClickListener(this);
            }
            numberFollowers.setTextFuture(PrecomputedTextCompat.getTextFuture(someNumber, numberFollowers.getTextMetricsParamsCompat(), null));
        });

        // The fixed label is set with each number, so it appears together with the first count.
        disposableNumberLiveminutes = viewModel.observeMinsLiveCount().subscribe(someNumber -> {
            numberLiveminutes.setTextFuture(PrecomputedTextCompat.getTextFuture(someNumber, numberLiveminutes.getTextMetricsParamsCompat(), null));
            infoTextLiveminutes.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.liveMinutes), infoTextLiveminutes.getTextMetricsParamsCompat(), null));
        });

        disposableUser = viewModel.observeUser()
                .subscribe(someUser -> {
                    // Shows or hides the famous indicator from the user's flag on every emission.
                    if (someUser.isFamous()) {
                        famousIndicator.setVisibility(View.VISIBLE);
                    } else {
                        famousIndicator.setVisibility(View.GONE);
                    }

                    // The gallery gets a new list holding the user's images rather than the user's
                    // own list object.
                    imageGalleryController.setData(new ArrayList<>(someUser.getImages()));

                    // A biography counts as empty when it is null or has no characters; images
                    // count as empty when the list is null or has no entries.
                    boolean emptyBiography = someUser.getBiography() == null || someUser.getBiography().isEmpty();
                    boolean emptyImages = someUser.getImages() == null || someUser.getImages().isEmpty();

                    // The completion prompt appears only when the view model reports a first start
                    // and the biography or images are empty. Confirming the choice dialog opens
                    // the edit screen; declining does nothing.
                    if (viewModel.isFirstStart() && (emptyBiography || emptyImages)) {
                        Bundle tmpDialogFragmentParams = new Bundle();
                        tmpDialogFragmentParams.putSerializable("dfp", DialogFragmentChoice.Role.COMPLETE_PROFILE);

                        parentActivity.navigateToDialog(new NavDirectionsDialog.NavState<>(NavDirectionsDialog.OPEN_DIALOG_CHOICE, tmpDialogFragmentParams, (BaseDialogFragment.BaseDialogFragmentCallback<Object>) (confirmed, data) -> {
                            if (confirmed) {
                                onClickEditProfile();
                            }
                        }));
                    }
                });

        // Each emission replaces the feed's models, and the first build also fires the one-time
        // loading listener set in initProfileFeed.
        disposableMyProfileFeed = viewModel.observeMyProfileFeed().subscribe(someItems -> {
            profileFeedController.setData(someItems);
        });

        observeScroll();

        observeCurrentForeignFeedItem();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Renews the currently-playing subscription only if one was made before; the first one is
        // made in onFinalViewCreated.
        if (disposableCurrentForeignFeedItem != null) {
            observeCurrentForeignFeedItem();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (disposableCurrentForeignFeedItem != null) {
            disposableCurrentForeignFeedItem.dispose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The long-lived streams end here. The adapters are then detached so the RecyclerViews
        // drop their controllers, and any handler thread is quit.
        if (disposableNumberFollowed != null) {
            disposableNumberFollowed.dispose();
        }
        if (disposableNumberFollowers != null) {
            disposableNumberFollowers.dispose();
        }
        if (disposableNumberLiveminutes != null) {
            disposableNumberLiveminutes.dispose();
        }
        if (disposableUser != null) {
            disposableUser.dispose();
        }
        if (disposableMyProfileFeed != null) {
            disposableMyProfileFeed.dispose();
        }

        if(epoxyImageGallery != null) {
            epoxyImageGallery.setAdapter(null);
        }
        if(epoxyProfileFeed != null) {
            epoxyProfileFeed.setAdapter(null);
        }

        stopHandlerThreadMyProfileFeed();
    }

    @Override
    public int getTheme() {
        return 1;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_profile;
    }

    @Override
    protected Class<ViewModelFragmentMyProfile> getViewModel() {
        return ViewModelFragmentMyProfile.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    @Override
    public void onClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.more:
                parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.SETTINGS, null, null));
                break;
            case R.id.clickViewLeft:
                scrollBackwards();
                break;
            case R.id.clickViewRight:
                scrollForwards();
                break;
            // Both list screens get the user's own username. The followed list is opened with
            // SUBSCRIPTION_TYPE 1 and the followers list with 2.
            case R.id.clickView_followed:
                Bundle dataFollowed = new Bundle();
                dataFollowed.putString("USERNAME", Playd.myUsername());
                dataFollowed.putInt("SUBSCRIPTION_TYPE", 1);
                parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.LIST_FOLLOWED, dataFollowed, null));
                break;
            case R.id.clickView_followers:
                Bundle dataFollowers = new Bundle();
                dataFollowers.putString("USERNAME", Playd.myUsername());
                dataFollowers.putInt("SUBSCRIPTION_TYPE", 2);
                parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.LIST_FOLLOWERS, dataFollowers, null));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickEditProfile() {
        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.EDIT_MY_PROFILE, null, null));
    }

    @Override
    public void onClickMyPlaydProfessional() {
        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.MY_PLAYD_PROFESSIONAL, null, null));
    }

    /**
     * The past-stream screen gets the item's username and the item itself as a Parcelable under
     * "VAL_KEY".
     */
    @Override
    public void onClickPastStream(FeedItem pastStream) {
        Bundle tmpBundle = new Bundle();
        tmpBundle.putString("USERNAME", pastStream.getUsername());
        tmpBundle.putParcelable("VAL_KEY", pastStream);

        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.PAST_STREAM, tmpBundle, null));
    }

    /**
     * Any earlier subscription is disposed first so that onStart never stacks two. Emissions are
     * moved to the main thread because they update the feed controller. A null item clears the
     * playing mark; otherwise its id is passed.
     */
    private void observeCurrentForeignFeedItem() {
        if (disposableCurrentForeignFeedItem != null) {
            disposableCurrentForeignFeedItem.dispose();
        }
        disposableCurrentForeignFeedItem = parentViewModel.observeCurrentForeignFeedItem()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tmpCurrentStream -> {
                    FeedItem tmpStream = tmpCurrentStream.getVal();

                    if (tmpStream == null) {
                        profileFeedController.setCurrentlyPlayingId(null);
                    } else {
                        profileFeedController.setCurrentlyPlayingId(tmpStream.getId());
                    }
                });
    }

    private void initImageGallery() {
        imageGalleryController = new EpoxyControllerImageGallery(this, this);
        imageGalleryController.setFilterDuplicates(true);
        epoxyImageGallery.setController(imageGalleryController);

        // The horizontal layout together with PagerSnapHelper makes the gallery settle on one
        // image per swipe.
        galleryLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        galleryLayoutManager.setRecycleChildrenOnDetach(true);
        epoxyImageGallery.setLayoutManager(galleryLayoutManager);

        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(epoxyImageGallery);

    }

    /**
     * The target is the first fully visible position plus one, so with the third of five images
     * showing (position 2) it scrolls to position 3. When no item is fully visible the layout
     * manager returns -1, which yields position 0.
     */
    private void scrollForwards() {
        int position = galleryLayoutManager.findFirstCompletelyVisibleItemPosition() + 1;
        if (position <= galleryLayoutManager.getItemCount()) {
            epoxyImageGallery.scrollToPosition(position);
        }
    }

    /**
     * The target is the first fully visible position minus one, and positions below zero are
     * ignored, so the first image and the no-item result (-1 gives -2) do nothing.
     */
    private void scrollBackwards() {
        int position = galleryLayoutManager.findFirstCompletelyVisibleItemPosition() - 1;
        if (position >= 0) {
            epoxyImageGallery.scrollToPosition(position);
        }
    }

    private void initProfileFeed() {
        profileFeedController = new EpoxyControllerMyProfileFeed(this);
        profileFeedController.setFilterDuplicates(true);
        epoxyProfileFeed.setController(profileFeedController);

        // Report loading done after the first model build only
        profileFeedController.addModelBuildListener(new OnModelBuildFinishedListener() {
            @Override
            public void onModelBuildFinished(@NonNull DiffResult tmpDiffResult) {
                viewModel.onLoadingActionDone();
                profileFeedController.removeModelBuildListener(this);
            }
        });

        // setHasFixedSize tells RecyclerView that adapter changes do not change its own size. Up
        // to 50 off-screen item views are kept ready without rebinding.
        epoxyProfileFeed.setHasFixedSize(true);
        epoxyProfileFeed.setItemViewCacheSize(50);
        epoxyProfileFeed.setDrawingCacheEnabled(true);
        epoxyProfileFeed.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        profileFeedLayoutManager = new LinearLayoutManager(getContext());
        profileFeedLayoutManager.setRecycleChildrenOnDetach(true);
        epoxyProfileFeed.setLayoutManager(profileFeedLayoutManager);
    }

    private void observeScroll() {
        // Progress is the absolute offset divided by the total scroll range, from 0 expanded to 1
        // collapsed. Content alpha stays 1 below 0.75, then follows |ln(p)·3.25|: about 0.94 at
        // 0.75, about 0.34 at 0.9, and exactly 0 at 1. The shadow alpha equals the progress, and
        // the gallery scales from 1.0 up to 1.1.
        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            float maxScroll = appBarLayout.getTotalScrollRange();
            float percentageScrolled = (Math.abs(verticalOffset)) / maxScroll;

            float currentAlpha = 0;

            if (percentageScrolled == 1) {
                currentAlpha = 0f;
            } else if (percentageScrolled < .75) {
                currentAlpha = 1f;
            } else {
                currentAlpha = (float) Math.abs((Math.log(percentageScrolled) * 3.25));
            }

            scrollContent.animate().alpha(currentAlpha).setDuration(0).start();

            scrollShadow.setAlpha(percentageScrolled);

            float scale = 1f + 0.1f * percentageScrolled;
            epoxyImageGallery.animate().scaleY(scale).scaleX(scale)
                    .setDuration(0)
                    .start();
        });

    }

    /**
     * The thread name is TAG plus the current time in milliseconds, and the returned Handler posts
     * to that thread's looper. The thread runs until stopHandlerThreadMyProfileFeed quits it.
     */
    private Handler startHandlerThreadMyProfileFeed() {
        handlerThreadMyProfileFeed = new HandlerThread(TAG + System.currentTimeMillis());
        handlerThreadMyProfileFeed.start();
        return new Handler(handlerThreadMyProfileFeed.getLooper());
    }

    /**
     * quitSafely lets messages that are already due finish, then ends the looper; delayed messages
     * that are not yet due are dropped.
     */
    private void stopHandlerThreadMyProfileFeed() {
        if (handlerThreadMyProfileFeed != null) {
            handlerThreadMyProfileFeed.quitSafely();
        }
    }
}
