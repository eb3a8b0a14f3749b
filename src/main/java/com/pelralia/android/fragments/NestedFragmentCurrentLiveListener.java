/*
 * Lists the users currently listening to a live stream, inside a tab of a parent fragment that
 * implements ITabFragment. The root view is built once and cached in a field. Later onCreateView
 * calls return it unchanged, so the Epoxy list, the view model init and the list subscription are
 * each set up only once per fragment instance. Each emitted list updates the first tab's title
 * with its size and is rendered by the controller. The controller's profile, subscribe and
 * load-more callbacks go to navigation or the view model, and the subscription is disposed in
 * onDestroy.
 */
package com.pelralia.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.pelralia.android.R;
import com.pelralia.android.customviews.util.EasyScrollLayoutManager;
import com.pelralia.android.epoxy.controller.EpoxyControllerUserOverviewListSubscription;
import com.pelralia.android.fragments.base.BaseFragment;
import com.pelralia.android.fragments.base.ITabFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentLiveListener;

import io.reactivex.disposables.Disposable;

/**
 * Usage: this Fragment shows the users who are currently listening to a live stream, inside a tab of its parent fragment.
 */
public class NestedFragmentCurrentLiveListener extends BaseFragment<ViewModelFragmentLiveListener, ViewModelActivityMain> implements EpoxyControllerUserOverviewListSubscription.EventListener {

    /**
     * A reference to the ITabFragment parent fragment to be able to access its public methods.
     */
    private ITabFragment parentFragment;
    /**
     * Root view cached across onCreateView calls, for example when the tab's view is requested
     * again.
     */
    private View view;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_list;
    }

    private EpoxyRecyclerView epoxyList;
    private HandlerThread handlerThreadLiveListener;
    private EasyScrollLayoutManager layoutManager;
    private EpoxyControllerUserOverviewListSubscription epoxyControllerLiveListener;

    private Disposable disposableList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps the built list and avoids a second subscription to the
        // same stream.
        if (view != null) {
            return view;
        }
        view = super.onCreateView(inflater, container, savedInstanceState);
        // The parent fragment must implement ITabFragment, or the cast throws ClassCastException.
        parentFragment = (ITabFragment) getParentFragment();
        if (view == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        epoxyList = view.findViewById(R.id.epoxyList);

        initEpoxyList();

        // Initialised after the controller exists and before subscribing, so the first emitted
        // list has somewhere to go.
        viewModel.initListener(getArguments());

        disposableList = viewModel.observeListItems().subscribe(
                (userOverviewList) -> {
                    // The title always updates the tab at index 0. For example, a list of 3 users
                    // formats x_listener with 3.
                    parentFragment.updateTabTitle(0, String.format(BasicToolkit.getString(R.string.x_listener), userOverviewList.size()));
                    epoxyControllerLiveListener.setData(userOverviewList);
                }
        );

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposableList != null) {
            disposableList.dispose();
        }
        stopHandlerThreadLiveListener();
    }

    @Override
    public void onClickProfile(String user) {
        Bundle bundle = new Bundle();
        bundle.putString("USERNAME", user);
        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.FOREIGN_PROFILE, bundle, null));
    }

    @Override
    public void onClickSubscribe(String user) {
        viewModel.subscribe(user);
    }


    @Override
    public void onLoadMoreData() {
        // Asks the view model for the next batch of listeners.
        viewModel.getListener();
    }

    @Override
    protected Class<ViewModelFragmentLiveListener> getViewModel() {
        return ViewModelFragmentLiveListener.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    private void initEpoxyList() {
        // recyclerview performance optimizations
        epoxyList.setHasFixedSize(true);
        // Keeps up to 50 off-screen item views ready for reuse without rebinding.
        epoxyList.setItemViewCacheSize(50);
        epoxyList.setDrawingCacheEnabled(true);
        epoxyList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // initialize Epoxy
        epoxyControllerLiveListener = new EpoxyControllerUserOverviewListSubscription(this);
        // With duplicate filtering on, Epoxy drops models whose ids repeat instead of throwing.
        epoxyControllerLiveListener.setFilterDuplicates(true);
        epoxyList.setController(epoxyControllerLiveListener);

        // LayoutManager
        layoutManager = new EasyScrollLayoutManager(getContext());
        layoutManager.setExtendedLayoutSpace(5);
        // Returns child views to the recycled pool when the list is detached from its window.
        layoutManager.setRecycleChildrenOnDetach(true);
        layoutManager.setSmoothScrollbarEnabled(false);
        epoxyList.setLayoutManager(layoutManager);
    }

    private Handler startHandlerThreadLiveListener() {
        // setup a new HandlerThread for this screen
        handlerThreadLiveListener = new HandlerThread(TAG + System.currentTimeMillis());
        handlerThreadLiveListener.start();
        return new Handler(handlerThreadLiveListener.getLooper());
    }

    private void stopHandlerThreadLiveListener() {
        if (handlerThreadLiveListener != null) {
            // quitSafely lets messages already queued run before the looper stops.
            handlerThreadLiveListener.quitSafely();
        }
    }

    public void scrollToTop() {
        // Needs onCreateView to have run first, because epoxyList is null until then.
        epoxyList.scrollToPosition(0);
    }


    @Override
    public boolean showBottomBar() {
        return false;
    }

    @Override
    public int getTheme() {
        return 1;
    }

}
