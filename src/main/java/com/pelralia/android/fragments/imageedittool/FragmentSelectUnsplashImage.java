/*
 * Lets the user pick an image from a two-column grid filled by the fragment's view model and
 * passes the chosen image to the parent activity's next screen. onViewCreated first builds the
 * Epoxy grid, then subscribes to the view model's image stream, shows the loading screen and calls
 * viewModel.init(). Each emitted list is handed to the controller on the main thread, and the
 * first finished model build hides the loading screen. The controller calls back into
 * onLoadMoreData to request further images and into onClickImage when a tile is tapped.
 * parentActivity is set in onAttach and must exist before onCreate, which uses it to scope the
 * shared activity view model.
 */
package com.pelralia.android.fragments.imageedittool;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import com.airbnb.epoxy.DiffResult;
import com.airbnb.epoxy.EpoxyRecyclerView;
import com.airbnb.epoxy.EpoxyVisibilityTracker;
import com.airbnb.epoxy.OnModelBuildFinishedListener;
import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityImageEditTool;
import com.pelralia.android.epoxy.controller.EpoxyControllerDisplayUnsplashImages;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.imageedittool.DesignState;
import com.pelralia.android.model.imageedittool.UnsplashImage;
import com.pelralia.android.viewmodels.activities.ViewModelActivityImageEditTool;
import com.pelralia.android.viewmodels.fragments.imagedittool.ViewModelFragmentSelectUnsplashImage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class FragmentSelectUnsplashImage extends Fragment implements View.OnClickListener,
        EpoxyControllerDisplayUnsplashImages.EventListener {

    /**
     * Simple class name, used as the prefix of the worker thread's name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Set in onAttach from getActivity(); the cast throws ClassCastException if another activity
     * hosts this fragment.
     */
    private ActivityImageEditTool parentActivity;
    private ViewModelFragmentSelectUnsplashImage viewModel;
    private ViewModelActivityImageEditTool parentViewModel;

    private ImageView back;
    private EpoxyRecyclerView epoxyImageList;
    private EpoxyControllerDisplayUnsplashImages epoxyControllerDisplayUnsplashImages;

    /**
     * Created by startHandlerThreadImageList and stopped in onDestroy when non-null.
     */
    private HandlerThread handlerThreadImageList;

    /**
     * Subscription to the image stream; it lives until onDestroy.
     */
    private Disposable disposableImageList;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        parentActivity = (ActivityImageEditTool) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ViewModelProvider keyed on this fragment returns the same instance for the fragment's
        // lifetime, so the null check only skips a repeated lookup.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this)
                    .get(ViewModelFragmentSelectUnsplashImage.class);
        }

        if (parentViewModel == null) {
            // Scoped to the activity, so this view model's state is shared with the activity and
            // its other fragments.
            parentViewModel = new ViewModelProvider(parentActivity)
                    .get(ViewModelActivityImageEditTool.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_selectunsplashimage, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        back = v.findViewById(R.id.back);

        epoxyImageList = v.findViewById(R.id.epoxyList);
        back.setOnClickListener(this);

        // initEpoxyList must run first because the image subscriber calls setData on the
        // controller it creates.
        initEpoxyList();
        observeImageList();

        // Shown before init so it covers the first fetch; the one-shot build listener hides it.
        parentActivity.showLoadingScreen();
        viewModel.init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the worker thread if one was started and ends the image subscription so no list
        // reaches the controller afterwards.
        stopHandlerThreadImageList();
        if (disposableImageList != null) disposableImageList.dispose();
    }

    @Override
    public void onClickImage(UnsplashImage model) {
        Bundle bundle = new Bundle();
        // "CATEGORY" marks the source as UNPLASH and "VAL_KEY" carries the parcelable image for
        // the destination screen.
        bundle.putSerializable("CATEGORY", DesignState.ImageSource.UNPLASH);
        bundle.putParcelable("VAL_KEY", model);

        // Hidden here as well in case a tap arrives while the loading screen is still up.
        parentActivity.hideLoadingScreen();
        parentActivity.navigateToScreen(new NavDirections.NavState<>(
                NavDirections.CUSTOMIZE_STREAM_COVER, bundle, null
        ));
    }

    @Override
    public void onLoadMoreData() {
        // The result is not returned here; new images arrive through the observeImages
        // subscription.
        viewModel.loadMoreImages();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                parentActivity.onBackPressed();
                break;
        }
    }

    private void observeImageList(){
        // observeOn moves each emission to the main thread before setData triggers a model build.
        disposableImageList = viewModel.observeImages()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(images -> epoxyControllerDisplayUnsplashImages.setData(images));
    }

    private void initEpoxyList(){
        epoxyControllerDisplayUnsplashImages = new EpoxyControllerDisplayUnsplashImages(this);
        // Epoxy drops models whose ids repeat within one build.
        epoxyControllerDisplayUnsplashImages.setFilterDuplicates(true);
        epoxyImageList.setController(epoxyControllerDisplayUnsplashImages);
        // The listener removes itself after the first build, so only the first list hides the
        // loading screen.
        epoxyControllerDisplayUnsplashImages.addModelBuildListener(new OnModelBuildFinishedListener() {
            @Override
            public void onModelBuildFinished(@NonNull DiffResult result) {
                parentActivity.hideLoadingScreen();
                epoxyControllerDisplayUnsplashImages.removeModelBuildListener(this);
            }
        });

        epoxyImageList.setHasFixedSize(true);
        // Keeps up to 50 off-screen item views before they go back to the shared pool.
        epoxyImageList.setItemViewCacheSize(50);
        epoxyImageList.setDrawingCacheEnabled(true);
        epoxyImageList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        // Returns child views to the recycled pool when the list detaches from its window.
        gridLayoutManager.setRecycleChildrenOnDetach(true);

        epoxyImageList.setLayoutManager(gridLayoutManager);

        // Sends visibility events for the list's items to their Epoxy models.
        EpoxyVisibilityTracker tracker = new EpoxyVisibilityTracker();
        tracker.attach(epoxyImageList);
    }

    private Handler startHandlerThreadImageList(){
        // Appending the current time in milliseconds gives each started thread its own name; the
        // returned Handler posts onto that thread's looper.
        handlerThreadImageList = new HandlerThread(TAG + System.currentTimeMillis());
        handlerThreadImageList.start();

        return new Handler(handlerThreadImageList.getLooper());
    }

    private void stopHandlerThreadImageList(){
        // quitSafely lets messages already due be handled before the looper stops.
        if (handlerThreadImageList != null) handlerThreadImageList.quitSafely();
    }
}
