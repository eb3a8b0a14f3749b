/*
 * Drives the screen a user sees while listening to another host's live stream. Two subscriptions
 * feed it: the activity view model's current foreign feed item, whose emissions refresh the
 * header, recording indicator, playback info, cover gallery and host picture and re-initialise
 * this fragment's view model when the host changes, and a premium-state stream that toggles a
 * warning. Both are created in onFinalViewCreated, disposed in onStop and recreated in onStart
 * once they have existed. Clicks lead through parentActivity navigation to the listener list, the
 * host profile sheet, an exit confirmation, the mute toggle and a share sheet whose options first
 * build a deep link.
 */
package com.pelralia.android.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.text.PrecomputedTextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.activities.util.ActivityCopyToClipboard;
import com.pelralia.android.bottomsheetfragments.BottomSheetMoreLiveListener;
import com.pelralia.android.bottomsheetfragments.BottomSheetProfile;
import com.pelralia.android.bottomsheetfragments.BottomSheetReportUser;
import com.pelralia.android.bottomsheetfragments.BottomSheetShare;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.dialogfragments.DialogFragmentChoice;
import com.pelralia.android.dialogfragments.DialogFragmentRequestPermission;
import com.pelralia.android.dialogfragments.base.BaseDialogFragment;
import com.pelralia.android.fragments.base.BaseFragmentStream;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.NavDirectionsDialog;
import com.pelralia.android.model.Playback;
import com.pelralia.android.model.ProfilePicture;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.model.subscriptions.StompTopic;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.util.toolkits.FirebaseDynamicLinkUtil;
import com.pelralia.android.util.toolkits.ShareUtil;
import com.pelralia.android.util.toolkits.TrackingUtil;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentForeignStream;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The type argument ties the base class to ViewModelFragmentForeignStream, the same class
 * getViewModel returns.
 */
public class FragmentForeignStream extends BaseFragmentStream<ViewModelFragmentForeignStream> implements View.OnClickListener {

    /**
     * View references below stay null until initUI assigns them, so handlers and subscriptions
     * rely on initUI having run first.
     */
    private AppCompatTextView liveListenerCount;
    private SimpleDraweeView foreignProfileButton;
    private AppCompatImageView shareButton;
    private AppCompatImageView recordingButton;
    /**
     * Overlay copy of the microphone icon that animateRecording pulses, while recordingButton is
     * hidden during recording.
     */
    private AppCompatImageView recordingButtonAnimated;
    private AppCompatTextView spotifyFreeWarning;
    private ConstraintLayout listenerButton;
    private AppCompatImageView exitButton;

    /**
     * Built lazily on the first recording emission; because animateRecording only creates and
     * starts it while null, later recording emissions reuse the set already running.
     */
    private AnimatorSet recordingAnimationSet;

    /**
     * Besides holding the live subscriptions, a non-null value tells onStart that observation was
     * started before and must be renewed.
     */
    private Disposable disposableForeignFeedItem;
    private Disposable disposableSpotifyPremiumState;


