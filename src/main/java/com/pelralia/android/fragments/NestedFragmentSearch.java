/*
 * Shows a searchable list of user profiles. The view model publishes two result streams, last
 * results and current results, which are pushed into an Epoxy controller; the controller calls
 * back into this fragment for profile clicks and paging. Other code drives it through doSearch,
 * which sets a loading row before asking the view model to search, and clearSearch, which empties
 * either list. The inflated view is kept in a field and returned on later onCreateView calls, so
 * the list and subscriptions are set up once per instance and released in onDestroy.
 */
package com.pelralia.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.epoxy.EpoxyVisibilityTracker;
import com.pelralia.android.R;
import com.pelralia.android.customviews.KeyboardHidingRecyclerView;
import com.pelralia.android.customviews.util.EasyScrollLayoutManager;
import com.pelralia.android.epoxy.controller.EpoxyControllerSearch;
import com.pelralia.android.fragments.base.BaseFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.UserOverview;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentSearch;

import io.reactivex.disposables.Disposable;

@Deprecated
public class NestedFragmentSearch extends BaseFragment<ViewModelFragmentSearch, ViewModelActivityMain> implements EpoxyControllerSearch.EventListener {

    private Disposable disposableCurrentSearchResults;
    private Disposable disposableLastSearchResults;

    private EasyScrollLayoutManager layoutManager;
    private EpoxyControllerSearch epoxyControllerSearchResults;
    private KeyboardHidingRecyclerView epoxyList;

    private HandlerThread handlerThreadSearch;
    private View view;

    public NestedFragmentSearch(){
    }

    /**
     * Reuses the already created view, otherwise inflates it and starts observing the search results
     **/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the kept view skips the setup below, so the list and the subscriptions are not
        // created a second time when the view is requested again.
        if (view != null){ return view; };
        if ((view = super.onCreateView(inflater, container, savedInstanceState)) == null) { return super.onCreateView(inflater, container, savedInstanceState); };

        epoxyList = view.findViewById(R.id.epoxyList);
        // Must run before the subscriptions below, because their callbacks write into the
        // controller that this call creates.
        initEpoxySearchList();

        viewModel.init();

        // Last and current results feed two separate setters on the same controller; each emitted
        // list is handed to the setter for its part.
        disposableLastSearchResults = viewModel.observeLastSearchResults()
                .subscribe(list -> epoxyControllerSearchResults.setLastSearchResults(list));

        disposableCurrentSearchResults = viewModel.observeCurrentSearchResults()
                .subscribe(list -> epoxyControllerSearchResults.setCurrentSearchResults(list));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the controller-backed adapter from the list before the streams that feed the
        // controller are disposed.
        if (epoxyList != null) epoxyList.setAdapter(null);

        if (disposableCurrentSearchResults != null) disposableCurrentSearchResults.dispose();
        if (disposableLastSearchResults != null) disposableLastSearchResults.dispose();

        stopHandlerThreadSearch();
    }


    /**
     * Handle user click on a found profile item
     **/
    @Override
    public void onClickProfile(UserOverview profile) {

        // The picked profile goes to the view model before navigating. Its username is then passed
        // under the "USERNAME" key to the foreign profile screen.
        viewModel.onNewSearchResult(profile);

        Bundle profileArguments = new Bundle();
        profileArguments.putString("USERNAME", profile.getUsername());
        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.FOREIGN_PROFILE, profileArguments, null));
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_list_keyboardsafe;
    }

    @Override
    protected Class<ViewModelFragmentSearch> getViewModel() {
        return ViewModelFragmentSearch.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel(){
        return ViewModelActivityMain.class;
    }

    void doSearch(String text) {
        // The loading row gets the query text before the view model search starts, so it is in
        // place while results are pending.
        epoxyControllerSearchResults.setLoadingTop(text);
        viewModel.doSearch(text);
    }

    /**
     * Delegates to {@link #epoxyControllerSearchResults}
     **/
    void clearSearch(boolean clearTopList, boolean clearBottomList) {
        epoxyControllerSearchResults.setCleared(clearTopList, clearBottomList);
    }


    /**
     * Sets up the search result list
     **/
    private void initEpoxySearchList() {
        epoxyList.setHasFixedSize(true);
        // Keeps up to 50 off-screen item views cached, trading memory for fewer rebinds while
        // scrolling.
        epoxyList.setItemViewCacheSize(50);
        epoxyList.setDrawingCacheEnabled(true);
        epoxyList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        epoxyControllerSearchResults = new EpoxyControllerSearch(this);
        // Duplicate filtering is switched on before the controller is attached to the list.
        epoxyControllerSearchResults.setFilterDuplicates(true);
        epoxyList.setController(epoxyControllerSearchResults);

        layoutManager = new EasyScrollLayoutManager(getContext());
        layoutManager.setExtendedLayoutSpace(3);
        layoutManager.setRecycleChildrenOnDetach(true);
        layoutManager.setSmoothScrollbarEnabled(false);
        epoxyList.setLayoutManager(layoutManager);

        // The tracker lets Epoxy models receive visibility events for items in this list.
        EpoxyVisibilityTracker epoxyVisibilityTracker = new EpoxyVisibilityTracker();
        epoxyVisibilityTracker.attach(epoxyList);
    }

    private Handler startHandlerThreadSearch(){
        handlerThreadSearch = new HandlerThread(TAG + System.currentTimeMillis());
        handlerThreadSearch.start();
        return new Handler(handlerThreadSearch.getLooper());
    }

    private void stopHandlerThreadSearch() {
        if (handlerThreadSearch != null) {
            handlerThreadSearch.quitSafely();
        }
    }

    @Override
    public void onLoadMoreData() {
        viewModel.loadMoreSearchResults();
    }

}
