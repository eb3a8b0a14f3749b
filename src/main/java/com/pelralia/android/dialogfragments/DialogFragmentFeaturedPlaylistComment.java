/*
 * Plays a looping video comment in a full-screen translucent dialog, with the commenting user's
 * name, avatar, famous marker and a description over it. The arguments carry a UserOverview under
 * "USER_OVERVIEW", the description under "VAL_KEY" and the video URI string under "dfp".
 * onCreateView binds these and starts an ExoPlayer on that URI. onStart and onStop resume and
 * pause playback. The first rendered frame hides the placeholder and lowers the music stream
 * volume, and onDismiss releases the player and restores the volume.
 */
package com.pelralia.android.dialogfragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityMain;
import com.pelralia.android.application.Playd;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.managers.base.IAudioManager;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.UserOverview;
import com.pelralia.android.util.blurredfragment.BlurredDialogFragment;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

@SuppressWarnings("ConstantConditions")
public class DialogFragmentFeaturedPlaylistComment extends BlurredDialogFragment {

    public static DialogFragmentFeaturedPlaylistComment newInstance(Bundle args) {
        DialogFragmentFeaturedPlaylistComment dialog = new DialogFragmentFeaturedPlaylistComment();
        dialog.setArguments(args);
        return dialog;
    }

    private PlayerView videoView;
    private SimpleExoPlayer player;
    private LinearLayout placeholder;
    private AppCompatTextView trackDescription;
    private AppCompatTextView username;
    private SimpleDraweeView profileImage;
    private AppCompatImageView famousIndicator;
    private IAudioManager audioManager;
    /**
     * Set only after the volume has actually been lowered, so onDismiss raises it back only for a
     * video that rendered a frame.
     */
    private boolean volumeDecreased;

    @Override
    public void onActivityCreated(Bundle arg) {
        super.onActivityCreated(arg);
        Dialog dialog = getDialog();
        if(dialog != null) {
            Window window = dialog.getWindow();
            if(window != null) {
                // Written into the window's existing attributes object, so the
                // GrowingDialogFragment style drives the window's enter and exit animations.
                window.getAttributes().windowAnimations = R.style.GrowingDialogFragment;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = STYLE_NORMAL;
        // A full-screen, title-less translucent theme; the window is then sized by hand later in
        // onCreateView.
        int theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
        setStyle(style, theme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialogfragment_featuredplaylistvideocomment, container, false);
        videoView = view.findViewById(R.id.playerView);
        placeholder = view.findViewById(R.id.placeholder);
        // Any tap on the root makes the placeholder visible again over the video, then closes the
        // dialog 100 ms later.
        view.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                DialogFragmentFeaturedPlaylistComment.this.placeholder.setVisibility(View.VISIBLE);
                DialogFragmentFeaturedPlaylistComment.this.placeholder.postDelayed(() -> DialogFragmentFeaturedPlaylistComment.this.dismissAllowingStateLoss(), 100);
            }
        });
        username = view.findViewById(R.id.username);
        profileImage = view.findViewById(R.id.profileImage);
        trackDescription = view.findViewById(R.id.trackDescription);
        famousIndicator = view.findViewById(R.id.famousIndicator);

        // If the user or the username is missing, nothing is bound, no player is created and the
        // dialog dismisses itself, but the view is still returned. In that case player and
        // audioManager stay null, which the null checks in onStart, onStop and onDismiss rely on.
        UserOverview userOverview = getArguments().getParcelable("USER_OVERVIEW");
        if(userOverview != null && userOverview.getUsername() != null) {

            // The text layout is precomputed through a future and applied when it completes,
            // instead of being measured on the spot.
            username.setTextFuture(PrecomputedTextCompat
                    .getTextFuture(userOverview.getUsername(),
                            username.getTextMetricsParamsCompat(), null));

            DisplayToolkit.loadImageUrl(userOverview.getProfileImage(), DisplayToolkit.dpToPx(30), profileImage, null);

            if(userOverview.isFamous()) {
                famousIndicator.setVisibility(View.VISIBLE);
            } else {
                famousIndicator.setVisibility(View.GONE);
            }

            trackDescription.setTextFuture(PrecomputedTextCompat
                    .getTextFuture(getArguments().getString("VAL_KEY"),
                            trackDescription.getTextMetricsParamsCompat(), null));
            // Shared by the name and the avatar. It dismisses first, then asks the host to open
            // FOREIGN_PROFILE with the username under "USERNAME". The cast requires the host
            // activity to be ActivityMain.
            View.OnClickListener onProfileSelected = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissAllowingStateLoss();
                    Bundle bundle = new Bundle();
                    bundle.putString("USERNAME", userOverview.getUsername());
                    ((ActivityMain) getActivity()).navigateToScreen(new NavDirections.NavState<>(NavDirections.FOREIGN_PROFILE, bundle, null));
                }
            };
            username.setOnClickListener(onProfileSelected);
            profileImage.setOnClickListener(onProfileSelected);

            audioManager = Playd.graph().getAudioManager(getContext());
            player = new SimpleExoPlayer.Builder(getContext()).build();
            videoView.setPlayer(player);

            // The user agent is built from the app name resource. The media URI is parsed from the
            // "dfp" argument, so that string must be present.
            DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), BasicToolkit.getString(R.string.app_name)));
            ProgressiveMediaSource teaserSource = new ProgressiveMediaSource.Factory(defaultDataSourceFactory).createMediaSource(Uri.parse(getArguments().getString("dfp")));
            player.prepare(teaserSource);
            // REPEAT_MODE_ONE loops the single video indefinitely, and playWhenReady starts it as
            // soon as enough is buffered.
            player.setRepeatMode(SimpleExoPlayer.REPEAT_MODE_ONE);
            player.setPlayWhenReady(true);

            WindowManager.LayoutParams windowManagerParams = getDialog().getWindow().getAttributes();
            // The window is the display width minus 100 pixels, for example 980 px on a 1080 px
            // wide display, and only as tall as its content.
            windowManagerParams.width = DisplayToolkit.getDisplayWidth(getActivity().getWindowManager()) - 100;
            windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            getDialog().getWindow().setAttributes(windowManagerParams);

            // Hiding the placeholder with INVISIBLE rather than GONE keeps the layout's size
            // unchanged. The volume is lowered here, so it drops only after a frame has actually
            // been shown.
            player.addVideoListener(new VideoListener() {
                @Override
                public void onRenderedFirstFrame() {
                    DialogFragmentFeaturedPlaylistComment.this.placeholder.setVisibility(View.INVISIBLE);
                    audioManager.decreaseVolume(AudioManager.STREAM_MUSIC);
                    volumeDecreased = true;
                }
            });
        } else {
            dismiss();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(player != null) {
            // Playback is paused, including while buffering. onStart resumes it when the dialog
            // becomes visible again.
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(player != null) {
            // The player is released on every dismissal where it was created.
            player.release();
        }
        if(audioManager != null && volumeDecreased) {
            audioManager.increaseVolume(AudioManager.STREAM_MUSIC);
        }
    }
}
