/*
 * Shows the stream's name, cover image and current playback information, and starts a live
 * broadcast after a countdown. onFinalViewCreated binds the views, wires the click targets,
 * subscribes to three view-model streams and only then calls viewModel.init(). The name and cover
 * subscriptions are disposed in onStop and re-created in onStart, while the playback subscription
 * lasts until onDestroy. Tapping the cover opens an image editor, first asking for storage
 * permission if needed; its result goes to the view model while a loading overlay stays up until
 * the next cover emission. The go-live button shrinks away, a one-shot countdown plays and then
 * navigates to the live screen, while a dark layer fades in.
 */
package com.pelralia.android.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.core.app.ActivityCompat;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityImageEditTool;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.dialogfragments.DialogFragmentRequestPermission;
import com.pelralia.android.dialogfragments.base.BaseDialogFragment;
import com.pelralia.android.fragments.base.BaseAsyncFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.NavDirectionsDialog;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentGoLive;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class FragmentGoLive extends BaseAsyncFragment<ViewModelFragmentGoLive, ViewModelActivityMain> implements View.OnClickListener {

    private AppCompatTextView currentStreamName, playbackInformation, playbackInformationHeader, goLiveButton;
    private SimpleDraweeView currentStreamCover;
    private ImageView editStreamCover;
    /**
     * Parent view group passed to onCreateView; the loading overlay is added to and removed from
     * it, and neither happens while it is null.
     */
    private ViewGroup container;
    private View darkView, loadingScreen;
    /**
     * Set by showLoadingScreen and cleared by hideLoadingScreen. The asynchronous inflation
     * callback checks it, so a hide that arrives before inflation finishes keeps the overlay from
     * being added.
     */
    private boolean loadingScreenWanted;
    private LottieAnimationView lottieCountdownView;
    /**
     * The name and cover subscriptions follow onStart/onStop, while the playback subscription
     * lives from onFinalViewCreated to onDestroy.
     */
    private Disposable disposableCurrentStreamName, disposableCurrentStreamCover, disposableCurrentPlaybackInformation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept before super returns so that showLoadingScreen later has a parent to add the
        // overlay to.
        this.container = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onContainerViewCreated(View containerView) {
        super.onContainerViewCreated(containerView);

        /** set header **/
        header.setText(BasicToolkit.getString(R.string.goLiveNow));
    }

    @Override
    protected void onFinalViewCreated(View view) {
        /** bind views **/
        currentStreamName = view.findViewById(R.id.currentStreamName);
        playbackInformation = view.findViewById(R.id.playbackInformation);
        playbackInformationHeader = view.findViewById(R.id.playbackInformationHeader);
        goLiveButton = view.findViewById(R.id.goLiveButton);
        currentStreamCover = view.findViewById(R.id.currentStreamCover);
        editStreamCover = view.findViewById(R.id.editStreamCover);
        darkView = view.findViewById(R.id.darkView);
        lottieCountdownView = view.findViewById(R.id.lottieCountdownView);

        /** setup views **/
        DisplayToolkit.setPushClickListener(goLiveButton, new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                goLive();
            }
        });
        currentStreamName.setOnClickListener(this);
        editStreamCover.setOnClickListener(this);
        currentStreamCover.setOnClickListener(this);

        /** observe views **/
        observeCurrentStreamName();
        observeCurrentStreamCover();
        observeCurrentPlaybackInformation();

        /** load data **/
        viewModel.init();
    }

    @Override
    public void onStart() {
        super.onStart();
        viewModel.onStart();
        // The disposables are null until onFinalViewCreated has subscribed for the first time. The
        // checks therefore skip a start that comes before the views are bound, and otherwise
        // restore the subscriptions that onStop disposed.
        if (disposableCurrentStreamName != null) observeCurrentStreamName();
        if (disposableCurrentStreamCover != null) observeCurrentStreamCover();
    }

    @Override
    public void onStop() {
        super.onStop();
        viewModel.onStop();
        // Only name and cover stop updating while the fragment is stopped; playback information
        // keeps its subscription.
        if (disposableCurrentStreamName != null) disposableCurrentStreamName.dispose();
        if (disposableCurrentStreamCover != null) disposableCurrentStreamCover.dispose();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running countdown and disposes the playback subscription, the one that onStop
        // leaves alive.
        if (lottieCountdownView != null) lottieCountdownView.cancelAnimation();
        if (disposableCurrentPlaybackInformation != null) disposableCurrentPlaybackInformation.dispose();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 5 matches the code used to launch ActivityImageEditTool in onClick. The
        // overlay shown here is removed when the cover observer next emits, and the value is read
        // from the "VAL_KEY" extra, defaulting to null.
        if (resultCode == Activity.RESULT_OK && requestCode == 5 && data != null && data.getExtras() != null) {
            showLoadingScreen();

            /** passes the new values immediately **/
            viewModel.onNewStreamCover(data.getExtras().getString("VAL_KEY", null));
        }
    }

    @Override
    protected Class<ViewModelFragmentGoLive> getViewModel() {
        return ViewModelFragmentGoLive.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_golive;
    }

    @Override
    protected int getTopView() {
        return R.id.currentStreamCover;
    }

    @Override
    public boolean showBottomBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editStreamCover:
            case R.id.currentStreamCover: {
                // If either storage permission is missing, the permission dialog opens first and
                // the editor starts only when its callback reports success. Both launch paths
                // swallow the IllegalStateException that Fragment.startActivityForResult throws
                // when the fragment is not attached to an activity, for example after the dialog
                // returns.
                if (ActivityCompat.checkSelfPermission(parentActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(parentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dfp", DialogFragmentRequestPermission.Permission.READ_AND_WRITE_STORAGE);
                    parentActivity.navigateToDialog(new NavDirectionsDialog.NavState<>(NavDirectionsDialog.PERMISSION, bundle, (BaseDialogFragment.BaseDialogFragmentCallback<Object>) (success, result) -> {
                        if (success) {
                            try {
                                startActivityForResult(new Intent(parentActivity, ActivityImageEditTool.class), 5);
                            } catch (IllegalStateException ignored) {
                            }
                        }
                    }));
                } else {
                    try {
                        startActivityForResult(new Intent(parentActivity, ActivityImageEditTool.class), 5);
                    } catch (IllegalStateException ignored) {
                    }
                }
                break;
            }
            case R.id.currentStreamName: {
                // Name editing happens on a separate screen, opened without arguments or a
                // callback.
                parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.EDIT_STREAM_NAME, null, null));
                break;
            }
        }
    }

    private void observeCurrentStreamName() {
        // Each emission counts as a finished loading action for the view model. The text is set
        // through a PrecomputedTextCompat future, with null meaning the default executor, so text
        // layout is measured off the main thread.
        disposableCurrentStreamName = viewModel.observeCurrentStreamName()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        s -> {
                            viewModel.onLoadingActionDone();

                            /** set data **/
                            currentStreamName.setTextFuture(PrecomputedTextCompat.getTextFuture(
                                    s,
                                    currentStreamName.getTextMetricsParamsCompat(),
                                    null
                            ));
                        }
                )
        ;
    }

    private void observeCurrentStreamCover() {
        // Besides setting the image, every cover emission removes the loading overlay, which ends
        // the wait started in onActivityResult.
        disposableCurrentStreamCover = viewModel.observeCurrentStreamCoverUri()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        s -> {
                            viewModel.onLoadingActionDone();

                            /** set data **/
                            currentStreamCover.setImageURI(s);

                            hideLoadingScreen();
                        }
                )
        ;
    }

    private void observeCurrentPlaybackInformation() {
        // Unlike name and cover, these emissions do not call onLoadingActionDone. The header
        // becomes visible on the first emission, and an empty string is shown as the
        // noMusicPlaying text instead.
        disposableCurrentPlaybackInformation = viewModel.observeCurrentPlaybackInformation()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    playbackInformationHeader.setVisibility(View.VISIBLE);

                    /** set data **/
                    if (s.isEmpty()) {
                        playbackInformation.setTextFuture(PrecomputedTextCompat.getTextFuture(
                                BasicToolkit.getString(R.string.noMusicPlaying),
                                playbackInformation.getTextMetricsParamsCompat(),
                                null
                        ));
                    } else {
                        playbackInformation.setTextFuture(PrecomputedTextCompat.getTextFuture(
                                s,
                                playbackInformation.getTextMetricsParamsCompat(),
                                null
                        ));
                    }
                });
    }

    /**
     * Three animations start together. The button scales to 0 in 200 ms and then becomes
     * INVISIBLE, the countdown grows to full scale in 200 ms and plays, and the dark layer fades
     * to alpha 1 over 1500 ms.
     */
    private void goLive() {
        /** gradually hide the button **/
        goLiveButton
                .animate()
                .scaleX(0.0f)
                .scaleY(0.0f)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        goLiveButton.setVisibility(View.INVISIBLE);
                    }
                })
                .start()
        ;

        /** let the countdown animation scale up, play once and then start being live **/
        lottieCountdownView.setRepeatCount(0);
        lottieCountdownView
                .animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(200)
                .start()
        ;
        lottieCountdownView.playAnimation();
        // When the single play ends, the countdown view is removed from layout and the activity
        // moves to the START_BEING_LIVE screen.
        lottieCountdownView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                /** hide **/
                lottieCountdownView.setVisibility(View.GONE);

                /** navigate to start being live **/
                parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.START_BEING_LIVE, null, null));
            }
        });

        /** gradually darken the screen **/
        darkView.setVisibility(View.VISIBLE);
        darkView
                .animate()
                .alpha(1.0f)
                .setDuration(1500)
                .start()
        ;
    }

    /**
     * Inflation runs off the main thread. The callback adds the overlay only if a container exists
     * and hideLoadingScreen has not been called meanwhile, and keeps it in loadingScreen for
     * hideLoadingScreen.
     */
    private void showLoadingScreen() {
        // The flag is set before inflation starts, so the callback sees the request unless
        // hideLoadingScreen clears it first.
        loadingScreenWanted = true;
        new AsyncLayoutInflater(parentActivity).inflate(R.layout.include_loadingscreen_darktransparent, container, (view, resid, parent) -> {
            if (container != null && loadingScreenWanted) {
                loadingScreen = view;
                container.addView(view);
            }
        });
    }

    private void hideLoadingScreen() {
        // Clearing the flag also cancels an overlay whose inflation is still pending; the
        // reference is dropped so the next show starts fresh.
        loadingScreenWanted = false;
        if (container != null) {
            container.removeView(loadingScreen);
            loadingScreen = null;
        }
    }
}
