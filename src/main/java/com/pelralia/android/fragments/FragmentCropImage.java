/*
 * Lets the user pick an image from a content picker, crop it to a 3:4 frame and save it as a JPEG
 * to a URI supplied by the view model. Once the view is built, the picker opens at once. A picked
 * image loads into the crop view asynchronously. The done button writes the crop, passes the URI
 * to the registered Callback and leaves the screen, and a cancelled pick also leaves the screen.
 * While an image loads or saves, a dark overlay is added to the container captured in
 * onCreateView, and loadingRequest lets show and hide calls cancel overlay inflations that have
 * not finished.
 */
package com.pelralia.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.pelralia.android.R;
import com.pelralia.android.fragments.base.BaseAsyncFragment;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentCropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

public class FragmentCropImage extends BaseAsyncFragment<ViewModelFragmentCropImage, ViewModelActivityMain> implements View.OnClickListener {
    private CropImageView cropImageView;
    private ImageView openGallery;
    private ImageView done;
    private ViewGroup container;
    private View loadingScreen;
    /**
     * Incremented by every show and hide call; an inflation attaches its overlay only if the value
     * it captured is still the current one.
     */
    private int loadingRequest;
    /**
     * Receives the saved URI after a successful crop, so it must be set before done is pressed.
     */
    private Callback callback;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_cropimage;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.openGallery:
                openGallery();
                break;
            case R.id.done:
                saveCurrent();
                break;
        }
    }

    @Override
    public boolean showBottomBar() {
        return false;
    }

    public void setCallback(final Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onContainerViewCreated(final View v) {
        super.onContainerViewCreated(v);
        header.setText(BasicToolkit.getString(R.string.cropImage));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so the loading overlay can later be added to and removed from this parent view
        // group.
        this.container = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onFinalViewCreated(final View view) {
        openGallery = (ImageView) view.findViewById(R.id.openGallery);
        done = (ImageView) view.findViewById(R.id.done);
        done.setOnClickListener(this);
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) done.getLayoutParams();
        // Moves the done button down by the activity's top margin and keeps its other margins.
        layoutParams.setMargins(layoutParams.leftMargin, parentActivity.marginTop, layoutParams.rightMargin, layoutParams.bottomMargin);

        cropImageView = (CropImageView) view.findViewById(R.id.cropImageView);
        cropImageView.setShowProgressBar(false);
        // Fixes the crop window at 3 wide by 4 high.
        cropImageView.setAspectRatio(3, 4);
        DisplayToolkit.setPushClickListener(openGallery, this);

        viewModel.onLoadingActionDone();
        // Opens the picker without waiting for a click, so the screen starts with choosing an
        // image.
        openGallery();
    }

    @Override
    public boolean onBackPressed() {
        // Also bumps loadingRequest, so an overlay that is still inflating is never attached after
        // leaving.
        hideLoadingScreen();
        return super.onBackPressed();
    }

    @Override
    protected Class<ViewModelFragmentCropImage> getViewModel() {
        return ViewModelFragmentCropImage.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 4 is the one that openGallery starts the picker with.
                case 4:
                    if (data != null) {
                        showLoadingScreen();
                        // With no crop view to load into, the screen is left, and onBackPressed
                        // hides the overlay just shown.
                        if (cropImageView == null) {
                            onBackPressed();
                        } else {
                            // The overlay stays until the image finishes loading, whether or not
                            // loading reported an error.
                            cropImageView.setOnSetImageUriCompleteListener((view, uri, error) -> hideLoadingScreen());
                            cropImageView.setImageUriAsync(data.getData());
                        }
                    }
                    break;
            }
        } else {
            // Any result other than OK, such as a cancelled picker, closes this screen through the
            // activity.
            parentActivity.onBackPressed();
        }
    }

    private void openGallery() {
        final Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Fragment.startActivityForResult throws IllegalStateException when the fragment is not
        // attached to an activity, and in that case no picker is shown.
        try {
            startActivityForResult(Intent.createChooser(intent, BasicToolkit.getString(R.string.selectImage)), 4);
        } catch (IllegalStateException ignored) {
        }
    }

    private void saveCurrent() {
        showLoadingScreen();
        // The URI is created first so that the listener below reports the same URI the crop is
        // written to.
        final Uri uri = viewModel.createNewUri();
        cropImageView.setOnCropImageCompleteListener((view, result) -> {
            // On failure, neither the callback nor navigation runs; only the overlay is hidden and
            // the user stays on the crop screen.
            if (result.isSuccessful()) {
                callback.onCropped(uri);
                parentActivity.onBackPressed();
            }
            hideLoadingScreen();
        });
        // Writes a JPEG at quality 100, scaled down when needed to fit inside 1080 by 1350 pixels.
        cropImageView.saveCroppedImageAsync(uri, Bitmap.CompressFormat.JPEG, 100, 1080, 1350, CropImageView.RequestSizeOptions.RESIZE_INSIDE);
    }

    private void showLoadingScreen() {
        // The overlay is inflated off the main thread. It is attached only if the container still
        // exists and no later show or hide happened when inflation completes.
        final int request = ++loadingRequest;
        new AsyncLayoutInflater(parentActivity).inflate(R.layout.include_loadingscreen_darktransparent, container, (view, resid, parent) -> {
            if (container != null && request == loadingRequest) {
                loadingScreen = view;
                container.addView(loadingScreen);
            }
        });
    }

    private void hideLoadingScreen() {
        // Cancels a pending inflation: for example, show sets the token to 1, hide sets it to 2,
        // and the inflation that holds 1 then discards its view.
        loadingRequest++;
        if (container != null) {
            container.removeView(loadingScreen);
            loadingScreen = null;
        }
    }

    /**
     * Implemented by the screen that opens the cropper, so that it receives the saved image URI.
     */
    public interface Callback {
        void onCropped(final Uri uri);
    }
}
