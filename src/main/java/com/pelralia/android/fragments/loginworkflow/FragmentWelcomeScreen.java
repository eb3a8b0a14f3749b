/*
 * Shows the first login screen: a looping background video and a button to log in with Spotify.
 * The video player exists only between onStart and onStop; it is rebuilt on each start and
 * released on each stop. Clicks on the login button go to the view model, and a false result opens
 * the Spotify install flow instead. Activity results are handed to the view model, and its screen
 * and dialog navigation events are forwarded to the activity until onDestroy.
 */
package com.pelralia.android.fragments.loginworkflow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityLogin;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.spotify.util.SpotifyHelper;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityLogin;
import com.pelralia.android.viewmodels.fragments.loginworkflow.ViewModelFragmentWelcomeScreen;

import io.reactivex.disposables.Disposable;

public class FragmentWelcomeScreen extends Fragment {

    private final String TAG = this.getClass().getSimpleName();

    private ViewModelFragmentWelcomeScreen viewModel;
    private ViewModelActivityLogin parentViewModel;
    private ActivityLogin parentActivity;
    private Disposable disposableScreenNavigation, disposableDialogNavigation;
    private SimpleExoPlayer player;
    private PlayerView playerView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.parentActivity = (ActivityLogin) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (viewModel == null)
            viewModel = new ViewModelProvider(this).get(ViewModelFragmentWelcomeScreen.class);
        if (parentViewModel == null)
            parentViewModel = new ViewModelProvider(parentActivity).get(ViewModelActivityLogin.class);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (disposableScreenNavigation != null) disposableScreenNavigation.dispose();
        if (disposableDialogNavigation != null) disposableDialogNavigation.dispose();
        disposableScreenNavigation = viewModel.observeScreenNavigation().subscribe(parentActivity::navigateToScreen);
        disposableDialogNavigation = viewModel.observeDialogNavigation().subscribe(parentActivity::navigateToDialog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcomescreen, container, false);
        // The player view is kept in a field so onStart can attach a player to it on every start.
        playerView = view.findViewById(R.id.backgroundVideo);
        playerView.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatTextView loginWithSpotify = view.findViewById(R.id.loginWithSpotify);
        DisplayToolkit.setPushClickListener(loginWithSpotify, new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                // onClickLoginWithSpotify returning false leads to SpotifyHelper.installSpotify; a
                // true result leaves the next step to the view model.
                if (!viewModel.onClickLoginWithSpotify()) {
                    SpotifyHelper.installSpotify(parentActivity);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new player is built on every start because onStop releases the previous one, and a
        // released player cannot be prepared again.
        player = new SimpleExoPlayer.Builder(parentActivity).build();
        // Network requests carry a user-agent string built from the app name.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(parentActivity,
                Util.getUserAgent(parentActivity, BasicToolkit.getString(R.string.app_name)));

        // A progressive source streams the single remote MP4 file directly, without an adaptive
        // manifest.
        MediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(
                Uri.parse("https://media.example/homepage/websitebackgroundvideo.mp4"));

        playerView.setPlayer(player);

        // Prepare the player with the source.
        player.prepare(audioSource);
        // REPEAT_MODE_ALL restarts the video when it ends, and play-when-ready starts playback as
        // soon as enough has buffered.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.setPlayWhenReady(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing frees the player's decoders and network resources while the screen is not
        // visible.
        if (player != null) player.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code, result code and data are passed unchanged to the view model's
        // onAuthActivityResult.
        viewModel.onAuthActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (disposableScreenNavigation != null) disposableScreenNavigation.dispose();
        if (disposableDialogNavigation != null) disposableDialogNavigation.dispose();
    }
}
