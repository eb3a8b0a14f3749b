/*
 * Lists the user's activity items in an Epoxy list backed by the view model's activity stream. The
 * stream is subscribed in onStart and disposed in onStop, so the list only receives updates while
 * the fragment is started. The controller's callbacks open a profile, ask the view model to
 * subscribe to a username, or load the next page. The root view is inflated once and reused across
 * onCreateView calls, and onDestroy stops the worker thread if one exists and detaches the
 * adapter.
 */
package com.pelralia.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.epoxy.DiffResult;
import com.airbnb.epoxy.EpoxyRecyclerView;
import com.airbnb.epoxy.EpoxyVisibilityTracker;
import com.airbnb.epoxy.OnModelBuildFinishedListener;
import com.pelralia.android.R;
import com.pelralia.android.customviews.util.EasyScrollLayoutManager;
import com.pelralia.android.epoxy.controller.EpoxyControllerMyActivities;
import com.pelralia.android.fragments.base.BaseFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelNestedFragmentMyActivities;

import io.reactivex.disposables.Disposable;

public class NestedFragmentMyActivities
    extends BaseFragment<ViewModelNestedFragmentMyActivities, ViewModelActivityMain>
    implements EpoxyControllerMyActivities.EventListener {

    private View view;
    /**
     * Set only by startHandlerThreadActivities; it stays null until that method runs.
     */
    private HandlerThread handlerThreadActivities;

    private EpoxyRecyclerView epoxyList;

    private EpoxyControllerMyActivities controllerMyActivities;
    private EasyScrollLayoutManager layoutManager;

    private Disposable disposableActivities;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the kept view skips initEpoxyList, so the controller is not rebuilt when the
        // view is requested again.
        if (view != null) return view;
        view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        epoxyList = view.findViewById(R.id.epoxyList);
        initEpoxyList();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each onStart creates a new subscription; the one from the previous start was disposed in
        // onStop.
        observeActivityList();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (disposableActivities != null) disposableActivities.dispose();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopHandlerThreadActivities();

        // Disposes again in case onStop was not reached. Calling dispose on an RxJava Disposable
        // that is already disposed has no effect.
        if (disposableActivities != null) disposableActivities.dispose();

        if (epoxyList != null)
            epoxyList.setAdapter(null);
    }

    @Override
    protected Class<ViewModelNestedFragmentMyActivities> getViewModel() {
        return ViewModelNestedFragmentMyActivities.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_list;
    }

    @Override
    public boolean showBottomBar() {
        return false;
    }

    @Override
    public void onClickProfile(String username) {
        Bundle bundle = new Bundle();
        bundle.putString("USERNAME", username);
        // The chosen username is passed under "USERNAME" to the FOREIGN_PROFILE screen.
        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.FOREIGN_PROFILE, bundle, null));
    }

    @Override
    public void onClickSubscribe(String username) {
        viewModel.subscribe(username);
    }

    @Override
    public void onLoadMoreData() {
        viewModel.onLoadNextPage();
    }

    private void observeActivityList() {
        disposableActivities = viewModel.observeActivityItems().subscribe(
            activityModels -> controllerMyActivities.setData(activityModels)
        );
    }

    private void initEpoxyList() {

        controllerMyActivities = new EpoxyControllerMyActivities(this);
        // Duplicate filtering makes the controller drop models that repeat an id, so an activity
        // listed twice in the data shows once.
        controllerMyActivities.setFilterDuplicates(true);
        epoxyList.setController(controllerMyActivities);
        // This listener removes itself after the first model build, so it fires at most once.
        controllerMyActivities.getAdapter().addModelBuildListener(new OnModelBuildFinishedListener() {
            @Override
            public void onModelBuildFinished(DiffResult diffResult) {
                controllerMyActivities.getAdapter().removeModelBuildListener(this);
            }
        });

        epoxyList.setHasFixedSize(true);
        epoxyList.setItemViewCacheSize(50);
        epoxyList.setDrawingCacheEnabled(true);
        epoxyList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        layoutManager = new EasyScrollLayoutManager(getContext());
        // Children are recycled when the list detaches from its window, which returns item views
        // to the pool for reuse.
        layoutManager.setRecycleChildrenOnDetach(true);
        epoxyList.setLayoutManager(layoutManager);

        // The visibility tracker sends visibility events to the list's Epoxy models as items
        // scroll in and out.
        new EpoxyVisibilityTracker().attach(epoxyList);
    }

    private Handler startHandlerThreadActivities() {
        // The timestamp suffix gives each started thread a distinct name.
        handlerThreadActivities = new HandlerThread(TAG + System.currentTimeMillis());
        handlerThreadActivities.start();
        return new Handler(handlerThreadActivities.getLooper());
    }

    private void stopHandlerThreadActivities() {
        // quitSafely lets messages already due run before the looper ends. The null check covers
        // the case where no thread was ever started.
        if (handlerThreadActivities != null) handlerThreadActivities.quitSafely();
    }
}
