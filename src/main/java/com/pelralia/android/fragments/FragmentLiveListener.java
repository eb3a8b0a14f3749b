/*
 * Shows a list of user entries, loaded according to the fragment's arguments, with actions to open
 * a profile or subscribe. onCreate passes the arguments to viewModel.initListener, and
 * onFinalViewCreated builds the Epoxy list and sends every list emission to the controller's
 * setData. The first finished model build reports loading as done, and row clicks come back
 * through the EventListener methods. onDestroy stops the background thread if one was started,
 * disposes the list subscription and detaches the adapter.
 */
package com.pelralia.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import com.airbnb.epoxy.DiffResult;
import com.airbnb.epoxy.EpoxyRecyclerView;
import com.airbnb.epoxy.OnModelBuildFinishedListener;
import com.pelralia.android.R;
import com.pelralia.android.customviews.util.EasyScrollLayoutManager;
import com.pelralia.android.epoxy.controller.EpoxyControllerUserOverviewListSubscription;
import com.pelralia.android.fragments.base.BaseAsyncFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentLiveListener;

import io.reactivex.disposables.Disposable;

public class FragmentLiveListener extends BaseAsyncFragment<ViewModelFragmentLiveListener, ViewModelActivityMain>
        implements EpoxyControllerUserOverviewListSubscription.EventListener {

    /** epoxy feed **/
    private EpoxyRecyclerView epoxyList;
    private EasyScrollLayoutManager layoutManager;
    private EpoxyControllerUserOverviewListSubscription epoxyControllerUserOverviewListSubscription;

    /** disposables to prevent memory-leaks **/
    private Disposable disposableList;

    /** background handler thread **/
    private HandlerThread handlerThreadLiveListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** load arguments **/
        viewModel.initListener(getArguments());
    }

    @Override
    protected void onContainerViewCreated(View containerView) {
        super.onContainerViewCreated(containerView);

        /** set header **/
        header.setText(BasicToolkit.getString(R.string.header_livelistener));
    }

    @Override
    protected void onFinalViewCreated(View view) {
        /** bind views **/
        epoxyList = view.findViewById(R.id.epoxyList);

        /** setup views **/
        initEpoxyFeed();

        /** observe views **/
        if (disposableList != null) disposableList.dispose();
        disposableList = viewModel.observeListItems().subscribe(list -> epoxyControllerUserOverviewListSubscription.setData(list));

        /** setup views **/
        header.setOnClickListener(v -> epoxyList.scrollToPosition(0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopHandlerThreadLiveListener();
        if (disposableList != null) disposableList.dispose();
        // Detaching the adapter releases the controller's rows from the recycler view.
        if (epoxyList != null) epoxyList.setAdapter(null);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_list;
    }

    @Override
    protected int getTopView() {
        return R.id.epoxyList;
    }

    @Override
    protected Class<ViewModelFragmentLiveListener> getViewModel() {
        return ViewModelFragmentLiveListener.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    @Override
    public void onClickProfile(String broadcastUID) {
        Bundle bundle = new Bundle();
        // The profile screen receives the row's broadcastUID under the "USERNAME" key.
        bundle.putString("USERNAME", broadcastUID);
        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.FOREIGN_PROFILE, bundle, null));
    }

    @Override
    public void onClickSubscribe(String broadcastUID) {
        viewModel.subscribe(broadcastUID);
    }

    @Override
    public void onLoadMoreData() {
    }

    private void initEpoxyFeed() {
        epoxyList.setHasFixedSize(true);
        // Keeps up to 50 off-screen item views cached before they go to the recycled pool.
        epoxyList.setItemViewCacheSize(50);
        epoxyList.setDrawingCacheEnabled(true);
        epoxyList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        epoxyControllerUserOverviewListSubscription = new EpoxyControllerUserOverviewListSubscription(this);

        /** filter duplicates **/
        epoxyControllerUserOverviewListSubscription.setFilterDuplicates(true);

        epoxyList.setController(epoxyControllerUserOverviewListSubscription);

        // The listener removes itself on its first callback, so onLoadingActionDone is reported
        // exactly once, after the first model build.
        epoxyControllerUserOverviewListSubscription.addModelBuildListener(new OnModelBuildFinishedListener() {
            @Override
            public void onModelBuildFinished(DiffResult diffResult) {
                epoxyControllerUserOverviewListSubscription.removeModelBuildListener(this);
                viewModel.onLoadingActionDone();
            }
        });

        layoutManager = new EasyScrollLayoutManager(getContext());
        layoutManager.setExtendedLayoutSpace(5);
        // When the recycler view is detached from its window, its children are recycled into the
        // shared pool.
        layoutManager.setRecycleChildrenOnDetach(true);
        layoutManager.setSmoothScrollbarEnabled(false);
        epoxyList.setLayoutManager(layoutManager);
    }

    /**
     * Naming the thread with TAG plus the current time in milliseconds gives each thread its own
     * name. The returned Handler posts work to this thread's looper until
     * stopHandlerThreadLiveListener quits it.
     */
    private Handler startHandlerThreadLiveListener() {
        handlerThreadLiveListener = new HandlerThread(TAG + System.currentTimeMillis());
        handlerThreadLiveListener.start();
        return new Handler(handlerThreadLiveListener.getLooper());
    }

    private void stopHandlerThreadLiveListener() {
        // quitSafely lets messages that are already due finish, drops delayed ones, and then ends
        // the looper.
        if (handlerThreadLiveListener != null) handlerThreadLiveListener.quitSafely();
    }
}
