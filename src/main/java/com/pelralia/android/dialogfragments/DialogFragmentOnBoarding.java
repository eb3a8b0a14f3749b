/*
 * Shows a non-cancellable onboarding dialog whose texts, media and button actions depend on an
 * OnBoardingType read from the "dfp" argument. Every type except FIRST_APP_LAUNCH plays a looping
 * preview clip in an ExoPlayer, with a placeholder view covering the video until its first frame
 * is rendered. MY_PLAYD_FEED walks through three pages by replacing the next button's listener at
 * each step. The player is shared across the lifecycle callbacks: onStart resumes playback, onStop
 * pauses it and cancels queued page changes on mainHandler, and onDismiss releases it.
 */
package com.pelralia.android.dialogfragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;
import androidx.fragment.app.DialogFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.pelralia.android.R;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

import java.util.Objects;

public class DialogFragmentOnBoarding extends DialogFragment {

    private AppCompatTextView skip;
    /**
     * Package-private views, assigned in onCreateView only when arguments are present.
     */
    AppCompatTextView header,description, next;
    private SimpleDraweeView image;
    private PlayerView videoView;
    /**
     * Stays null for FIRST_APP_LAUNCH, so every lifecycle method checks it before use.
     */
    SimpleExoPlayer player;
    /**
     * Created in onCreateView; page changes are posted here rather than on a view so that onStop
     * can cancel them all at once.
     */
    Handler mainHandler;
    /**
     * Covers the video area while a clip is loading or a page is changing, and is hidden again by
     * each VideoListener once a frame is drawn.
     */
    LinearLayout placeholder;

    /**
     * Sent as a Serializable under the "dfp" argument key and chosen by onCreateView's switch.
     */
    public enum OnBoardingType {
        FIRST_APP_LAUNCH,
        MY_PLAYD_FEED,
        EXPLORE_LOCAL_STREAMS,
        FEATURED_PLAYLISTS
    }

