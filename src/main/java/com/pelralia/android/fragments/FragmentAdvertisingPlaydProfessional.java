/*
 * Shows a three-option purchase screen over a looping background video, with the selection kept in
 * viewModel.selectedOption as 0, 1 or 2. onCreateView fades in a dark overlay. When that fade
 * ends, it reveals the header, benefits and buy options and attaches all click listeners, so none
 * of the buttons respond before then. Tapping an option moves the highlight and stores its index,
 * and confirm passes the stored index to viewModel.onOptionSelected. The video player is built in
 * onStart and released in onStop, so every start builds a new player.
 */
package com.pelralia.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.pelralia.android.R;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.fragments.base.BaseFragment;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentBuyPlaydProfessional;

public class FragmentAdvertisingPlaydProfessional extends BaseFragment<ViewModelFragmentBuyPlaydProfessional, ViewModelActivityMain> {

    /**
     * The player is created in onStart and released in onStop. playerView is kept as a field
     * because onStart attaches the player to it.
     */
    private SimpleExoPlayer player;
    private PlayerView playerView;

    public FragmentAdvertisingPlaydProfessional() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        playerView = v.findViewById(R.id.backgroundVideo);

        ConstraintLayout.MarginLayoutParams params = (ConstraintLayout.MarginLayoutParams) v.findViewById(R.id.header_get).getLayoutParams();
        // Only the top margin of the header is replaced with the activity's marginTop; the other
        // three margins keep their layout values.
        params.setMargins(params.leftMargin, parentActivity.marginTop, params.rightMargin, params.bottomMargin);

        TextView popularInfo = v.findViewById(R.id.popularInfo);
        ConstraintLayout benefitsRoot = v.findViewById(R.id.benefitsRoot);
        ConstraintLayout buyOptionsRoot = v.findViewById(R.id.buyOptionsRoot);
        ConstraintLayout headerRoot = v.findViewById(R.id.headerRoot);
        LinearLayout firstOption = v.findViewById(R.id.firstOption);
        LinearLayout secondOption = v.findViewById(R.id.secondOption);
        LinearLayout thirdOption = v.findViewById(R.id.thirdOption);
        View darkView = v.findViewById(R.id.darkView);

        // Everything interactive is wired inside onAnimationEnd, which fires after this 400 ms
        // fade completes.
        darkView.animate().alpha(1f).setDuration(400).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                headerRoot.animate().translationY(0).scaleX(1f).scaleY(1f).setDuration(300);
                // The overlay is hidden and the video view shown only once the fade has finished.
                darkView.setVisibility(View.INVISIBLE);
                playerView.setVisibility(View.VISIBLE);
                // The reveal is staggered: the benefits slide in from 100 ms to 700 ms, and the
                // buy options fade in from 1100 ms to 1400 ms after the fade ends.
                benefitsRoot.animate().translationX(0).setStartDelay(100).setDuration(600);
                buyOptionsRoot.animate().alpha(1f).setStartDelay(1100).setDuration(300);

                TextView confirm = v.findViewById(R.id.confirm);
                TextView abort = v.findViewById(R.id.abort);

                DisplayToolkit.setPushClickListener(confirm, new SingleOnClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Confirm sends whatever index is currently stored, and the toast shows
                        // that same value.
                        viewModel.onOptionSelected(viewModel.selectedOption.get());
                        Toast.makeText(parentActivity, "Selected Option: " + viewModel.selectedOption.get(), Toast.LENGTH_SHORT).show();
                    }
                });

                abort.setOnClickListener(new SingleOnClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Abort hands off to the activity's back handling instead of closing the
                        // fragment directly.
                        parentActivity.onBackPressed();
                    }
                });

                // Tapping the already selected option confirms it
                firstOption.setOnClickListener(new SingleOnClickListener() {
                    @Override
                    public void onSingleClick(View v1) {
                        // Each option handler sets its own border, clears the other two, and then
                        // sets popularInfo's visibility.
                        firstOption.setBackground(BasicToolkit.getDrawable(R.drawable.rectangle_transparent_purpleborder));
                        secondOption.setBackground(null);
                        thirdOption.setBackground(null);
                        popularInfo.setVisibility(View.INVISIBLE);

                        // The comparison uses the stored index before the set below. For example,
                        // if the index is 2, tapping the first option only highlights it and
                        // stores 0; tapping it again finds 0 and clicks confirm.
                        if (viewModel.selectedOption.get() == 0)
                            confirm.callOnClick();

                        viewModel.selectedOption.set(0);
                    }
                });

                secondOption.setOnClickListener(new SingleOnClickListener() {
                    @Override
                    public void onSingleClick(View v1) {
                        firstOption.setBackground(null);
                        secondOption.setBackground(BasicToolkit.getDrawable(R.drawable.rectangle_transparent_purpleborder));
                        thirdOption.setBackground(null);
                        // popularInfo is shown only while the second option is selected.
                        popularInfo.setVisibility(View.VISIBLE);

                        if (viewModel.selectedOption.get() == 1)
                            confirm.callOnClick();

                        viewModel.selectedOption.set(1);
                    }
                });

                thirdOption.setOnClickListener(new SingleOnClickListener() {
                    @Override
                    public void onSingleClick(View v1) {
                        firstOption.setBackground(null);
                        secondOption.setBackground(null);
                        thirdOption.setBackground(BasicToolkit.getDrawable(R.drawable.rectangle_transparent_purpleborder));
                        popularInfo.setVisibility(View.INVISIBLE);

                        if (viewModel.selectedOption.get() == 2)
                            confirm.callOnClick();

                        viewModel.selectedOption.set(2);
                    }
                });
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new player is built on each start because onStop releases the previous one.
        player = new SimpleExoPlayer.Builder(parentActivity).build();
        // The data source's user agent is built from the app name string.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(parentActivity, Util.getUserAgent(parentActivity, BasicToolkit.getString(R.string.app_name)));

        // The progressive source streams a single remote MP4 file.
        ProgressiveMediaSource progressivePlayer = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("https://media.videohost.example/homepage/websitebackgroundvideo.mp4"));

        playerView.setPlayer(player);
        player.prepare(progressivePlayer);

        // REPEAT_MODE_ALL loops the clip without end, and playWhenReady makes playback begin as
        // soon as preparation finishes.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.setPlayWhenReady(true);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The null check covers an onStop that runs before any onStart has created a player.
        if (player != null)
            player.release();
    }

    @Override
    protected Class<ViewModelFragmentBuyPlaydProfessional> getViewModel() {
        return ViewModelFragmentBuyPlaydProfessional.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_advertising_playd_professional;
    }

    @Override
    public boolean showBottomBar() {
        return false;
    }

    @Override
    public int getTheme() {
        return 1;
    }
}