    /*
    ############################  LIFECYCLE  ##################################
     */

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_foreignstream;
    }

    @Override
    protected void onContainerViewCreated(View view) {
        super.onContainerViewCreated(view);

        // preset top header name if needed
        FeedItem foreignFeedItem = parentViewModel.getCurrentForeignFeedItem();
        // Shows the stream name from the cached feed item before the subscription delivers; with
        // no cached item the header is left as it is.
        if (foreignFeedItem != null) header.setText(foreignFeedItem.getStreamName());
    }

    @Override
    protected void onFinalViewCreated(View view) {
        super.onFinalViewCreated(view);
        // Observation starts only here, after the base class has built the views that the
        // subscribers write to.
        observeForeignFeedItem();
        observeSpotifyPremiumState();

        // Clears the enter transition; any exception it raises is ignored.
        try {
            setEnterTransition(null);
        } catch (Exception ex) {}
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop disposes these subscriptions but leaves the fields set, so this check renews them
        // when the screen returns to the foreground.
        if (disposableForeignFeedItem != null) observeForeignFeedItem(); // resubscribe
        if (disposableSpotifyPremiumState != null) observeSpotifyPremiumState();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only disposes; the field keeps its reference so onStart can detect that a subscription
        // existed.
        if (disposableForeignFeedItem != null) disposableForeignFeedItem.dispose();
        if (disposableSpotifyPremiumState != null) disposableSpotifyPremiumState.dispose();
    }



    /*
    #######################  INITIALIZE  ###############################
     */

    @Override
    protected void initUI(View view) {
        super.initUI(view);
        // Each cast assumes the layout id is bound to this widget type; a mismatch fails here with
        // a ClassCastException.
        liveListenerCount = (AppCompatTextView)view.findViewById(R.id.liveListenerCount);
        spotifyFreeWarning = (AppCompatTextView)view.findViewById(R.id.spotifyFreeWarning);
        foreignProfileButton = (SimpleDraweeView)view.findViewById(R.id.foreignProfileButton);
        listenerButton = (ConstraintLayout)view.findViewById(R.id.listenerButton);
        recordingButton = (AppCompatImageView)view.findViewById(R.id.recordingButton);
        recordingButtonAnimated = (AppCompatImageView)view.findViewById(R.id.recordingButtonAnimated);
        shareButton = (AppCompatImageView)view.findViewById(R.id.shareButton);
        exitButton = (AppCompatImageView)view.findViewById(R.id.exitButton);
    }

    @Override
    protected void initClickListener() {
        super.initClickListener();

        foreignProfileButton.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                openProfileBottomSheet();
            }
        });

        listenerButton.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {

                // Taps are ignored while the count is empty or exactly "0"; for example "3"
                // continues, "0" returns.
                if (liveListenerCount.getText().length() == 0 || "0".contentEquals(liveListenerCount.getText()))
                    return;

                // The cast requires parentViewModel to be a ViewModelActivityMain at runtime.
                FeedItem feedItem = ((ViewModelActivityMain)parentViewModel).getCurrentForeignFeedItem();
                if (feedItem != null) {
                    Bundle bundle = new Bundle();
                    // The list screen receives the current feed item and StompTopic.NON_MEMBER
                    // under these keys; nothing opens when no foreign item is current.
                    bundle.putParcelable("SERVICE_LISTEN_FEEDITEM", feedItem);
                    bundle.putSerializable("VAL_KEY", StompTopic.NON_MEMBER);
                    parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.LIVE_LISTENER, bundle, null));
                }
            }
        });

        shareButton.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                TrackingUtil.c_shareInFOREIGNStreamClicked();
                onClickShare();
            }
        });

        exitButton.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                Bundle bundle = new Bundle();
                // Opens the choice dialog in its STOP_BEING_A_LISTENER role; the callback
                // navigates to STOP_LISTEN_LIVE only when the user confirms.
                bundle.putSerializable("dfp", DialogFragmentChoice.Role.STOP_BEING_A_LISTENER);
                parentActivity.navigateToDialog(new NavDirectionsDialog.NavState<>(NavDirectionsDialog.OPEN_DIALOG_CHOICE, bundle, (BaseDialogFragment.BaseDialogFragmentCallback<Object>) (confirmed, data) -> {
                    if (confirmed)
                        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.STOP_LISTEN_LIVE, null, null));
                }));
            }
        });

        // One listener serves both microphone icons, so either the static or the pulsing icon
        // toggles the mute state through the activity.
        SingleOnClickListener muteButtonListener = new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                parentActivity.switchDJMuteState();
            }
        };

        recordingButton.setOnClickListener(muteButtonListener);
        recordingButtonAnimated.setOnClickListener(muteButtonListener);
    }

    @Override
    protected Class<ViewModelFragmentForeignStream> getViewModel() {
        return ViewModelFragmentForeignStream.class;
    }



    /*
    ########################  LOGIC  ###############################
     */

    @Override
    protected void onLiveListenerChanged(final String count, boolean animate) {

        // check if value changed
        if (count.contentEquals(liveListenerCount.getText()))
            return;

        // Reached only when the text differs, so unchanged counts cause neither a new text layout
        // nor the bounce; the text is measured as a future using the view's metrics params.
        liveListenerCount.setTextFuture(PrecomputedTextCompat.getTextFuture(
                count, liveListenerCount.getTextMetricsParamsCompat(), null
        ));

        // listener changed, so animate listener button
        if (animate) {

            // Bounce: scales to 1.55 over 300 ms, then the end listener scales back to 1 over 150
            // ms, 450 ms in total. Setting the second listener replaces the first on this view's
            // animator, so the shrink's end does not start another grow.
            listenerButton.animate()
                .scaleY(1.55f)
                .scaleX(1.55f)
                .setDuration(300)
                .withLayer()
                .setInterpolator(new FastOutSlowInInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        listenerButton.animate()
                            .scaleY(1f)
                            .scaleX(1f)
                            .setDuration(150)
                            .withLayer()
                            .setInterpolator(new FastOutSlowInInterpolator())
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                }
                            });
                    }
                });
            }
        }


    @Override
    protected void onViewExpanded(boolean expanded) {
        // Alpha rather than visibility hides the warning while expanded, so it keeps its layout
        // space and premium-driven visibility is untouched.
        if (expanded) spotifyFreeWarning.setAlpha(0f);
        else spotifyFreeWarning.setAlpha(1f);
    }


    private void observeForeignFeedItem() {
        // Emissions are handled on the main thread because every branch writes to views or
        // navigates.
        disposableForeignFeedItem = ((ViewModelActivityMain)parentViewModel).observeCurrentForeignFeedItem()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(feedItemOptional -> {

                // check edge case; when foreign stream is stopped by user or djstream closes
                if (feedItemOptional.getVal() == null) {
                    // Runs only if a host was already set up; it marks the view model suspended
                    // and pops the screen when visible. Popping is skipped after state is saved,
                    // where a fragment transaction would fail, and any exception is swallowed.
                    if (viewModel.concernedUsername != null) {
                        viewModel.suspendedInBackground = true;
                        if (isVisible() && !isStateSaved()) // we are visible, but feed item is null -> stream has finished
                            try {
                                parentActivity.popFragment();
                            } catch (Exception ex) {}

                    }
                    return;
                }

                FeedItem feedItem = feedItemOptional.getVal();
                // May be null; the playback branch below treats null like paused.
                Playback playback = feedItem.getPlayback();

                /* update recording button for current host */
                if (feedItem.isRecording()) {
                    // Recording switches the activity to music volume mode and starts the pulse;
                    // otherwise the mode is reset and the static icon shown.
                    parentActivity.changeVolumeModeToMusic(0);
                    animateRecording(true);
                } else {
                    parentActivity.resetVolumeMode();
                    animateRecording(false);
                }
                if (feedItem.isRecordingMuted()) {
                    // Both icons get the same drawable so whichever is visible reflects the muted
                    // state.
                    recordingButton.setImageDrawable(BasicToolkit.getDrawable(R.mipmap.ic_voice_off_white_36dp));
                    recordingButtonAnimated.setImageDrawable(BasicToolkit.getDrawable(R.mipmap.ic_voice_off_white_36dp));
                } else {
                    recordingButton.setImageDrawable(BasicToolkit.getDrawable(R.mipmap.ic_account_voice_white_36dp));
                    recordingButtonAnimated.setImageDrawable(BasicToolkit.getDrawable(R.mipmap.ic_account_voice_white_36dp));
                }

                /* update playback or hide playback information */
                if (playback == null || playback.isPaused())
                    hidePlaybackInformation();
                else
                    viewModel.updatePlaybackInformation(playback.getTrackName(), playback.getTrackArtistName(), playback.getAlbumArt());

                /* update stream name */
                header.setText(feedItem.getStreamName());

                // Init items
                ProfilePicture streamCover = new ProfilePicture("streamCover", feedItem.getStreamCoverUrl());
                // The gallery is given a one-element list holding the stream cover.
                epoxyControllerGallery.setData(Collections.singletonList(streamCover));
                // The host picture is requested at 60 dp converted to pixels for the device
                // density.
                DisplayToolkit.loadImageUrl(feedItem.getUserProfilePic(), DisplayToolkit.dpToPx(60f), foreignProfileButton, null);

                // a different host resets the current subscriptions
                if (!feedItem.getUsername().equals(viewModel.concernedUsername)) {
                    // Must run before init: dropping the old host's subscriptions and clearing
                    // feedItemInitialized makes init treat the new host as fresh. On the first
                    // emission concernedUsername is null, so this branch also runs then.
                    viewModel.unsubscribeCurrent();
                    viewModel.feedItemInitialized = false;
                }

                // init view model
                if (viewModel.init(feedItem)) {
                    // Runs only when init reports it initialised, giving the group chat the
                    // current host's name.
                    epoxyControllerGroupChat.setDjUsername(viewModel.concernedUsername);

                    // user joined for the first time.
                    if (viewModel.firstStart)
                        parentActivity.getOnBoardingHelper().showOnBoarding_BeingALiveListener(parentActivity);
                }


                // Called on every non-null emission, whether or not init did any work.
                viewModel.onLoadingActionDone();
            });
    }

    private void observeSpotifyPremiumState() {
        disposableSpotifyPremiumState = viewModel.observeSpotifyPremiumState()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(premium -> {
                // Premium hides the warning with GONE, so it takes no layout space; non-premium
                // shows it.
                if (premium) spotifyFreeWarning.setVisibility(View.GONE);
                else spotifyFreeWarning.setVisibility(View.VISIBLE);
            });
    }

    /**
     * Animate microphone symbol, inform user that host is recording
     */
    private void animateRecording(boolean recording) {

        // A false value only shows the static icon again; an animation set already started is left
        // running.
        if (recording) {

            if (recordingAnimationSet == null) {

                // pulsing scale animation
                ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(recordingButtonAnimated,
                        PropertyValuesHolder.ofFloat("scaleX", 1.2f ),
                        PropertyValuesHolder.ofFloat("scaleY", 1.2f ));

                // Interpolates ARGB between two theme colours and applies each value as a colour
                // filter on the overlay icon.
                ValueAnimator colorAnimator = ValueAnimator.ofArgb(
                        BasicToolkit.getColor(R.color.colorTertiaryDark),
                        BasicToolkit.getColor(R.color.colorPerfectRed));
                colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        recordingButtonAnimated.setColorFilter((Integer)animator.getAnimatedValue());
                    }
                });


                scaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
                colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
                scaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
                colorAnimator.setRepeatMode(ValueAnimator.REVERSE);

                List<Animator> animatorList = new ArrayList<>();
                animatorList.add(scaleAnimator);
                animatorList.add(colorAnimator);

                recordingAnimationSet = new AnimatorSet();
                // The set's duration applies to both children, so each half-cycle lasts 800 ms and
                // a full pulse out and back takes 1600 ms.
                recordingAnimationSet.setDuration(800);
                recordingAnimationSet.setInterpolator(new FastOutSlowInInterpolator());
                recordingAnimationSet.playTogether(animatorList);
                recordingAnimationSet.start();
            }

            // Hiding the static icon leaves the pulsing overlay as the visible microphone while
            // recording.
            recordingButton.setVisibility(View.GONE);

        } else {
            recordingButton.setVisibility(View.VISIBLE);
        }
    }

    private void openProfileBottomSheet() {
        // No sheet opens while no foreign feed item is current.
        FeedItem feedItem = parentViewModel.getCurrentForeignFeedItem();
        if (feedItem == null) return;

        BottomSheetProfile bottomSheet = BottomSheetProfile.getInstance(feedItem);
        bottomSheet.setClickListener(() -> {

            bottomSheet.dismissAllowingStateLoss();

            // Re-reads the current item on click, since the host may have changed or the stream
            // ended while the sheet was open.
            FeedItem mFeedItem = ((ViewModelActivityMain)parentViewModel).getCurrentForeignFeedItem();
            if (mFeedItem == null) return;

            Bundle bundle = new Bundle();
            bundle.putString("USERNAME", mFeedItem.getUsername());
            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.FOREIGN_PROFILE, bundle, null));
        });

        parentActivity.showBottomSheet(bottomSheet);
    }

    @Override
    protected void openMoreView() {
        super.openMoreView();

        // The report option opens a fresh report sheet on top of the more-options sheet.
        BottomSheetMoreLiveListener bottomSheet = BottomSheetMoreLiveListener.getInstance();
        bottomSheet.setClickListener(new BottomSheetMoreLiveListener.ClickListener() {
            @Override
            public void onClickReport() {
                BottomSheetReportUser bottomSheetReportUser = new BottomSheetReportUser();
                parentActivity.showBottomSheet(bottomSheetReportUser);
            }
        });

        parentActivity.showBottomSheet(bottomSheet);
    }

    private void onClickShare() {
        // This item is captured for all share callbacks below, which therefore use the host as it
        // was when the sheet opened.
        FeedItem feedItem = parentViewModel.getCurrentForeignFeedItem();
        if (feedItem == null) return;

        BottomSheetShare bottomSheetShare = new BottomSheetShare();
        bottomSheetShare.setClickListener(new BottomSheetShare.ClickListener() {

            @Override
            public void onClickCopyLink() {
                // Flags an active share in the view model before the deep link is built
                // asynchronously.
                viewModel.isShareActive = true;

                showLoadingScreen();
                FirebaseDynamicLinkUtil.createDeeplinkLiveListen(parentActivity, feedItem.getUsername(), feedItem.getStreamName(), feedItem.getStreamCoverUrl(),
                        link -> {
                            // Once the link is ready it is passed as EXTRA_TEXT to the clipboard
                            // activity.
                            Intent intent = new Intent(parentActivity, ActivityCopyToClipboard.class);
                            intent.putExtra(Intent.EXTRA_TEXT, link);
                            parentActivity.startActivity(intent);
                        });
            }

            @Override
            public void onClickShareWithWhatsapp() {
                viewModel.isShareActive = true;

                showLoadingScreen();
                FirebaseDynamicLinkUtil.createDeeplinkLiveListen(parentActivity, feedItem.getUsername(), feedItem.getStreamName(), feedItem.getStreamCoverUrl(),
                        link -> {
                            // Any exception from starting the share intent is swallowed, so a
                            // failed launch shows nothing.
                            try { parentActivity.startActivity(ShareUtil.shareWithWhatsapp(link)); }
                            catch (Exception ex) {}
                        });
            }

            @Override
            public void onClickShareWithInstagramStory() {
                Runnable shareLambda = () -> {
                    // Re-reads the current item when the lambda runs, which may be after a
                    // permission dialog; only the username comes from the item captured at sheet
                    // open.
                    FeedItem mFeedItem = ((ViewModelActivityMain)parentViewModel).getCurrentForeignFeedItem();
                    if (mFeedItem == null) return;

                    viewModel.isInstagramStoryCalculationActive = true;
                    showLoadingScreen();
                    // A track id is passed only while playback exists and is not paused; otherwise
                    // null.
                    viewModel.shareLoop(mFeedItem.getPlayback() != null && !mFeedItem.getPlayback().isPaused() ? mFeedItem.getPlayback().getTrackId() : null, mFeedItem.getStreamCoverUrl(), feedItem.getUsername(), message -> {
                        // just post the progress of data loading
                        if (loadingProgress != null)
                            loadingProgress.setText(message);

                    }, intent -> {
                        // The flag is cleared and loading hidden before either outcome; a null
                        // intent shows a toast, otherwise the intent is started with request code
                        // 7.
                        viewModel.isInstagramStoryCalculationActive = false;

                        hideLoadingScreen();
                        if (intent == null) {
                            Toast.makeText(parentActivity, BasicToolkit.getString(R.string.site_not_found_infoText), Toast.LENGTH_SHORT).show();
                        } else {
                            try { parentActivity.startActivityForResult(intent, 7); }
                            catch (Exception ex) {}
                        }
                    });
                };

                // Both read and write storage permission must already be granted to share
                // immediately; otherwise the permission dialog runs the lambda only if granted.
                if (ActivityCompat.checkSelfPermission(parentActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(parentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    shareLambda.run();

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dfp", DialogFragmentRequestPermission.Permission.READ_AND_WRITE_STORAGE);
                    parentActivity.navigateToDialog(new NavDirectionsDialog.NavState<>(NavDirectionsDialog.PERMISSION, bundle, (BaseDialogFragment.BaseDialogFragmentCallback<Object>) (granted, data) -> {
                        if (granted) shareLambda.run();
                    }));
                }
            }

            @Override
            public void onClickShareWithPlayd() {
                viewModel.isShareActive = true;

                showLoadingScreen();
                FirebaseDynamicLinkUtil.createDeeplinkLiveListen(parentActivity, feedItem.getUsername(), feedItem.getStreamName(), feedItem.getStreamCoverUrl(),
                        link -> {
                            // Unlike the other link options, this callback hides the loading
                            // screen itself before handing the link to the activity view model's
                            // deep link handling.
                            hideLoadingScreen();
                            ((ViewModelActivityMain)parentViewModel).extractDeeplink(ShareUtil.shareWithPlayd(link));
                        });
            }

            @Override
            public void onClickShareWithOthers() {
                viewModel.isShareActive = true;

                showLoadingScreen();
                // The finished link goes to the third-party share helper together with the
                // activity.
                FirebaseDynamicLinkUtil.createDeeplinkLiveListen(parentActivity, feedItem.getUsername(), feedItem.getStreamName(), feedItem.getStreamCoverUrl(),
                        link -> ShareUtil.shareWithThirdPartyApps(parentActivity, link));
            }
        });

        parentActivity.showBottomSheet(bottomSheetShare);
    }
}