    @CallSuper
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //noinspection ConstantConditions
        getDialog().getWindow().getAttributes().windowAnimations = R.style.GrowingDialogFragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //No Title
        Dialog dialog = getDialog();
        if (dialog!=null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // Without arguments, none of the view fields or mainHandler are assigned and the
        // superclass view is returned.
        if (getArguments() == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // A missing "dfp" entry yields null, which the requireNonNull in the switch turns into a
        // NullPointerException.
        OnBoardingType onBoardingType = (OnBoardingType)getArguments().getSerializable("dfp");
        View view = inflater.inflate(R.layout.dialogfragment_onboarding, container, false);
        // Back presses and outside touches do not dismiss the dialog, so it closes only through
        // close().
        setCancelable(false);
        mainHandler = new Handler(Looper.getMainLooper());

        header = view.findViewById(R.id.text);
        description = view.findViewById(R.id.onboardingDescription);
        skip = view.findViewById(R.id.onboardingSkip);
        // Skip closes the dialog for every type; FIRST_APP_LAUNCH makes it INVISIBLE, so it still
        // keeps its space in the layout.
        skip.setOnClickListener(view1 -> close());
        next = view.findViewById(R.id.onboardingGoOn);
        image = view.findViewById(R.id.onboardingImage);
        videoView = view.findViewById(R.id.onboardingVideo);
        placeholder = view.findViewById(R.id.placeholder);

        switch (Objects.requireNonNull(onBoardingType)) {
            case FIRST_APP_LAUNCH:
                skip.setVisibility(View.INVISIBLE);
                // The text is precomputed with the view's own text metrics, and setTextFuture
                // applies it before the view is next measured.
                header.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.main_header_firstAppLaunchWelcome),header.getTextMetricsParamsCompat(),null));
                description.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.main_content_firstAppLaunchWelcome),description.getTextMetricsParamsCompat(),null));

                //no preview here
                image.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                placeholder.setVisibility(View.GONE);

                DisplayToolkit.setPushClickListener(next, new SingleOnClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        close();
                    }
                });
                break;
            case MY_PLAYD_FEED:
                // The three dots mark the current page: the orange-to-yellow gradient marks the
                // active one and grey marks the others.
                View oneDot = view.findViewById(R.id.dot1);
                View twoDot = view.findViewById(R.id.dot2);
                View threeDot = view.findViewById(R.id.dot3);

                oneDot.setVisibility(View.VISIBLE);
                twoDot.setVisibility(View.VISIBLE);
                threeDot.setVisibility(View.VISIBLE);

                oneDot.setBackground(BasicToolkit.getDrawable(R.drawable.circle_gradient_orange_to_yellow));
                twoDot.setBackground(BasicToolkit.getDrawable(R.drawable.circle_grey));
                threeDot.setBackground(BasicToolkit.getDrawable(R.drawable.circle_grey));

                header.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.main_header_howToGoLive),header.getTextMetricsParamsCompat(),null));
                description.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.main_content_howToGoLive),description.getTextMetricsParamsCompat(),null));

                image.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                placeholder.setVisibility(View.VISIBLE);

                // One player is built per created view and kept in the field so that the lifecycle
                // callbacks can pause and release it.
                player = new SimpleExoPlayer.Builder(getContext()).build();
                videoView.setPlayer(player);

                // The factory is captured by the later page lambdas and reused to build the next
                // clips' sources.
                DataSource.Factory factory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), BasicToolkit.getString(R.string.app_name)));
                ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(factory).createMediaSource(Uri.parse("https://media.example/onboarding/onboarding_feed_golive.mp4"));
                player.prepare(mediaSource);
                // REPEAT_MODE_ONE loops the clip, and setPlayWhenReady(true) starts it as soon as
                // enough is buffered.
                player.setRepeatMode(Player.REPEAT_MODE_ONE);
                player.setPlayWhenReady(true);
                player.addVideoListener(new VideoListener() {
                    @Override
                    public void onRenderedFirstFrame() {
                        // Uncovers the video only once a frame exists, so the user never sees an
                        // empty player.
                        placeholder.setVisibility(View.INVISIBLE);
                    }
                });

                // First tap moves from page one to page two: the placeholder covers the video at
                // once, and the actual switch runs 100 ms later on mainHandler, where onStop can
                // cancel it.
                DisplayToolkit.setPushClickListener(next, aView -> {
                    placeholder.setVisibility(View.VISIBLE);
                    mainHandler.postDelayed(()->{
                        oneDot.setBackground(BasicToolkit.getDrawable(R.drawable.circle_grey));
                        twoDot.setBackground(BasicToolkit.getDrawable(R.drawable.circle_gradient_orange_to_yellow));
                        threeDot.setBackground(BasicToolkit.getDrawable(R.drawable.circle_grey));

                        header.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.main_header_listenAlongWithOthers),header.getTextMetricsParamsCompat(),null));
                        description.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.main_content_listenAlongWithOthers),description.getTextMetricsParamsCompat(),null));

                        ProgressiveMediaSource newMediaSource = new ProgressiveMediaSource.Factory(factory).createMediaSource(Uri.parse("https://media.example/onboarding/onboarding_feed_listenlive.mp4"));
                        // Preparing a new source replaces the current clip on the same player; the
                        // listeners added before stay registered, so each page adds one more
                        // listener, and each of them only hides the placeholder.
                        player.prepare(newMediaSource);
                        player.setRepeatMode(Player.REPEAT_MODE_ONE);
                        player.setPlayWhenReady(true);
                        player.addVideoListener(new VideoListener() {
                            @Override
                            public void onRenderedFirstFrame() {
                                placeholder.setVisibility(View.INVISIBLE);
                            }
                        });

                        // Replaces next's listener, so the second tap advances to page three
                        // instead of repeating page two.
                        DisplayToolkit.setPushClickListener(next, new SingleOnClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                placeholder.setVisibility(View.VISIBLE);
                                // Same 100 ms delayed switch, now to page three with the third dot
                                // active.
                                mainHandler.postDelayed(()->{
                                    oneDot.setBackground(BasicToolkit.getDrawable(R.drawable.circle_grey));
                                    twoDot.setBackground(BasicToolkit.getDrawable(R.drawable.circle_grey));
                                    threeDot.setBackground(BasicToolkit.getDrawable(R.drawable.circle_gradient_orange_to_yellow));

                                    header.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.main_header_feedInstantLiveListening),header.getTextMetricsParamsCompat(),null));
                                    description.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.main_content_feedInstantLiveListening),description.getTextMetricsParamsCompat(),null));

                                    ProgressiveMediaSource newMediaSource2 = new ProgressiveMediaSource.Factory(factory).createMediaSource(Uri.parse("https://media.example/onboarding/onboarding_feed_instantlisten.mp4"));
                                    player.prepare(newMediaSource2);
                                    player.setRepeatMode(Player.REPEAT_MODE_ONE);
                                    player.setPlayWhenReady(true);
                                    player.addVideoListener(new VideoListener() {
                                        @Override
                                        public void onRenderedFirstFrame() {
                                            placeholder.setVisibility(View.INVISIBLE);
                                        }
                                    });

                                    // On the last page, next closes the dialog.
                                    DisplayToolkit.setPushClickListener(next, new SingleOnClickListener() {
                                        @Override
                                        public void onSingleClick(View v) {
                                            close();
                                        }
                                    });
                                },100);

                            }
                        });
                    },100);
                });
                break;
            // A single page with one looping clip; next closes it.
            case EXPLORE_LOCAL_STREAMS:
                header.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.main_header_exploreLocalStreams),header.getTextMetricsParamsCompat(),null));
                description.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.main_content_exploreLocalStreams),description.getTextMetricsParamsCompat(),null));

                image.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                placeholder.setVisibility(View.VISIBLE);

                player = new SimpleExoPlayer.Builder(getContext()).build();
                videoView.setPlayer(player);

                DataSource.Factory fact = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), BasicToolkit.getString(R.string.app_name)));
                ProgressiveMediaSource medSource = new ProgressiveMediaSource.Factory(fact).createMediaSource(Uri.parse("https://media.example/onboarding/onboarding_feed_explorelocalstreams.mp4"));
                player.prepare(medSource);
                player.setRepeatMode(Player.REPEAT_MODE_ONE);
                player.setPlayWhenReady(true);
                player.addVideoListener(new VideoListener() {
                    @Override
                    public void onRenderedFirstFrame() {
                        placeholder.setVisibility(View.INVISIBLE);
                    }
                });

                DisplayToolkit.setPushClickListener(next, new SingleOnClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        close();
                    }
                });
                break;
            // Same single-page pattern as EXPLORE_LOCAL_STREAMS, with a different text and clip.
            case FEATURED_PLAYLISTS:
                header.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.main_header_featuredplaylists),header.getTextMetricsParamsCompat(),null));
                description.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.main_content_featuredplaylists),description.getTextMetricsParamsCompat(),null));

                image.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                placeholder.setVisibility(View.VISIBLE);

                player = new SimpleExoPlayer.Builder(getContext()).build();
                videoView.setPlayer(player);

                DataSource.Factory f = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), BasicToolkit.getString(R.string.app_name)));
                ProgressiveMediaSource med = new ProgressiveMediaSource.Factory(f).createMediaSource(Uri.parse("https://media.example/onboarding/onboarding_feed_featuredplaylist.mp4"));
                player.prepare(med);
                player.setRepeatMode(Player.REPEAT_MODE_ONE);
                player.setPlayWhenReady(true);
                player.addVideoListener(new VideoListener() {
                    @Override
                    public void onRenderedFirstFrame() {
                        placeholder.setVisibility(View.INVISIBLE);
                    }
                });

                DisplayToolkit.setPushClickListener(next, new SingleOnClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        close();
                    }
                });
                break;
            // Every current constant has a case, so this branch runs only if a constant is added
            // without one.
            default:
                return super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    /**
     * Covers the content with the placeholder, then dismisses 100 ms later. This uses the view's
     * postDelayed, not mainHandler, so onStop's removeCallbacksAndMessages does not cancel a
     * pending dismissal. dismissAllowingStateLoss still works after the host's state has been
     * saved.
     */
    final void close() {
        placeholder.setVisibility(View.VISIBLE);
        placeholder.postDelayed(this::dismissAllowingStateLoss, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Size the window to the display, leaving a margin
            Window window = dialog.getWindow();
            if (window != null) {
                // Transparent background, so only the inflated layout's own shape is visible.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // setLayout takes pixels, so the margins are 60 and 110 pixels at any density; for
                // a 1080 by 2340 display, the window is 1020 by 2230.
                window.setLayout(DisplayToolkit.getDisplayWidth(getActivity().getWindowManager()) - 60,
                        DisplayToolkit.getDisplayHeight(getActivity().getWindowManager()) - 110);
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes the paused clip when the fragment becomes visible again after onStop.
        if (player!=null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback is paused, including while it is still buffering. Pending step changes are
        // cancelled so they do not run after the fragment has stopped.
        if (player!=null) {
            player.setPlayWhenReady(false);
        }
        if (mainHandler!=null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Frees the player's decoders and network resources; the field keeps the released
        // instance.
        if (player!=null) {
            player.release();
        }
    }
}
