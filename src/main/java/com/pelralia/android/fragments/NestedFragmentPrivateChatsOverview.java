/*
 * Shows the overview of private conversations in an Epoxy list and forwards the unread count to
 * the enclosing tab fragment as a badge. Two view-model streams are subscribed in onStart and
 * disposed in onStop. One supplies the list data to the controller, the other supplies badge
 * numbers. Tapping a conversation opens the private chat screen, keyed by conversation id and
 * username. The root view is inflated once and reused, and onDestroy stops the worker thread if
 * present and detaches the adapter.
 */
package com.pelralia.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.airbnb.epoxy.EpoxyVisibilityTracker;
import com.pelralia.android.R;
import com.pelralia.android.customviews.util.EasyScrollLayoutManager;
import com.pelralia.android.epoxy.controller.EpoxyControllerPrivateMessagesOverview;
import com.pelralia.android.fragments.base.BaseFragment;
import com.pelralia.android.fragments.base.ITabFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelNestedFragmentPrivateChatsOverview;

import io.reactivex.disposables.Disposable;

public class NestedFragmentPrivateChatsOverview
    extends BaseFragment<ViewModelNestedFragmentPrivateChatsOverview, ViewModelActivityMain>
    implements EpoxyControllerPrivateMessagesOverview.EventListener {

    private View view;
    private HandlerThread handlerThreadPrivateMessagesOverview;

    /**
     * The enclosing fragment, captured in onCreateView; observeBadgeNumber depends on it being
     * set.
     */
    private ITabFragment parentFragment;

    private EpoxyRecyclerView epoxyList;

    private EpoxyControllerPrivateMessagesOverview controllerPrivateMessagesOverview;
    private EasyScrollLayoutManager layoutManager;

    private Disposable disposablePrivateMessagesOverview;
    private Disposable disposableBadgeNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A repeat call returns the kept view without re-reading the parent fragment or rebuilding
        // the controller.
        if (view != null) return view;
        view = super.onCreateView(inflater, container, savedInstanceState);
        // The cast requires the parent fragment to implement ITabFragment; any other parent throws
        // ClassCastException here. The parent is read even when the base class returns no view.
        parentFragment = (ITabFragment) getParentFragment();
        if (view == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        epoxyList = view.findViewById(R.id.epoxyList);
        initEpoxyList();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        observePrivateMessageOverviews();
        // The badge subscription starts after the list one. It relies on onCreateView having set
        // parentFragment, which holds because onStart follows view creation.
        observeBadgeNumber();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (disposablePrivateMessagesOverview != null) disposablePrivateMessagesOverview.dispose();
        // Both streams stop in onStop, so neither the list nor the badge is updated while the
        // fragment is stopped.
        if (disposableBadgeNumber != null) disposableBadgeNumber.dispose();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopHandlerThreadPrivateMessagesOverview();

        if (disposablePrivateMessagesOverview != null) disposablePrivateMessagesOverview.dispose();

        if (epoxyList != null)
            epoxyList.setAdapter(null);
    }

    @Override
    protected Class<ViewModelNestedFragmentPrivateChatsOverview> getViewModel() {
        return ViewModelNestedFragmentPrivateChatsOverview.class;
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
    public void onLoadMoreData() {}

    @Override
    public boolean showBottomBar() {
        return false;
    }

    @Override
    public void onClickMessage(String conversationId, String username) {
        Bundle bundle = new Bundle();
        // Conversation id and username travel under "CONVERSATION_ID" and "USERNAME" to the
        // PRIVATE_CHAT screen.
        bundle.putString("CONVERSATION_ID", conversationId);
        bundle.putString("USERNAME", username);
        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.PRIVATE_CHAT, bundle, null));
    }

    private void observePrivateMessageOverviews() {
        disposablePrivateMessagesOverview = viewModel.observeChatOverviewItems().subscribe(
            chatOverviewModels -> controllerPrivateMessagesOverview.setData(chatOverviewModels)
        );
    }

    private void observeBadgeNumber() {
        disposableBadgeNumber = viewModel.observeChatBadge()
            .subscribe( integer -> parentFragment.showBadge(1, integer) );
    }

    private void initEpoxyList() {

        controllerPrivateMessagesOverview = new EpoxyControllerPrivateMessagesOverview(this);
        // Duplicate filtering makes the controller drop models that repeat an id, so a
        // conversation listed twice shows once.
        controllerPrivateMessagesOverview.setFilterDuplicates(true);
        epoxyList.setController(controllerPrivateMessagesOverview);

        epoxyList.setHasFixedSize(true);
        epoxyList.setItemViewCacheSize(50);
        epoxyList.setDrawingCacheEnabled(true);
        epoxyList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        layoutManager = new EasyScrollLayoutManager(getContext());
        // Children are recycled when the list detaches from its window, returning their views to
        // the pool.
        layoutManager.setRecycleChildrenOnDetach(true);
        epoxyList.setLayoutManager(layoutManager);

        // Attaching the tracker lets the Epoxy models receive visibility events as rows scroll.
        new EpoxyVisibilityTracker().attach(epoxyList);
    }

    private Handler startHandlerThreadPrivateMessagesOverview() {
        // The timestamp suffix on the tag keeps thread names distinct between starts.
        handlerThreadPrivateMessagesOverview = new HandlerThread(TAG + System.currentTimeMillis());
        handlerThreadPrivateMessagesOverview.start();
        return new Handler(handlerThreadPrivateMessagesOverview.getLooper());
    }

    private void stopHandlerThreadPrivateMessagesOverview() {
        // quitSafely lets already-due messages finish. The thread field is null unless
        // startHandlerThreadPrivateMessagesOverview ran.
        if (handlerThreadPrivateMessagesOverview != null) handlerThreadPrivateMessagesOverview.quitSafely();
    }
}
