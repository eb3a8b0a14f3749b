/*
 * Lists users who can be picked as the recipient of a message. onCreate hands the fragment
 * arguments to the view model. Once the asynchronously built view exists, the list is set up and
 * subscribed to the view model's user stream, and each emission replaces the controller's data.
 * The subscription is disposed in onStop and recreated in onStart, so updates only arrive while
 * the fragment is started. Picking a user opens a private chat carrying that username and the view
 * model's pending message.
 */
package com.pelralia.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;

import com.airbnb.epoxy.DiffResult;
import com.airbnb.epoxy.EpoxyRecyclerView;
import com.airbnb.epoxy.EpoxyVisibilityTracker;
import com.airbnb.epoxy.OnModelBuildFinishedListener;
import com.pelralia.android.R;
import com.pelralia.android.customviews.util.EasyScrollLayoutManager;
import com.pelralia.android.epoxy.controller.EpoxyControllerUserOverviewSendMessage;
import com.pelralia.android.fragments.base.BaseAsyncFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentSendMessageToUser;

import io.reactivex.disposables.Disposable;

public class FragmentSendMessageToUser extends BaseAsyncFragment<ViewModelFragmentSendMessageToUser, ViewModelActivityMain> implements EpoxyControllerUserOverviewSendMessage.EventListener {

    private EpoxyRecyclerView epoxyList;
    private EpoxyControllerUserOverviewSendMessage epoxyControllerUserOverviewSendMessage;
    private EasyScrollLayoutManager layoutManager;

    private HandlerThread handlerThreadList;

    /**
     * Null until observeList first runs. onStart treats non-null as "the list already exists".
     */
    private Disposable disposableList;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The view model is initialized from the arguments before any view is built.
        viewModel.init(getArguments());

    }

    @Override
    protected void onContainerViewCreated(View containerView) {

        super.onContainerViewCreated(containerView);

        header.setText(BasicToolkit.getString(R.string.sendMessage));

    }

    @Override
    protected void onFinalViewCreated(View finalView) {

        initUI(finalView);
        initEpoxyList();
        observeList();

    }

    @Override
    public void onStart() {

        super.onStart();

        // Null means observeList has not run yet, and onFinalViewCreated makes the first
        // subscription. Otherwise the subscription was disposed in onStop, and a fresh one
        // replaces it.
        if(disposableList != null) {
            observeList();
        }

    }

    @Override
    public void onStop() {

        super.onStop();

        // rxjava
        if(disposableList != null) {
            disposableList.dispose();
        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // handlerthread
        stopHandlerThreadList();

        // releases adapter
        if(epoxyList != null) {
            epoxyList.setAdapter(null);
        }

    }

    @Override
    protected Class<ViewModelFragmentSendMessageToUser> getViewModel() {
        return ViewModelFragmentSendMessageToUser.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    @Override
    public void onClickSendMessage(String username) {

        Bundle bundle = new Bundle();
        bundle.putString("USERNAME", username);
        // The pending message text goes along with the recipient.
        bundle.putString("MESSAGE", viewModel.messageToSend);
        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.PRIVATE_CHAT, bundle, null));

    }

    @Override
    public void onLoadMoreData() {
        Log.d(TAG, "Check for next page");
        viewModel.loadMoreData();
    }

    private void initUI(View finalView) {
        epoxyList = finalView.findViewById(R.id.epoxyList);
    }

    private void observeList() {
        // Overwrites disposableList on each call. Every emitted list rebuilds the models through
        // setData.
        disposableList = viewModel.observeListItems().subscribe(userOverviewList -> epoxyControllerUserOverviewSendMessage.setData(userOverviewList));
    }

    private void initEpoxyList() {

        epoxyControllerUserOverviewSendMessage = new EpoxyControllerUserOverviewSendMessage(this);
        epoxyControllerUserOverviewSendMessage.setFilterDuplicates(true);
        epoxyList.setController(epoxyControllerUserOverviewSendMessage);

        // On the first build it scrolls to the top and reports loading done, then removes itself
        // so that later data does not jump the list back to the top.
        epoxyControllerUserOverviewSendMessage.addModelBuildListener(new OnModelBuildFinishedListener() {
            @Override
            public void onModelBuildFinished(DiffResult result) {
                epoxyList.scrollToPosition(0);
                viewModel.onLoadingActionDone();
                epoxyControllerUserOverviewSendMessage.removeModelBuildListener(this);
            }
        });


        epoxyList.setHasFixedSize(true);
        epoxyList.setItemViewCacheSize(50);
        epoxyList.setDrawingCacheEnabled(true);
        epoxyList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        layoutManager = new EasyScrollLayoutManager(getContext());
        layoutManager.setExtendedLayoutSpace(5);
        layoutManager.setRecycleChildrenOnDetach(true);
        epoxyList.setLayoutManager(layoutManager);
        new EpoxyVisibilityTracker().attach(epoxyList);

    }

    private Handler startHandlerThreadList() {

        handlerThreadList = new HandlerThread(TAG + System.currentTimeMillis());
        handlerThreadList.start();

        return new Handler(handlerThreadList.getLooper());

    }

    /**
     * Null when the thread was never started. quitSafely finishes messages already due before
     * stopping.
     */
    private void stopHandlerThreadList() {
        if(handlerThreadList != null) {
            handlerThreadList.quitSafely();
        }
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
    public boolean showBottomBar() {
        // The bottom bar is hidden on this screen.
        return false;
    }
}
