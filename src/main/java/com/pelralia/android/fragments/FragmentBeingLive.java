/*
 * Runs the screen a user sees while broadcasting their own live stream. It mirrors the user's
 * current feed item from the activity view model into the header, cover gallery, playback info,
 * chat and a pulsing record button, and lets the user toggle audio, open the listener list, share,
 * open Spotify or stop the stream. The feed-item and Spotify subscriptions are first made once the
 * final view exists, disposed in onStop and remade in onStart. Starting audio may go through a
 * permission dialog, then shows an overlay inflated into the parent container. Any later feed-item
 * emission, the abort button or back removes that overlay.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.text.PrecomputedTextCompat;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.airbnb.lottie.LottieAnimationView;
import com.pelralia.android.R;
import com.pelralia.android.activities.util.ActivityCopyToClipboard;
import com.pelralia.android.application.Playd;
import com.pelralia.android.bottomsheetfragments.BottomSheetMoreBeingLive;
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
import com.pelralia.android.spotify.util.SpotifyHelper;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.util.toolkits.FirebaseDynamicLinkUtil;
import com.pelralia.android.util.toolkits.ShareUtil;
import com.pelralia.android.util.toolkits.TrackingUtil;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentBeingLive;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

/**
 * Implementing RecordingEvent lets the view model call back into this fragment; onCreate registers
 * it, and a recording timeout arrives through onRecordingTimeout.
 */
public class FragmentBeingLive extends BaseFragmentStream<ViewModelFragmentBeingLive> implements ViewModelFragmentBeingLive.RecordingEvent {

    // Views
    private ConstraintLayout listenerButton;
    /**
     * The parent passed to onCreateView, not this fragment's own root; the voice loading overlay
     * is added to it and removed from it, and both paths check it for null.
     */
    protected ViewGroup container;
    private AppCompatTextView liveListenerCount;
    /**
     * Both recording buttons share one click listener. The plain one is hidden while a recording
     * state is shown and made visible again otherwise, while the animated one carries the pulse.
     */
    private AppCompatImageView recordingButton, recordingButtonAnimated, spotifyButton, shareButton, exitButton;
    /**
     * Non-null only from the async inflate callback in showVoiceLoadingScreen until the end of the
     * hide animation in hideVoiceLoadingScreen.
     */
    private View loadingScreenVoiceStream;

    // Disposables
    private Disposable disposableMyFeedItem;
    /**
     * Both disposables are kept after disposal so onStart can tell an earlier subscription that
     * onStop ended from one that never existed.
     */
    private Disposable disposableSpotifyActiveState;
    /**
     * The infinite pulse for the animated button, built lazily on the first recording state and
     * reused while it exists.
     */
    private AnimatorSet recordingAnimationSet;

