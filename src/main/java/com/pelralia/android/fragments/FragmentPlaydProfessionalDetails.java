/*
 * Shows three purchase options over a looping background video and lets the user pick and confirm
 * one. Each option handler highlights its own option, clears the other two, and stores its index
 * (0, 1 or 2) in the view model's selectedOption. Tapping the option that is already selected acts
 * as a press of confirm. Confirm hands the stored index to the view model's onOptionSelected,
 * while back and abort both go to the activity's back handling. The player is built in onStart and
 * released in onStop, so playback runs only between those calls.
 */
package com.pelralia.android.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.pelralia.android.R;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.fragments.base.BaseFragment;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentBuyPlaydProfessional;

public class FragmentPlaydProfessionalDetails extends BaseFragment<ViewModelFragmentBuyPlaydProfessional, ViewModelActivityMain> {
    /**
     * A new player is created on every onStart and released on every onStop; between a stop and
     * the next start the field still holds the released instance.
     */
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private AppCompatImageView back;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private LinearLayout firstOption;
    private LinearLayout secondOption;
    private LinearLayout thirdOption;

    /**
     * Shown only while the second option is selected; the other two handlers use INVISIBLE, which
     * keeps its layout space.
     */
    private TextView popularInfo;

    private TextView confirm;
    private TextView abort;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        playerView = view.findViewById(R.id.backgroundVideo);
        back = view.findViewById(R.id.back);

        firstOption = view.findViewById(R.id.firstOption);
        secondOption = view.findViewById(R.id.secondOption);
        thirdOption = view.findViewById(R.id.thirdOption);

        popularInfo = view.findViewById(R.id.popularInfo);

        confirm = view.findViewById(R.id.confirm);
        abort = view.findViewById(R.id.abort);

        // Replaces only the back button's top margin with the activity's marginTop and keeps the
        // other three margins from the layout.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) back.getLayoutParams();
        params.setMargins(params.leftMargin, parentActivity.marginTop, params.rightMargin, params.bottomMargin);

        back.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                parentActivity.onBackPressed();
            }
        });

        firstOption.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                // All three option handlers follow one pattern: set the purple border on the
                // tapped option, clear the other two backgrounds to null, then update popularInfo.
                firstOption.setBackground(BasicToolkit.getDrawable(R.drawable.rectangle_transparent_purpleborder));
                secondOption.setBackground(null);
                thirdOption.setBackground(null);

                popularInfo.setVisibility(View.INVISIBLE);

                // The check runs before the set below, so a first tap only selects the option and
                // a second tap on it confirms; with selectedOption already 0, a tap here calls
                // confirm with 0.
                if (viewModel.selectedOption.get() == 0) {
                    confirm.callOnClick();
                }

                viewModel.selectedOption.set(0);
            }
        });

        secondOption.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                firstOption.setBackground(null);
                secondOption.setBackground(BasicToolkit.getDrawable(R.drawable.rectangle_transparent_purpleborder));
                thirdOption.setBackground(null);

                popularInfo.setVisibility(View.VISIBLE);

                if (viewModel.selectedOption.get() == 1) {
                    confirm.callOnClick();
                }

                viewModel.selectedOption.set(1);
            }
        });

        thirdOption.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                firstOption.setBackground(null);
                secondOption.setBackground(null);
                thirdOption.setBackground(BasicToolkit.getDrawable(R.drawable.rectangle_transparent_purpleborder));

                popularInfo.setVisibility(View.INVISIBLE);

                if (viewModel.selectedOption.get() == 2) {
                    confirm.callOnClick();
                }

                viewModel.selectedOption.set(2);
            }
        });


        // Reads selectedOption at click time, so it confirms whichever index was stored last,
        // including when a repeated option tap triggers it through callOnClick.
        DisplayToolkit.setPushClickListener(confirm, new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                viewModel.onOptionSelected(viewModel.selectedOption.get());
                Toast.makeText(parentActivity, "Selected Option: " + viewModel.selectedOption.get(), Toast.LENGTH_SHORT).show();
            }
        });

        abort.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                parentActivity.onBackPressed();
            }
        });

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Each start builds a fresh player to match the release in onStop, and the view is bound
        // to it before prepare.
        player = new SimpleExoPlayer.Builder(parentActivity).build();

        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(parentActivity, Util.getUserAgent(parentActivity, BasicToolkit.getString(R.string.app_name)));
        // A progressive source reads a single media file through a default data source factory,
        // with the app name in the user agent.
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("https://media.sample-app.example/homepage/websitebackgroundvideo.mp4"));

        playerView.setPlayer(player);
        player.prepare(videoSource);
        // REPEAT_MODE_ALL loops the clip, and playWhenReady starts it once enough is buffered, so
        // it plays without any user action.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.setPlayWhenReady(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check covers a stop that was not preceded by a start that built a player.
        if (player != null) player.release();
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
    public boolean showBottomBar() {
        return false;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_playdprofessional_details;
    }
}
