/*
 * Drives the user search screen. Each text change in the input either asks the view model to
 * search for the new text, or, when the text becomes empty, tells the Epoxy controller to clear
 * both its sections. Results come back through two RxJava streams from the view model, the
 * last-search list and the current results, and each emission is pushed into the controller.
 * Tapping a profile records it with the view model and navigates to that user's profile. A
 * rotating spinner covers the root until the list's first model build, and onDestroy releases the
 * adapter and the subscriptions.
 */
package com.pelralia.android.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.epoxy.DiffResult;
import com.airbnb.epoxy.EpoxyVisibilityTracker;
import com.airbnb.epoxy.OnModelBuildFinishedListener;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.pelralia.android.R;
import com.pelralia.android.customviews.KeyboardHidingRecyclerView;
import com.pelralia.android.customviews.util.EasyScrollLayoutManager;
import com.pelralia.android.epoxy.controller.EpoxyControllerSearch;
import com.pelralia.android.fragments.base.BaseFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.UserOverview;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentSearch;

import io.reactivex.disposables.Disposable;

public class FragmentSearch extends BaseFragment<ViewModelFragmentSearch, ViewModelActivityMain> implements EpoxyControllerSearch.EventListener, View.OnClickListener {

    /**
     * Root layout whose foreground carries the spinner until the first list build finishes.
     */
    private ConstraintLayout root;

    private EditText searchEditText;
    private AppCompatImageView backMagnify;
    private AppCompatImageView clear;

    private EasyScrollLayoutManager layoutManager;
    /**
     * Holds both result sections and is the target of both view model subscriptions.
     */
    private EpoxyControllerSearch epoxyControllerSearchResults;
    private KeyboardHidingRecyclerView epoxyList;

    // handler thread
    private HandlerThread handlerThreadSearch;

    // epoxy list
    private Disposable disposableLastSearchResults;
    /**
     * Both disposables are kept so that onDestroy can end their subscriptions.
     */
    private Disposable disposableCurrentSearchResults;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View finalView = super.onCreateView(inflater, container, savedInstanceState);