    // ----------
    // Lifecycle
    // ----------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After this, a recording timeout raised by the view model reaches onRecordingTimeout,
        // which stops the stream.
        viewModel.setRecordingEvent(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved so the loading overlay can later be attached beside this fragment's view inside
        // the same parent.
        this.container = container;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onContainerViewCreated(View container) {
        super.onContainerViewCreated(container);

        // An initial header from the view model; each non-null feed item later overwrites it with
        // that item's stream name.
        header.setText(viewModel.getStreamName());
    }

    @Override
    protected void onFinalViewCreated(View finalView) {
        super.onFinalViewCreated(finalView);

        // Subscribing here guarantees that the views found in initUI exist before the first
        // emission touches them; onStart only resubscribes after onStop has disposed.
        observeMyFeedItem();
        observeSpotifyActiveState();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The first subscriptions are made in onFinalViewCreated. A disposed disposable here means
        // onStop disposed an earlier one, so we subscribe again. Null means the view is not built
        // yet, and a live one means onFinalViewCreated already subscribed; subscribing then would
        // double up.
        if (disposableMyFeedItem != null && disposableMyFeedItem.isDisposed()) {
            observeMyFeedItem();
        }

        if (disposableSpotifyActiveState != null && disposableSpotifyActiveState.isDisposed()) {
            observeSpotifyActiveState();
        }

        // Add keep screen on flag
        try {
            // Any exception while reaching the window is swallowed, so a failure here never breaks
            // onStart; the flag is cleared again in onStop.
            parentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Only disposed, not nulled, because onStart uses the disposed state as its signal to
        // subscribe again.
        if (disposableMyFeedItem != null) {
            disposableMyFeedItem.dispose();
        }

        if (disposableSpotifyActiveState != null) {
            disposableSpotifyActiveState.dispose();
        }

        // Remove keep screen on flag
        try {
            // Clearing the flag mirrors onStart, so the screen stays awake only while this
            // fragment is started.
            parentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling stops the infinitely repeating pulse for the destroyed view; nulling it makes
        // animateRecording build a fresh set bound to the next view.
        if (recordingAnimationSet != null) {
            recordingAnimationSet.cancel();
            recordingAnimationSet = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        // The base handler runs here for its side effects and its result is dropped; the last
        // branch calls it again to get the return value.
        super.onBackPressed();

        // Upload view is shown - do nothing
        if (viewModel.recordingFinishedViewShown) {
            // While the finished/upload view is up, back is consumed and has no effect.
            return true;
        } else

            // Voice loading screen is shown
            if (viewModel.recordingInitViewShown) {
                // Back during the start-audio overlay aborts the stream start and dismisses the
                // overlay, like the abort button but in the opposite order.
                parentActivity.stopAntMediaNow();
                hideVoiceLoadingScreen();

                return true;
            } else {
                // If the fragment just below this one is FragmentGoLive, both are popped. For
                // example, with a stack of [Home, FragmentGoLive, FragmentBeingLive], the size is
                // 3, index 1 holds FragmentGoLive, and back returns straight to Home.
                Stack<Fragment> currentStack = parentActivity.fragNavController.getCurrentStack();

                // Allow to go back to fragment go live
                if (currentStack != null && currentStack.size() > 1 && currentStack.get(currentStack.size() - 2) instanceof FragmentGoLive) {
                    parentActivity.popFragments(2);
                    return true;
                } else {
                    // Any other stack shape falls through to the base back handling.
                    return super.onBackPressed();
                }
            }
    }

    // ---
    // UI
    // ---

    @Override
    protected void initUI(View root) {
        super.initUI(root);

        liveListenerCount = root.findViewById(R.id.liveListenerCount);
        recordingButton = root.findViewById(R.id.recordingButton);
        recordingButtonAnimated = root.findViewById(R.id.recordingButtonAnimated);
        listenerButton = root.findViewById(R.id.listenerButton);
        spotifyButton = root.findViewById(R.id.spotifyButton);
        shareButton = root.findViewById(R.id.shareButton);
        exitButton = root.findViewById(R.id.exitButton);
    }

    @Override
    protected void initClickListener() {
        super.initClickListener();

        listenerButton.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The list opens only for a non-empty count other than "0". A count of "3"
                // navigates; "" or "0" does nothing.
                if (liveListenerCount.getText().length() != 0 && !"0".contentEquals(liveListenerCount.getText())) {
                    Bundle args = new Bundle();
                    // The listener screen receives the DJ topic under "VAL_KEY".
                    args.putSerializable("VAL_KEY", StompTopic.DJ);
                    parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.LIVE_LISTENER, args, null));
                }
            }
        });

