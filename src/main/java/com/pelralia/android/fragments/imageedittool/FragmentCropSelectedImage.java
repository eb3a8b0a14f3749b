/*
 * Opens the system image picker as soon as the fragment is first created, then loads the picked
 * image into a crop view locked to a square. On confirm, it saves the crop as a JPEG to a URI from
 * its own view model and asks the host activity to open the stream cover customisation screen with
 * that URI. The host activity, cast in onAttach, supplies the loading overlay, back navigation and
 * screen navigation. A cancelled pick sends the user back.
 */
package com.pelralia.android.fragments.imageedittool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityImageEditTool;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.imageedittool.DesignState;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityImageEditTool;
import com.pelralia.android.viewmodels.fragments.imagedittool.ViewModelFragmentCropSelectedImage;
import com.theartofdev.edmodo.cropper.CropImageView;

public class FragmentCropSelectedImage extends Fragment implements View.OnClickListener {

    private ViewModelFragmentCropSelectedImage viewModel;
    private ViewModelActivityImageEditTool parentViewModel;

    private ActivityImageEditTool parentActivity;

    private ImageView back, done, openGallery;
    private CropImageView cropImageView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // This cast must succeed before onCreate, which passes parentActivity to
        // ViewModelProvider, and it throws ClassCastException under any other host activity.
        parentActivity = (ActivityImageEditTool) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(viewModel == null)
            viewModel = new ViewModelProvider(this).get(ViewModelFragmentCropSelectedImage.class);
        if(parentViewModel == null)
            parentViewModel = new ViewModelProvider(parentActivity).get(ViewModelActivityImageEditTool.class);
        // The saved state is null only on first creation, so a recreated fragment, for example
        // after rotation, does not reopen the picker.
        if(savedInstanceState == null)
            openGallery(); // Open gallery the moment fragment is created
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cropselectedimage, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        back = view.findViewById(R.id.back);
        done = view.findViewById(R.id.done);
        openGallery = view.findViewById(R.id.openGallery);
        cropImageView = view.findViewById(R.id.cropImageView);
        cropImageView.setShowProgressBar(false);
        // The square crop window matches the 1080 by 1080 bound used when saving.
        cropImageView.setAspectRatio(1, 1);

        back.setOnClickListener(this);
        done.setOnClickListener(this);

        DisplayToolkit.setPushClickListener(openGallery, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK) {
            // The value 4 matches the request code passed in openGallery.
            if(requestCode == 4) {
                // Get image from gallery
                if(data != null) {
                    parentActivity.showLoadingScreen();
                    // The listener is registered before the asynchronous load so the overlay is
                    // hidden when loading ends, whether or not it reported an error.
                    cropImageView.setOnSetImageUriCompleteListener((view, uri, error) -> {
                        parentActivity.hideLoadingScreen();
                    });
                    cropImageView.setImageUriAsync(data.getData());
                }
            }
        } else {
            parentActivity.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                parentActivity.onBackPressed();
                break ;
            case R.id.done:
                saveCurrent();
                break ;
            case R.id.openGallery:
                openGallery();
                break ;
        }
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Fragment.startActivityForResult throws IllegalStateException when the fragment is not
        // attached, and the picker is then skipped silently.
        try {
            startActivityForResult(Intent.createChooser(intent, BasicToolkit.getString(R.string.selectImage)),
                    4);
        } catch(IllegalStateException ignored) { }
    }

    private void saveCurrent() {
        parentActivity.showLoadingScreen();
        // The URI is fetched once, outside the callback, so the saved file and the URI passed
        // onward are the same.
        Uri uri = viewModel.createNewUri();
        cropImageView.setOnCropImageCompleteListener((view, result) -> {
            // On a failed crop the overlay is removed and the user stays on this screen to retry.
            if(!result.isSuccessful()) {
                parentActivity.hideLoadingScreen();
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("CATEGORY", DesignState.ImageSource.CAMERA);
            bundle.putParcelable("VAL_KEY", uri);
            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.CUSTOMIZE_STREAM_COVER, bundle, null));
            parentActivity.hideLoadingScreen();
        });

        // RESIZE_INSIDE scales uniformly so neither side exceeds 1080, so a 2000 by 2000 crop
        // becomes 1080 by 1080, and a 600 by 600 crop keeps its size.
        cropImageView.saveCroppedImageAsync(uri,
                Bitmap.CompressFormat.JPEG,
                100,
                1080,
                1080,
                CropImageView.RequestSizeOptions.RESIZE_INSIDE);
    }
}