        // auto rotating progress bar
        root = finalView.findViewById(R.id.rootSearch);
        // Wraps the progress drawable so it spins, with a 500 ms rotation interval.
        AutoRotateDrawable autoRotateDrawable = new AutoRotateDrawable(BasicToolkit.getDrawable(R.drawable.circleprogressbar), 500);
        autoRotateDrawable.run();
        // View.setForeground exists only from API 23, so older devices get no spinner.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { // API 23
            root.setForeground(autoRotateDrawable);
        }

        // epoxy list
        epoxyList = finalView.findViewById(R.id.epoxyList);
        // Must run before the subscriptions below, because their consumers call the controller.
        initEpoxySearchList();

        // close search
        backMagnify = finalView.findViewById(R.id.back);
        clear = finalView.findViewById(R.id.clear);
        backMagnify.setOnClickListener(this);
        clear.setOnClickListener(this);

        // magnify/back view
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) backMagnify.getLayoutParams();
        // Keeps the left, right and bottom margins and replaces only the top margin with the
        // activity's marginTop.
        layoutParams.setMargins(layoutParams.leftMargin, parentActivity.marginTop, layoutParams.rightMargin, layoutParams.bottomMargin);

        // input
        searchEditText = finalView.findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // For non-empty text, setCleared gets false for both flags before a new search
                // starts. Emptying the field passes true for both. For example, typing "a" and
                // then deleting it runs one search and then one clear.
                if(s.length() > 0) {

                    clearSearch(false, false);
                    doSearch(s.toString());
                    clear.setVisibility(View.VISIBLE);

                } else {

                    clearSearch(true, true);
                    // INVISIBLE keeps the clear button's space, so the input does not shift when
                    // it hides.
                    clear.setVisibility(View.INVISIBLE);

                }

            }

        });

        // Each emitted list goes straight into the controller. These subscriptions stay open until
        // onDestroy.
        disposableLastSearchResults = viewModel.observeLastSearchResults().subscribe(items -> epoxyControllerSearchResults.setLastSearchResults(items));
        disposableCurrentSearchResults = viewModel.observeCurrentSearchResults().subscribe(items -> epoxyControllerSearchResults.setCurrentSearchResults(items));

        return finalView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Skipped when no view model is present.
        initSearch();

        // start keyboard
        searchEditText.requestFocus();
        // The field is focused first so the keyboard opens for it.
        DisplayToolkit.showKeyboard(parentActivity);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);

        // Each time the fragment is shown again after being hidden, the input is refocused and the
        // keyboard reopened.
        if(!hidden) {

            // keyboard
            searchEditText.requestFocus();
            DisplayToolkit.showKeyboard(parentActivity);

        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Detaching the adapter lets the list release its views and controller.
        if(epoxyList != null) {
            epoxyList.setAdapter(null);
        }

        // rxjava
        if(disposableCurrentSearchResults != null) {
            disposableCurrentSearchResults.dispose();
        }

        if(disposableLastSearchResults != null) {
            disposableLastSearchResults.dispose();
        }

        // handlerthread
        stopHandlerThreadSearch();

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_search;
    }

    @Override
    protected Class<ViewModelFragmentSearch> getViewModel() {
        return ViewModelFragmentSearch.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.back:

                // back hide keyboard
                DisplayToolkit.hideKeyboard(parentActivity);

                // notify UI
                onBackPressed();

                break;
            case R.id.clear:

                // An empty text fires onTextChanged with length 0. That clears both sections and
                // hides this button.
                searchEditText.setText("");

                break;
        }
    }

    @Override
    public void onClickProfile(UserOverview userOverview) {

        // The tapped profile is reported to the view model before navigating away.
        viewModel.onNewSearchResult(userOverview);

        Bundle bundle = new Bundle();
        bundle.putString("USERNAME", userOverview.getUsername());
        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.FOREIGN_PROFILE, bundle, null));

    }

    @Override
    public void onLoadMoreData() {
        viewModel.loadMoreSearchResults();
    }

    public void initSearch() {
        if(viewModel != null) {
            viewModel.init();
        }
    }

    public void scrollFeedToTop() {
        if(epoxyList != null) {
            epoxyList.scrollToPosition(0);
        }
    }

    private void doSearch(String searchValue) {
        // The loading state for the query is shown first, then the view model performs the search.
        epoxyControllerSearchResults.setLoadingTop(searchValue);
        viewModel.doSearch(searchValue);
    }

    private void clearSearch(boolean clearLast, boolean clearCurrent) {
        epoxyControllerSearchResults.setCleared(clearLast, clearCurrent);
    }

    private void initEpoxySearchList() {

        epoxyList.setHasFixedSize(true);
        epoxyList.setItemViewCacheSize(50);
        epoxyList.setDrawingCacheEnabled(true);
        epoxyList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        epoxyControllerSearchResults = new EpoxyControllerSearch(this);
        // Epoxy drops models whose ids repeat.
        epoxyControllerSearchResults.setFilterDuplicates(true);
        epoxyList.setController(epoxyControllerSearchResults);
        // One-shot listener that removes itself on the first build and clears the spinner
        // foreground, so later builds leave root untouched.
        epoxyControllerSearchResults.getAdapter().addModelBuildListener(new OnModelBuildFinishedListener() {

            @Override
            public void onModelBuildFinished(DiffResult result) {

                epoxyControllerSearchResults.getAdapter().removeModelBuildListener(this);

                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { // API 23
                    root.setForeground(null);
                }

            }

        });
        layoutManager = new EasyScrollLayoutManager(getContext());
        layoutManager.setExtendedLayoutSpace(3);
        layoutManager.setRecycleChildrenOnDetach(true);
        layoutManager.setSmoothScrollbarEnabled(false);
        epoxyList.setLayoutManager(layoutManager);
        // Lets the list's models receive visibility events.
        new EpoxyVisibilityTracker().attach(epoxyList);
    }

    private Handler startHandlerThreadSearch() {

        handlerThreadSearch = new HandlerThread(TAG + System.currentTimeMillis());
        handlerThreadSearch.start();

        return new Handler(handlerThreadSearch.getLooper());

    }

    /**
     * Null when the thread was never started. quitSafely lets messages already due finish before
     * the looper stops.
     */
    private void stopHandlerThreadSearch() {
        if(handlerThreadSearch != null) {
            handlerThreadSearch.quitSafely();
        }
    }



}
