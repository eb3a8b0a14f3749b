/*
 * Manages the user's profile pictures: a horizontal Epoxy gallery of all pictures, a large preview
 * of the selected one over a background copy, and buttons to delete it, make it principal or add a
 * new one. The view model's profile image stream drives the preview, the button visibility and the
 * gallery data. Its loading stream adds or removes a dark overlay in the container captured in
 * onCreateView. Adding an image first checks storage permissions and asks for them through a
 * dialog if needed, then opens the crop screen, whose callback uploads the cropped URI. Clicks on
 * gallery items arrive through EpoxyControllerEditProfileImages.ClickListener.
 */
package com.pelralia.android.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.customviews.util.SpanningLinearLayoutManager;
import com.pelralia.android.dialogfragments.DialogFragmentRequestPermission;
import com.pelralia.android.dialogfragments.base.BaseDialogFragment;
import com.pelralia.android.epoxy.controller.EpoxyControllerEditProfileImages;
import com.pelralia.android.fragments.base.BaseFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.NavDirectionsDialog;
import com.pelralia.android.model.ProfilePicture;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentEditProfileImages;

import io.reactivex.disposables.Disposable;

public class FragmentEditProfileImages extends BaseFragment<ViewModelFragmentEditProfileImages, ViewModelActivityMain> implements View.OnClickListener, EpoxyControllerEditProfileImages.ClickListener {
    private AppCompatImageView back;
    private AppCompatImageView principalSetter;
    private AppCompatImageView deleteSelectedImage;
    private SimpleDraweeView selectedProfileImage;
    private SimpleDraweeView alphaBackgroundImage;
    private EpoxyRecyclerView epoxyImageGallery;
    private SpanningLinearLayoutManager horizontalLinearLayoutManager;
    private EpoxyControllerEditProfileImages epoxyControllerEditProfileImages;
    /**
     * Disposed in onDestroy, while disposableLoadingScreen is disposed earlier, in onDestroyView.
     */
    private Disposable disposableProfileImages;
    private Disposable disposableLoadingScreen;
    /**
     * Latest value from the loading stream; a finished inflation attaches its overlay only while
     * this is still true.
     */
    private boolean loadingRequested;
    /**
     * The parent view group from onCreateView that hosts the loading overlay.
     */
    protected ViewGroup container;
    private View loadingScreen;
    /**
     * Set by startHandlerThreadImageGallery and quit in onDestroy.
     */
    private HandlerThread handlerThreadImageGallery;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_editprofileimages;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        back = (AppCompatImageView) view.findViewById(R.id.back);
        back.setOnClickListener(this);
        principalSetter = (AppCompatImageView) view.findViewById(R.id.principalSetter);
        principalSetter.setOnClickListener(this);
        deleteSelectedImage = (AppCompatImageView) view.findViewById(R.id.deleteSelectedImage);
        deleteSelectedImage.setOnClickListener(this);
        selectedProfileImage = (SimpleDraweeView) view.findViewById(R.id.selectedProfileImage);
        alphaBackgroundImage = (SimpleDraweeView) view.findViewById(R.id.alphaBackground);
        epoxyImageGallery = (EpoxyRecyclerView) view.findViewById(R.id.imageGallery);
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) back.getLayoutParams();
        // Moves the back button down by the activity's top margin and keeps its other margins.
        layoutParams.setMargins(layoutParams.leftMargin, parentActivity.marginTop, layoutParams.rightMargin, layoutParams.bottomMargin);
        // Must run before the subscription below, whose handler calls setData on the controller
        // created here.
        initImagesGallery();
        disposableProfileImages = viewModel.observeProfileImages().subscribe(images -> {
            // An empty list resets the preview and its background and hides both action buttons;
            // the loop below then finds nothing selected.
            if (images.isEmpty()) {
                selectedProfileImage.setImageResource(BasicToolkit.getColor(android.R.color.transparent));
                alphaBackgroundImage.setImageResource(BasicToolkit.getColor(android.R.color.transparent));
                deleteSelectedImage.setVisibility(View.GONE);
                principalSetter.setVisibility(View.GONE);
            }
            // Only the first selected picture drives the preview. Here the principal button is
            // shown for a non-principal selection and hidden for a principal one. It is also
            // hidden in the empty case and updated in onClickImage.
            for (final ProfilePicture profilePicture : images) {
                if (profilePicture.isSelected()) {
                    deleteSelectedImage.setVisibility(View.VISIBLE);
                    selectedProfileImage.setImageURI(profilePicture.getUrl());
                    alphaBackgroundImage.setImageURI(profilePicture.getUrl());
                    if (!profilePicture.isPrincipal()) {
                        principalSetter.setVisibility(View.VISIBLE);
                    } else {
                        principalSetter.setVisibility(View.GONE);
                    }
                    break;
                }
            }
            // The gallery receives the whole list on every emission, including empty lists.
            epoxyControllerEditProfileImages.setData(images);
        });
        disposableLoadingScreen = viewModel.observeLoadingScreen().subscribe(loading -> {
            // Stored before branching so that an inflation still pending from an earlier true sees
            // the latest state.
            loadingRequested = loading;
            if (loading) {
                // The overlay is inflated off the main thread and attached only if loading is
                // still on and the container still exists when inflation completes.
                new AsyncLayoutInflater(parentActivity).inflate(R.layout.include_loadingscreen_darktransparent, container, (view1, resid, parent) -> {
                    // For example, true starts an inflation, false arrives before it finishes, and
                    // the inflated view is then dropped.
                    if (container != null && loadingRequested) {
                        loadingScreen = view1;
                        container.addView(loadingScreen);
                    }
                });
            } else if (container != null) {
                // Hiding removes the attached overlay directly, with no inflation involved.
                container.removeView(loadingScreen);
                loadingScreen = null;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quits the handler thread if one was started; when none exists, this step does nothing.
        stopHandlerThreadImageGallery();
        if (disposableProfileImages != null) {
            // The image subscription lasts until the fragment is destroyed, past onDestroyView.
            disposableProfileImages.dispose();
        }
    }

    @Override
    public void onDestroyView() {
        if (disposableLoadingScreen != null) {
            // Disposed before super.onDestroyView, so no loading callback runs while the view is
            // being torn down.
            disposableLoadingScreen.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only while a loading overlay is attached, and false otherwise.
        return loadingScreen != null;
    }

    @Override
    protected Class<ViewModelFragmentEditProfileImages> getViewModel() {
        return ViewModelFragmentEditProfileImages.class;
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                parentActivity.onBackPressed();
                break;
            case R.id.deleteSelectedImage:
                // Acts on the view model's current selection; the view passes no picture.
                viewModel.removeSelected();
                break;
            case R.id.principalSetter:
                viewModel.setPrincipal();
                break;
        }
    }

    @Override
    public void onClickAddImage() {
        // Both storage read and storage write must already be granted to go straight to the crop
        // screen.
        if (ActivityCompat.checkSelfPermission(parentActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(parentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // The crop screen's callback uploads the saved URI through the view model.
            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.CROP_IMAGE, null, (FragmentCropImage.Callback) uri -> viewModel.upload(uri)));
        } else {
            final Bundle bundle = new Bundle();
            // The dialog receives the requested permission under the key dfp.
            bundle.putSerializable("dfp", DialogFragmentRequestPermission.Permission.READ_AND_WRITE_STORAGE);
            parentActivity.navigateToDialog(new NavDirectionsDialog.NavState<>(NavDirectionsDialog.PERMISSION, bundle, (BaseDialogFragment.BaseDialogFragmentCallback<Object>) (granted, data) -> {
                // The crop screen opens only when the dialog reports the permissions as granted; a
                // denial does nothing.
                if (granted) {
                    parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.CROP_IMAGE, null, (FragmentCropImage.Callback) uri -> viewModel.upload(uri)));
                }
            }));
        }
    }

    @Override
    public void onClickImage(ProfilePicture image) {
        viewModel.selectImage(image);
        // The button's visibility is set at once from the clicked picture, without waiting for the
        // next list emission.
        if (image.isPrincipal()) {
            principalSetter.setVisibility(View.GONE);
        } else {
            principalSetter.setVisibility(View.VISIBLE);
        }
    }

    private void initImagesGallery() {
        epoxyImageGallery.setHasFixedSize(true);
        // Keeps up to 50 off-screen item views cached, so scrolling back can reuse them.
        epoxyImageGallery.setItemViewCacheSize(50);
        epoxyImageGallery.setDrawingCacheEnabled(true);
        epoxyImageGallery.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        epoxyControllerEditProfileImages = new EpoxyControllerEditProfileImages(this);
        // Makes Epoxy remove models whose ids repeat during model building, instead of failing on
        // them.
        epoxyControllerEditProfileImages.setFilterDuplicates(true);
        epoxyImageGallery.setController(epoxyControllerEditProfileImages);
        // A horizontal layout that is not reversed.
        horizontalLinearLayoutManager = new SpanningLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        // Child views are recycled when the gallery detaches from its window.
        horizontalLinearLayoutManager.setRecycleChildrenOnDetach(true);
        horizontalLinearLayoutManager.setSmoothScrollbarEnabled(false);
        epoxyImageGallery.setLayoutManager(horizontalLinearLayoutManager);
    }

    private Handler startHandlerThreadImageGallery() {
        // Adding the current time in milliseconds gives each thread a different name from earlier
        // ones.
        handlerThreadImageGallery = new HandlerThread(TAG + System.currentTimeMillis());
        handlerThreadImageGallery.start();
        // The handler posts to the new thread's looper, so work posted to it runs off the main
        // thread.
        return new Handler(handlerThreadImageGallery.getLooper());
    }

    private void stopHandlerThreadImageGallery() {
        if (handlerThreadImageGallery != null) {
            // quitSafely lets messages that are already due finish, then stops the looper, so
            // later posts are not run.
            handlerThreadImageGallery.quitSafely();
        }
    }
}
