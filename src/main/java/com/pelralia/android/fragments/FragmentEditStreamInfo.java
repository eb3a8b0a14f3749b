/*
 * Shows the current stream name and cover image and lets the user change either one. Two RxJava
 * subscriptions to the view model deliver name and cover updates on the main thread. They are
 * opened when the final view is ready, disposed in onStop and renewed in onStart. Tapping the
 * cover checks storage permissions, asking through a permission dialog when they are missing, then
 * starts the image edit activity with request code 5. The returned value goes to the view model
 * while a loading overlay covers the screen until the next cover update arrives, and tapping the
 * name navigates to the name editing screen.
 */
package com.pelralia.android.fragments;

import android.Manifest;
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityImageEditTool;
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

public class FragmentEditStreamInfo extends BaseAsyncFragment<ViewModelFragmentGoLive, ViewModelActivityMain> implements View.OnClickListener {


    private AppCompatTextView currentStreamName;
    private Disposable disposableCurrentStreamName;
    private SimpleDraweeView currentStreamCover;
    private Disposable disposableCurrentStreamCover;
    private ImageView editStreamCover;

    /**
     * Parent container captured in onCreateView, kept so the loading overlay can be attached to it
     * and removed from it later; it may be null, which both overlay methods check before touching
     * it.
     */
    private ViewGroup container;

    /**
     * Overlay view currently attached to the container, or null when no overlay is shown.
     */
    private View loadingScreen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_editstreaminfo;
    }

    @Override
    protected int getTopView() {
        return R.id.mainRoot;
    }

    @Override
    protected void onContainerViewCreated(View containerView) {
        super.onContainerViewCreated(containerView);

        header.setText(BasicToolkit.getString(R.string.editStream));
    }

    @Override
    protected void onFinalViewCreated(View containerView) {
        currentStreamName = containerView.findViewById(R.id.currentStreamName);
        currentStreamCover = containerView.findViewById(R.id.currentStreamCover);
        editStreamCover = containerView.findViewById(R.id.editStreamCover);

        DisplayToolkit.setPushClickListener(currentStreamName, this);
        DisplayToolkit.setPushClickListener(editStreamCover, this);
        DisplayToolkit.setPushClickListener(currentStreamCover, this);

        // Both subscriptions are opened before viewModel.init() runs, so they are already
        // listening when initialisation starts.
        observeCurrentStreamName();
        observeCurrentStreamCover();

        viewModel.init();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A non-null disposable means onFinalViewCreated has already subscribed once and onStop
        // has since disposed it; only then is it renewed, so no subscription is made before the
        // views have been found.
        if(disposableCurrentStreamName != null) {
            observeCurrentStreamName();
        }
        if(disposableCurrentStreamCover != null) {
            observeCurrentStreamCover();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(disposableCurrentStreamName != null) {
            disposableCurrentStreamName.dispose();
        }
        if(disposableCurrentStreamCover != null) {
            disposableCurrentStreamCover.dispose();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 5 matches the code used in onClick to launch the image edit activity; any
        // other code or a cancelled result is ignored, and "VAL_KEY" yields null when the extra is
        // absent.
        if (resultCode == Activity.RESULT_OK && requestCode == 5) {
            if (data != null) {
                if(data.getExtras() != null) {
                    // The overlay shown here is removed by the cover subscription once the view
                    // model emits a new cover URI.
                    showLoadingScreen();
                    viewModel.onNewStreamCover(data.getExtras().getString("VAL_KEY", null));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editStreamCover:
            case R.id.currentStreamCover: {
                // Both read and write storage permissions must be granted to launch straight away;
                // if either is missing, the permission dialog is shown and the launch happens only
                // when its callback reports success.
                if (ActivityCompat.checkSelfPermission(
                        parentActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(
                                parentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // Fragment.startActivityForResult throws IllegalStateException when the
                    // fragment is not attached to an activity; the launch is then silently
                    // skipped.
                    try {
                        startActivityForResult(new Intent(parentActivity, ActivityImageEditTool.class), 5);
                    } catch (IllegalStateException ignored) {
                    }
                } else {
                    Bundle args = new Bundle();
                    args.putSerializable("dfp", DialogFragmentRequestPermission.Permission.READ_AND_WRITE_STORAGE);
                    parentActivity.navigateToDialog(new NavDirectionsDialog.NavState<>(
                            NavDirectionsDialog.PERMISSION, args, (BaseDialogFragment.BaseDialogFragmentCallback<Object>) (success, result) -> {
                        if (success) {
                            try {
                                startActivityForResult(new Intent(parentActivity, ActivityImageEditTool.class), 5);
                            } catch (IllegalStateException ignored) {
                            }
                        }
                    }
                    ));
                }
                break;
            }
            case R.id.currentStreamName: {
                // Tapping the name only navigates; the new name comes back through the name
                // subscription.
                parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.EDIT_STREAM_NAME, null, null));
                break;
            }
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
    public boolean showBottomBar() {
        return false;
    }

    private void observeCurrentStreamName() {
        // Each emitted name marks a loading action done and is measured off the main thread by
        // PrecomputedTextCompat with the view's own text metrics; the null executor leaves the
        // choice of background executor to the library.
        disposableCurrentStreamName = viewModel.observeCurrentStreamName().observeOn(AndroidSchedulers.mainThread()).subscribe(name -> {
            viewModel.onLoadingActionDone();
            currentStreamName.setTextFuture(PrecomputedTextCompat.getTextFuture(
                    name,
                    currentStreamName.getTextMetricsParamsCompat(),
                    null)
            );
        });
    }

    private void observeCurrentStreamCover() {
        // Every cover emission also removes the loading overlay, so the overlay from
        // onActivityResult stays until the view model publishes the new cover.
        disposableCurrentStreamCover = viewModel.observeCurrentStreamCoverUri().observeOn(AndroidSchedulers.mainThread()).subscribe(uri -> {
            viewModel.onLoadingActionDone();
            currentStreamCover.setImageURI(uri);
            hideLoadingScreen();
        });
    }

    private void showLoadingScreen() {
        // Inflation is asynchronous, so the overlay is attached only when the callback runs; the
        // container is checked again at that point.
        new AsyncLayoutInflater(parentActivity).inflate(R.layout.include_loadingscreen_darktransparent, container, (view, layoutResId, parent) -> {
            if(container != null) {
                loadingScreen = view;
                container.addView(view);
            }
        });
    }

    /**
     * Runs after every cover emission, including ones that arrive while no overlay is shown.
     */
    private void hideLoadingScreen() {
        if(container != null) {
            container.removeView(loadingScreen);
            loadingScreen = null;
        }
    }
}