        spotifyButton.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View view) {
                openSpotify();
            }
        });

        shareButton.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                TrackingUtil.c_shareInMYStreamClicked();
                onClickShare();
            }
        });

        exitButton.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                Bundle args = new Bundle();
                args.putSerializable("dfp", DialogFragmentChoice.Role.STOP_BEING_LIVE);

                // Stopping needs confirmation. The choice dialog runs in the STOP_BEING_LIVE role,
                // and only a successful result navigates to the stop screen; a cancel leaves the
                // stream running.
                parentActivity.navigateToDialog(new NavDirectionsDialog.NavState<>(NavDirectionsDialog.OPEN_DIALOG_CHOICE,
                        args, (BaseDialogFragment.BaseDialogFragmentCallback<Object>) (success, object) -> {
                    if (success) {
                        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.STOP_BEING_LIVE, null, null));
                    }
                }));
            }
        });

        // The direction is decided from the activity's isRecording at click time, not from which
        // button is visible, so both buttons behave the same.
        SingleOnClickListener singleRecordingClickListener = new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (parentActivity.isRecording()) {
                    switchAudioStreamingState(false);
                } else {
                    switchAudioStreamingState(true);
                }
            }
        };

        recordingButton.setOnClickListener(singleRecordingClickListener);
        recordingButtonAnimated.setOnClickListener(singleRecordingClickListener);
    }

    /**
     * Starting needs both RECORD_AUDIO and MODIFY_AUDIO_SETTINGS. If either is missing, a
     * permission dialog opens, and only a successful result goes on to showVoiceLoadingScreen,
     * which performs the actual toggle; a denial leaves audio off. Stopping mutes at once, then
     * toggles the activity's streaming state.
     */
    private void switchAudioStreamingState(boolean startRecording) {
        if (startRecording) {
            if (ActivityCompat.checkSelfPermission(parentActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(parentActivity, Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) {

                Bundle args = new Bundle();
                args.putSerializable("dfp", DialogFragmentRequestPermission.Permission.AUDIO);

                parentActivity.navigateToDialog(new NavDirectionsDialog.NavState<>(NavDirectionsDialog.PERMISSION,
                        args, (BaseDialogFragment.BaseDialogFragmentCallback<Object>) (success, object) -> {
                    if (success) {
                        showVoiceLoadingScreen();
                    }
                }));
            } else {
                showVoiceLoadingScreen();
            }
        } else {
            parentActivity.muteAntMedia();

            // The toggle is posted on the button's message queue and runs 100 ms after the mute
            // call rather than in the same step.
            recordingButton.postDelayed(() -> parentActivity.switchAudioStreamingState(), 100);
        }
    }

    @Override
    protected Class<ViewModelFragmentBeingLive> getViewModel() {
        // The base class uses this class to obtain the typed viewModel for this screen.
        return ViewModelFragmentBeingLive.class;
    }

    // ----------
    // Left list side
    // ----------

    @Override
    protected void onLiveListenerChanged(String liveListenerNumber, boolean increased) {
        // Do nothing if value not changed
        if (!liveListenerNumber.contentEquals(liveListenerCount.getText())) {
            // get the precomputed text
            liveListenerCount.setTextFuture(
                    PrecomputedTextCompat.getTextFuture(liveListenerNumber,
                            liveListenerCount.getTextMetricsParamsCompat(), null));

            // The text goes in through a precomputed-text future, and only when the value differs,
            // so an unchanged count neither updates the label nor pulses. Only an increase pulses
            // the listener button.
            if (increased) {
                // The grow step scales the button to 1.55 over 300 ms on a hardware layer; its end
                // listener chains the shrink back to 1.
                listenerButton.animate()
                        .scaleY(1.55f).scaleX(1.55f).setDuration(300)
                        .withLayer()
                        .setInterpolator(new DecelerateInterpolator(1.2f))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                // The shrink sets its own no-op listener because a
                                // ViewPropertyAnimator keeps one listener per view. Without
                                // replacing it, the grow listener would fire again when the shrink
                                // ends and restart the grow.
                                listenerButton.animate()
                                        .scaleY(1f).scaleX(1f).setDuration(150)
                                        .withLayer()
                                        .setInterpolator(new DecelerateInterpolator(1.2f))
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
    }

    private void observeMyFeedItem() {
        // The activity view model is cast to ViewModelActivityMain to reach its feed-item stream.
        // Emissions less than 50 ms apart collapse into the last one, and results are moved to the
        // main thread because every branch touches views.
        disposableMyFeedItem = ((ViewModelActivityMain) parentViewModel).observeMyCurrentMyFeedItem()
                .debounce(50, TimeUnit.MILLISECONDS) // Debounce to prevent unnecessary calls
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(wrapper -> {
                    // A wrapper holding null means the user currently has no own feed item; the
                    // else branch handles that.
                    if (wrapper.getVal() != null) {
                        FeedItem currentFeedItem = wrapper.getVal();

                        // The playback is read once here and used for both the paused check and
                        // the track fields below.
                        Playback copiedPlayback = currentFeedItem.getPlayback();

                        // Update recording button
                        changeRecordingState(currentFeedItem.isRecording());
                        viewModel.onRecordingChanged(currentFeedItem.isRecording());

                        // Update playback information
                        if (copiedPlayback != null && !copiedPlayback.isPaused()) {
                            viewModel.updatePlaybackInformation(copiedPlayback.getTrackName(), copiedPlayback.getTrackArtistName(), copiedPlayback.getAlbumArt());
                        } else {
                            hidePlaybackInformation();
                        }

                        // Update text view
                        header.setText(currentFeedItem.getStreamName());

                        // Update image view with profile pic
                        epoxyControllerGallery.setData(Collections.singletonList(new ProfilePicture(currentFeedItem.getStreamCoverUrl(), currentFeedItem.getStreamCoverUrl())));

                        // The DJ username for chat and, on a first start, the DJ onboarding are
                        // applied only when viewModel.init returns true for this item.
                        if (viewModel.init(currentFeedItem)) {
                            epoxyControllerGroupChat.setDjUsername(viewModel.concernedUsername);

                            if (viewModel.firstStart) {
                                parentActivity.getOnBoardingHelper().showOnBoarding_BeingADJ(parentActivity);
                            }
                        }

                        // Runs on every non-null emission, whatever init returned.
                        viewModel.onLoadingActionDone(); // Hide loading
                    } else {
                        // A null item matters only after a feed item has been initialized. The
                        // fragment is then marked suspended and leaves the screen, but only while
                        // it is visible and its state is not yet saved.
                        if (viewModel.feedItemInitialized) {
                            viewModel.suspendedInBackground = true;

                            if (isVisible() && !isStateSaved()) {
                                // Leave this screen, also removing FragmentGoLive when it lies directly below
                                Stack<Fragment> currentStack = parentActivity.fragNavController.getCurrentStack();
                                // The same rule as onBackPressed: a FragmentGoLive directly below
                                // is popped together with this screen.
                                if (currentStack != null && currentStack.size() > 1 && currentStack.get(currentStack.size() - 2) instanceof FragmentGoLive) {
                                    parentActivity.popFragments(2);
                                } else {
                                    parentActivity.popFragment();
                                }
                            }
                        }
                    }
                });
    }

    private void observeSpotifyActiveState() {
        // The Spotify button is tinted Spotify green while the state is true and the tertiary dark
        // color otherwise.
        disposableSpotifyActiveState = viewModel.observeSpotifyActiveState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                    if (state) {
                        spotifyButton.setColorFilter(BasicToolkit.getColor(R.color.colorGreenSpotify));
                    } else {
                        spotifyButton.setColorFilter(BasicToolkit.getColor(R.color.colorTertiaryDark));
                    }
                });
    }

    //--------------------
    //Recording animations
    //--------------------
    private void changeRecordingState(boolean recording) {
        // The overlay is hidden first, so a recording state reported by the feed item always
        // replaces the loading view.
        hideVoiceLoadingScreen();
        animateRecording(recording);
    }

    /**
     * For a recording state, the pulse is built once and started, and the plain button is hidden.
     * For a non-recording state, only the plain button is shown again; the pulse set is left as it
     * is.
     */
    private void animateRecording(boolean recording) {
        if (recording) {
            if (recordingAnimationSet == null) {
                // With one value per holder, the scale animates from the button's current scale to
                // 1.2.
                ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(recordingButtonAnimated,
                        PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.2f));

                // ofArgb interpolates the color channel by channel from tertiary dark to red, and
                // each frame applies the value as the button's color filter.
                ValueAnimator valueAnimator = ValueAnimator.ofArgb(BasicToolkit.getColor(R.color.colorTertiaryDark), BasicToolkit.getColor(R.color.colorPerfectRed));
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        recordingButtonAnimated.setColorFilter((int) animator.getAnimatedValue());
                    }
                });

                // Set repeat count and mode
                objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                // Both children repeat forever and reverse each cycle. With the set's 800 ms
                // duration, the button grows and reddens over 0 to 800 ms, returns over 800 to
                // 1600 ms, and repeats.
                valueAnimator.setRepeatCount(ValueAnimator.INFINITE);

                objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                valueAnimator.setRepeatMode(ValueAnimator.REVERSE);

                // Create list of animations
                List<Animator> animatorList = new ArrayList<>(2);
                animatorList.add(objectAnimator);
                animatorList.add(valueAnimator);

                recordingAnimationSet = new AnimatorSet();
                // The duration set on the AnimatorSet overrides each child's own duration, so both
                // run in step.
                recordingAnimationSet.setDuration(800);
                recordingAnimationSet.setInterpolator(new FastOutSlowInInterpolator());
                recordingAnimationSet.playTogether(animatorList);

                recordingAnimationSet.start();
            }
            recordingButton.setVisibility(View.GONE);
        } else {
            recordingButton.setVisibility(View.VISIBLE);
        }
    }

    //-------------
    //Navigate outside the app
    //-------------
    private void openSpotify() {
        // Opening Spotify is delegated entirely to the helper, with the activity as context.
        SpotifyHelper.openSpotify(parentActivity);
    }

    //-------------
    //Loading screen
    //-------------
    public void showVoiceLoadingScreen() {
        // The activity's streaming state is toggled before the overlay exists; the overlay then
        // covers the time until the feed item reports a recording state.
        parentActivity.switchAudioStreamingState();

        // AsyncLayoutInflater builds the view off the main thread and calls back on the main
        // thread. The container supplies only layout parameters, and the view is attached
        // explicitly with addView.
        new AsyncLayoutInflater(parentActivity).inflate(R.layout.include_loadingscreen_startvoicestream, container, (view, resid, parent) -> {
            // The callback arrives later, so the container is checked again before attaching. If
            // it is null, the overlay is never shown and the flag stays false.
            if (container != null) {
                loadingScreenVoiceStream = view;
                container.addView(loadingScreenVoiceStream);
                // This flag makes onBackPressed abort the start instead of navigating.
                viewModel.recordingInitViewShown = true;

                ImageView background = loadingScreenVoiceStream.findViewById(R.id.voiceInitBackground);

                TextView abort = loadingScreenVoiceStream.findViewById(R.id.abort);
                TextView header = loadingScreenVoiceStream.findViewById(R.id.header);
                LottieAnimationView lottieAnimationView = loadingScreenVoiceStream.findViewById(R.id.lottieAnimationView);
                AppCompatTextView subtext = loadingScreenVoiceStream.findViewById(R.id.subtext);

                // Animation parts
                PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f);
                PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f);

                final ValueAnimator backgroundAnimation = ValueAnimator.ofFloat(0, 1);
                // The background fades in from alpha 0 to 1 over 800 ms, alongside the scale set
                // rather than inside it.
                backgroundAnimation.addUpdateListener(animation -> background.setAlpha((float) animation.getAnimatedValue()));
                backgroundAnimation.setDuration(800);

                backgroundAnimation.start();

                List<Animator> animatorList = new ArrayList<>(4);
                animatorList.add(ObjectAnimator.ofPropertyValuesHolder(abort, scaleXHolder, scaleYHolder));
                animatorList.add(ObjectAnimator.ofPropertyValuesHolder(header, scaleXHolder, scaleYHolder));
                animatorList.add(ObjectAnimator.ofPropertyValuesHolder(lottieAnimationView, scaleXHolder, scaleYHolder));
                animatorList.add(ObjectAnimator.ofPropertyValuesHolder(subtext, scaleXHolder, scaleYHolder));

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(800);
                // The overshoot interpolator carries each view briefly past scale 1 before it
                // settles.
                animatorSet.setInterpolator(new OvershootInterpolator());
                animatorSet.playTogether(animatorList);

                animatorSet.start();

                // get the precomputed text
                subtext.setTextFuture(
                        PrecomputedTextCompat.getTextFuture(viewModel.getRandomLoadingMessage(),
                                subtext.getTextMetricsParamsCompat(), null));

                // Abort dismisses the overlay first and then stops the stream immediately.
                DisplayToolkit.setPushClickListener(abort, new SingleOnClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        hideVoiceLoadingScreen();
                        parentActivity.stopAntMediaNow();
                    }
                });
            }
        });
    }

    /**
     * Does nothing when no overlay or container exists. Otherwise the background fades from 1 to 0
     * and the overlay's views shrink to scale 0, both over 500 ms.
     */
    public void hideVoiceLoadingScreen() {
        if (container != null && loadingScreenVoiceStream != null) {
            ImageView background = loadingScreenVoiceStream.findViewById(R.id.voiceInitBackground);

            TextView abort = loadingScreenVoiceStream.findViewById(R.id.abort);
            TextView header = loadingScreenVoiceStream.findViewById(R.id.header);
            LottieAnimationView lottieAnimationView = loadingScreenVoiceStream.findViewById(R.id.lottieAnimationView);
            AppCompatTextView subtext = loadingScreenVoiceStream.findViewById(R.id.subtext);

            // Animation parts
            PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0f);
            PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0f);

            final ValueAnimator backgroundAnimation = ValueAnimator.ofFloat(1, 0);
            backgroundAnimation.addUpdateListener(animation -> background.setAlpha((float) animation.getAnimatedValue()));
            backgroundAnimation.setDuration(500);

            backgroundAnimation.start();

            List<Animator> animatorList = new ArrayList<>(4);
            animatorList.add(ObjectAnimator.ofPropertyValuesHolder(abort, scaleXHolder, scaleYHolder));
            animatorList.add(ObjectAnimator.ofPropertyValuesHolder(header, scaleXHolder, scaleYHolder));
            animatorList.add(ObjectAnimator.ofPropertyValuesHolder(lottieAnimationView, scaleXHolder, scaleYHolder));
            animatorList.add(ObjectAnimator.ofPropertyValuesHolder(subtext, scaleXHolder, scaleYHolder));

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(500);
            animatorSet.setInterpolator(new FastOutSlowInInterpolator());
            animatorSet.playTogether(animatorList);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // Removal waits for the end of the shrink so the views stay on screen while
                    // they animate. The flag and the field are cleared only then.
                    container.removeView(loadingScreenVoiceStream);
                    viewModel.recordingInitViewShown = false;
                    loadingScreenVoiceStream = null;
                }
            });

            animatorSet.start();
        }
    }

    @Override
    protected void openMoreView() {
        super.openMoreView();

        // The sheet is shown first and its listener attached afterwards; the only action handled
        // is editing the stream info.
        BottomSheetMoreBeingLive bottomSheetMoreBeingLive = BottomSheetMoreBeingLive.getInstance();
        parentActivity.showBottomSheet(bottomSheetMoreBeingLive);
        bottomSheetMoreBeingLive.setClickListener(new BottomSheetMoreBeingLive.ClickListener() {
            @Override
            public void onClickEditStreamInfo() {
                // Unlike the other navigations in this class, the third NavState argument here is
                // false rather than null.
                parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.EDIT_STREAM_INFO, null, false));
            }
        });
    }

    @Override
    public void onRecordingTimeout() {
        // A recording timeout stops the stream at once, without the loading-screen handling.
        parentActivity.stopAntMediaNow();
    }

    private void onClickShare() {
        // The item is read once, and every sheet action captures it, so a later action shares the
        // stream as it was when Share was tapped.
        FeedItem currentFeedItem = parentViewModel.getMyCurrentFeedItem();

        if (currentFeedItem == null) {
            // Nothing to share yet
            return;
        }

        BottomSheetShare bottomSheetShare = new BottomSheetShare();
        bottomSheetShare.setClickListener(new BottomSheetShare.ClickListener() {
            @Override
            public void onClickCopyLink() {
                // The share flag and the loading screen are set before the asynchronous link is
                // created from the username, stream name and cover.
                viewModel.isShareActive = true;

                showLoadingScreen();
                FirebaseDynamicLinkUtil.createDeeplinkLiveListen(parentActivity, Playd.myUsername(), currentFeedItem.getStreamName(), currentFeedItem.getStreamCoverUrl(), shareUrl -> {

                    // Copy the link via a separate activity
                    Intent intentClipboard = new Intent(parentActivity, ActivityCopyToClipboard.class);
                    // The generated link travels to ActivityCopyToClipboard as EXTRA_TEXT.
                    intentClipboard.putExtra(Intent.EXTRA_TEXT, shareUrl);
                    parentActivity.startActivity(intentClipboard);
                });
            }

            @Override
            public void onClickShareWithWhatsapp() {
                viewModel.isShareActive = true;

                showLoadingScreen();
                FirebaseDynamicLinkUtil.createDeeplinkLiveListen(parentActivity, Playd.myUsername(), currentFeedItem.getStreamName(), currentFeedItem.getStreamCoverUrl(), shareUrl -> {
                    // On success - share with whatsapp
                    try {
                        // startActivity throws when no app can handle the intent; that exception
                        // is swallowed and nothing is shown.
                        parentActivity.startActivity(ShareUtil.shareWithWhatsapp(shareUrl));
                    } catch (Exception ignored) {
                    }
                });
            }

            @Override
            public void onClickShareWithInstagramStory() {
                // The loop is wrapped in a Runnable so it can run right away or from the
                // permission callback below.
                Runnable runnable = () -> {
                    viewModel.isInstagramStoryCalculationActive = true;

                    showLoadingScreen();
                    // A track ID is passed only for playback that is present and not paused;
                    // otherwise null. Each progress step text goes to loadingProgress when that
                    // view exists.
                    viewModel.shareLoop(currentFeedItem.getPlayback() != null && !currentFeedItem.getPlayback().isPaused() ? currentFeedItem.getPlayback().getTrackId() : null,
                            currentFeedItem.getStreamCoverUrl(), Playd.myUsername(),
                            stepText -> {
                                if (loadingProgress != null) {
                                    // Update loading view
                                    loadingProgress.setText(stepText);
                                }
                            }
                            , urlToShare -> {
                                // On completion, the flag is cleared and loading is hidden. A null
                                // result shows a toast; otherwise the returned intent starts for a
                                // result with request code 7, and any exception is ignored.
                                viewModel.isInstagramStoryCalculationActive = false;
                                hideLoadingScreen();

                                if (urlToShare == null) {
                                    Toast.makeText(parentActivity, BasicToolkit.getString(R.string.site_not_found_infoText), Toast.LENGTH_SHORT).show();
                                } else {
                                    try {
                                        parentActivity.startActivityForResult(urlToShare, 7);
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                };

                // Both external-storage read and write permissions must already be granted to run
                // without asking; a denied request means the loop never starts.
                if (ActivityCompat.checkSelfPermission(parentActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(parentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // Permission already granted - run loop
                    runnable.run();
                } else {
                    Bundle args = new Bundle();
                    args.putSerializable("dfp", DialogFragmentRequestPermission.Permission.READ_AND_WRITE_STORAGE);

                    parentActivity.navigateToDialog(new NavDirectionsDialog.NavState<>(NavDirectionsDialog.PERMISSION,
                            args, (BaseDialogFragment.BaseDialogFragmentCallback<Object>) (success, object) -> {
                        if (success) {
                            // Permission was granted - run loop
                            runnable.run();
                        }
                    }));
                }
            }

            @Override
            public void onClickShareWithPlayd() {
                // Unlike copy-link and the third-party share, this branch hides loading itself,
                // then feeds the generated link back through the activity view model's deeplink
                // extraction.
                viewModel.isShareActive = true;

                showLoadingScreen();
                FirebaseDynamicLinkUtil.createDeeplinkLiveListen(parentActivity, Playd.myUsername(), currentFeedItem.getStreamName(), currentFeedItem.getStreamCoverUrl(), shareUrl -> {
                    // On success - share with playd
                    hideLoadingScreen();
                    ((ViewModelActivityMain) parentViewModel).extractDeeplink(ShareUtil.shareWithPlayd(shareUrl));
                });
            }

            @Override
            public void onClickShareWithOthers() {
                viewModel.isShareActive = true;

                showLoadingScreen();
                FirebaseDynamicLinkUtil.createDeeplinkLiveListen(parentActivity, Playd.myUsername(), currentFeedItem.getStreamName(), currentFeedItem.getStreamCoverUrl(), shareUrl -> {
                    // The finished link goes to the third-party share helper, with the activity as
                    // context.
                    ShareUtil.shareWithThirdPartyApps(parentActivity, shareUrl);
                });
            }
        });

        // The listener is attached before the sheet is shown, unlike in openMoreView.
        parentActivity.showBottomSheet(bottomSheetShare);
    }

    @Override
    protected int getLayoutResourceId() {
        // The layout this fragment inflates; the views looked up in initUI come from it.
        return R.layout.fragment_beinglive;
    }

    /**
     * Left empty, so expanding or collapsing the view triggers nothing on this screen.
     */
    @Override
    protected void onViewExpanded(boolean expanded) {
        // Do nothing
    }
}
