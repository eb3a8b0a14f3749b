/*
 * Shows a paged list of user overviews for the subscription type chosen by the fragment arguments.
 * onCreate initialises the view model from those arguments, and the header shows the view model's
 * type text. Each list the view model emits is handed to an Epoxy controller that renders it. The
 * controller reports profile taps, subscribe taps and requests for more data back to this
 * fragment, which turns them into navigation or view-model calls. The list subscription is
 * disposed in onStop and made again in onStart, so updates arrive only while the fragment is
 * started.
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
import com.pelralia.android.epoxy.controller.EpoxyControllerUserOverviewListSubscription;
import com.pelralia.android.fragments.base.BaseAsyncFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentSubscriptions;

import io.reactivex.disposables.Disposable;

public class FragmentSubscriptions extends BaseAsyncFragment<ViewModelFragmentSubscriptions, ViewModelActivityMain> implements EpoxyControllerUserOverviewListSubscription.EventListener {

    private EpoxyRecyclerView epoxySubscriptionList;
    private HandlerThread handlerThreadSubscriptionList;
    private EasyScrollLayoutManager subscriptionListLayoutManager;
    private EpoxyControllerUserOverviewListSubscription epoxyControllerUserOverviewListSubscription;

    private Disposable disposableList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before any view is created, so the view model is set up from the arguments
        // before the header or list reads from it.
        viewModel.initSubscriptionList(getArguments());
    }

    @Override
    protected void onFinalViewCreated(View view) {
        epoxySubscriptionList = view.findViewById(R.id.epoxyList);
        // The controller has to exist before observeList, because every emitted list is passed
        // straight to its setData.
        initEpoxyList(); // initialize RecyclerView and EpoxyController along with associated stuff
        observeList();
        // Tapping the header jumps the list back to the first item.
        header.setOnClickListener(v -> {
            epoxySubscriptionList.scrollToPosition(0);
        });
    }

    @Override
    protected void onContainerViewCreated(View view) {
        super.onContainerViewCreated(view);
        header.setText(viewModel.currentSubscriptionTypeText);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The field is null until onFinalViewCreated makes the first subscription, so the first
        // start does not subscribe twice. After onStop disposes it, the field stays set and this
        // call subscribes again.
        if (disposableList != null)
            observeList();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (disposableList != null)
            disposableList.dispose();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopHandlerThreadSubscriptionList();
        if (epoxySubscriptionList != null) {
            // Detaching the adapter lets the recycler release its item views and the controller.
            epoxySubscriptionList.setAdapter(null);
        }
    }

    @Override
    public void onClickProfile(String username) {
        Bundle bundle = new Bundle();
        bundle.putString("USERNAME", username);
        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.FOREIGN_PROFILE, bundle, null));
    }

    @Override
    public void onClickSubscribe(String item) {
        viewModel.subscribe(item);
    }

    @Override
    public void onLoadMoreData() {
        Log.d(TAG, "Check for next page");
        viewModel.loadMoreSubscriptions();
    }

    @Override
    protected Class<ViewModelFragmentSubscriptions> getViewModel() {
        return ViewModelFragmentSubscriptions.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    private void observeList() {
        disposableList =
                viewModel.observeListItems()
                        .subscribe(
                                userOverviewList -> {
                                    // setData makes the controller rebuild its models from the new
                                    // list.
                                    epoxyControllerUserOverviewListSubscription.setData(userOverviewList);

                                }
                        );
    }

    private void initEpoxyList() {
        // initialize the EpoxyController
        epoxyControllerUserOverviewListSubscription = new EpoxyControllerUserOverviewListSubscription(this);
        // With duplicate filtering on, Epoxy drops models whose ids repeat instead of throwing.
        epoxyControllerUserOverviewListSubscription.setFilterDuplicates(true);
        epoxySubscriptionList.setController(epoxyControllerUserOverviewListSubscription);
        // One-shot listener: after the first model build it scrolls to the top, ends the loading
        // state and removes itself, so later page loads do not jump back to the top.
        epoxyControllerUserOverviewListSubscription.addModelBuildListener(new OnModelBuildFinishedListener() {
            @Override
            public void onModelBuildFinished(DiffResult diffResult) {
                epoxySubscriptionList.scrollToPosition(0);
                viewModel.onLoadingActionDone();
                epoxyControllerUserOverviewListSubscription.removeModelBuildListener(this);
            }
        });

        // epoxy performance optimizations
        epoxySubscriptionList.setHasFixedSize(true);
        // Keeps up to 50 off-screen item views ready for reuse without rebinding.
        epoxySubscriptionList.setItemViewCacheSize(50);
        epoxySubscriptionList.setDrawingCacheEnabled(true);
        epoxySubscriptionList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // LayoutManager
        subscriptionListLayoutManager = new EasyScrollLayoutManager(getContext());
        subscriptionListLayoutManager.setExtendedLayoutSpace(5);
        // Returns child views to the recycled pool when the list is detached from its window.
        subscriptionListLayoutManager.setRecycleChildrenOnDetach(true);
        epoxySubscriptionList.setLayoutManager(subscriptionListLayoutManager);

        // EpoxyVisibilityTracker - a helper class to trigger callbacks when models become visible on the screen
        EpoxyVisibilityTracker epoxyVisibilityTracker = new EpoxyVisibilityTracker();
        // Attaching the tracker makes Epoxy send visibility callbacks to the models shown in this
        // list.
        epoxyVisibilityTracker.attach(epoxySubscriptionList);

    }

    private Handler startHandlerThreadSubscriptionList() {
        // Appending the current time to TAG gives each thread a distinct name.
        handlerThreadSubscriptionList = new HandlerThread(TAG + System.currentTimeMillis());
        handlerThreadSubscriptionList.start();
        return new Handler(handlerThreadSubscriptionList.getLooper());
    }

    private void stopHandlerThreadSubscriptionList() {
        // The thread is null if it was never started.
        if (handlerThreadSubscriptionList != null) {
            // quitSafely lets messages already queued run before the looper stops.
            handlerThreadSubscriptionList.quitSafely();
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

}
