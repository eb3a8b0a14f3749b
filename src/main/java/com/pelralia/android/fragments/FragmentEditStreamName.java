/*
 * Lets the user pick their stream name from a list or type a new one. The list is an Epoxy
 * RecyclerView whose controller gets the current name and the list of names from view-model
 * subscriptions on the main thread. A separate subscription keeps the name text view in step.
 * Choosing a list entry or submitting a name in the bottom sheet reports it to the view model with
 * a callback that navigates back. The subscriptions, the adapter observer and any background
 * handler thread that was started are released in onDestroy.
 */
package com.pelralia.android.fragments;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.PrecomputedTextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.epoxy.DiffResult;
import com.airbnb.epoxy.EpoxyRecyclerView;
import com.airbnb.epoxy.OnModelBuildFinishedListener;
import com.pelralia.android.R;
import com.pelralia.android.bottomsheetfragments.BottomSheetEditStreamName;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.epoxy.controller.EpoxyControllerStreamNames;
import com.pelralia.android.fragments.base.BaseAsyncFragment;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentEditStreamName;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class FragmentEditStreamName extends BaseAsyncFragment<ViewModelFragmentEditStreamName, ViewModelActivityMain> implements EpoxyControllerStreamNames.EventListener {

    private ConstraintLayout rootEditCurrentName;
    private EpoxyRecyclerView epoxyRecyclerViewStreamNames;
    private EpoxyControllerStreamNames epoxyControllerStreamNames;
    private AppCompatTextView currentStreamName;
    private Disposable disposableCurrentStreamName;
    private Disposable disposableCurrentStreamNameList;
    private LinearLayoutManager layoutManager;
    /**
     * Scrolls the list back to the top on updates; registered in initEpoxyList and unregistered in
     * onDestroy.
     */
    RecyclerView.AdapterDataObserver listAdapterDataObserver;
    /**
     * Assigned only by startHandlerThreadStreamNames and null until then.
     */
    private HandlerThread handlerThreadStreamNames;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_editstreamname;
    }

    @Override
    protected int getTopView() {
        return R.id.header1;
    }

    @Override
    public boolean showBottomBar() {
        return false;
    }

    @Override
    protected void onContainerViewCreated(View containerView) {
        super.onContainerViewCreated(containerView);
        header.setText(BasicToolkit.getString(R.string.editYourStreamName));
    }

    @Override
    protected void onFinalViewCreated(View finalView) {
        rootEditCurrentName = finalView.findViewById(R.id.rootEditCurrentName);
        epoxyRecyclerViewStreamNames = finalView.findViewById(R.id.recyclerViewStreamNames);
        currentStreamName = finalView.findViewById(R.id.currentStreamName);

        initClickViews();
        // The list must exist before the observers start, because the list subscription writes
        // straight into epoxyControllerStreamNames, which initEpoxyList creates.
        initEpoxyList();

        observeCurrentStreamName();
        observeCurrentStreamNameList();

        // viewModel.init() returns the starting name, which goes to the controller with the flag
        // false, the same as list refreshes.
        epoxyControllerStreamNames.setCurrentStreamName(viewModel.init(), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each release is guarded because onFinalViewCreated may not have run and the handler
        // thread may never have started.
        stopHandlerThreadStreamNames();
        if(disposableCurrentStreamName != null) {
            disposableCurrentStreamName.dispose();
        }
        if(disposableCurrentStreamNameList != null) {
            disposableCurrentStreamNameList.dispose();
        }
        if(epoxyControllerStreamNames != null && listAdapterDataObserver != null) {
            epoxyControllerStreamNames.getAdapter().unregisterAdapterDataObserver(listAdapterDataObserver);
        }
    }

    @Override
    protected Class<ViewModelFragmentEditStreamName> getViewModel() {
        return ViewModelFragmentEditStreamName.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    @Override
    public void onClickStreamName(String streamName) {
        // The view model receives the choice with a callback that navigates back; the controller
        // is updated at once with the flag true, unlike the false used for initial and refreshed
        // values.
        viewModel.onStreamNameSelected(streamName, view -> parentActivity.onBackPressed());
        epoxyControllerStreamNames.setCurrentStreamName(streamName, true);
    }

    private void initClickViews() {
        rootEditCurrentName.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Tapping the current-name row opens the bottom sheet for typing a new name.
                startStreamNameEdit();
            }
        });
    }

    private void initEpoxyList() {

        epoxyControllerStreamNames = new EpoxyControllerStreamNames(this);
        // With duplicate filtering on, Epoxy drops a model whose ID repeats an earlier one in the
        // same build instead of failing.
        epoxyControllerStreamNames.setFilterDuplicates(true);

        epoxyRecyclerViewStreamNames.setController(epoxyControllerStreamNames);
        // The listener removes itself after the first finished build, so onLoadingActionDone is
        // called once for the initial list and not on later refreshes.
        epoxyControllerStreamNames.addModelBuildListener(new OnModelBuildFinishedListener() {
            @Override
            public void onModelBuildFinished(DiffResult result) {
                viewModel.onLoadingActionDone();
                epoxyControllerStreamNames.removeModelBuildListener(this);
            }
        });
        epoxyRecyclerViewStreamNames.setHasFixedSize(true);
        // Keeps up to 50 off-screen item views ready before they are recycled.
        epoxyRecyclerViewStreamNames.setItemViewCacheSize(50);
        epoxyRecyclerViewStreamNames.setDrawingCacheEnabled(true);
        epoxyRecyclerViewStreamNames.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        layoutManager = new LinearLayoutManager(getContext());
        // Child views go back to the recycled pool when the RecyclerView is detached from its
        // window.
        layoutManager.setRecycleChildrenOnDetach(true);
        epoxyRecyclerViewStreamNames.setLayoutManager(layoutManager);

        // Any change or insertion, for example a name inserted at position 3, scrolls back to
        // position 0, so the top of the list shows after each update; removals and moves do not
        // scroll.
        listAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                layoutManager.scrollToPosition(0);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                layoutManager.scrollToPosition(0);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                layoutManager.scrollToPosition(0);
            }
        };

        epoxyControllerStreamNames.getAdapter().registerAdapterDataObserver(listAdapterDataObserver);
    }

    private void observeCurrentStreamName() {
        disposableCurrentStreamName = viewModel.observeCurrentStreamName().observeOn(AndroidSchedulers.mainThread()).subscribe(name -> currentStreamName.setTextFuture(PrecomputedTextCompat.getTextFuture(
                name,
                currentStreamName.getTextMetricsParamsCompat(),
                null)
        ));
    }

    private void observeCurrentStreamNameList() {
        disposableCurrentStreamNameList = viewModel.observeCurrentStreamNameList().observeOn(AndroidSchedulers.mainThread()).subscribe(strings -> {
            // The current name is handed over before the new list, so the controller already has
            // it when the list is set.
            epoxyControllerStreamNames.setCurrentStreamName(viewModel.getCurrentStreamNameVal(), false);
            epoxyControllerStreamNames.setData(strings);
        });
    }

    private void startStreamNameEdit() {
        // The sheet opens seeded with the current name; a submitted name goes to onNewEntryCreated
        // with a callback that navigates back.
        BottomSheetEditStreamName bottomSheetEditStreamName = BottomSheetEditStreamName.getInstance(viewModel.getCurrentStreamNameVal());
        bottomSheetEditStreamName.setClickListener(newName -> viewModel.onNewEntryCreated(newName, v -> parentActivity.onBackPressed()));
        parentActivity.showBottomSheet(bottomSheetEditStreamName);
    }

    private Handler startHandlerThreadStreamNames() {
        // Appending the current time gives each thread started here a distinct name.
        handlerThreadStreamNames = new HandlerThread(TAG + System.currentTimeMillis());
        handlerThreadStreamNames.start();

        return new Handler(handlerThreadStreamNames.getLooper());
    }

    private void stopHandlerThreadStreamNames() {
        if(handlerThreadStreamNames != null) {
            // quitSafely lets messages already due finish, then stops the looper and rejects later
            // posts.
            handlerThreadStreamNames.quitSafely();
        }
    }
}
