/*
 * Shows the text of one condition document in a scrolling view. The view model is initialised from
 * the fragment arguments in onCreate, and the header shows the local name of the document's
 * acceptance type. In onFinalViewCreated the content stream is observed on the main thread. Each
 * emitted text is precomputed into the content view and then ends the loading state, and the
 * subscription is disposed in onDestroy.
 */
package com.pelralia.android.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.pelralia.android.R;
import com.pelralia.android.fragments.base.BaseAsyncFragment;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentViewConditions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

@Deprecated
public class FragmentViewConditions extends BaseAsyncFragment<ViewModelFragmentViewConditions, ViewModelActivityMain> {

    private AppCompatTextView content;
    private Disposable disposableContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up conditionAcceptanceType, which the header reads once the container view exists.
        viewModel.init(getArguments());
    }

    @Override
    protected void onContainerViewCreated(View viewContainer) {
        super.onContainerViewCreated(viewContainer);
        header.setText(viewModel.conditionAcceptanceType.getLocalConditionAcceptanceType());
    }

    @Override
    protected void onFinalViewCreated(View view) {
        content = view.findViewById(R.id.content);
        disposableContent =
                viewModel.observeContent()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                        (text) -> {
                            content.setTextFuture(
                                    PrecomputedTextCompat.getTextFuture(
                                            text,
                                            content.getTextMetricsParamsCompat(),
                                            null));
                            // The loading state ends after each emitted text, not only the first
                            // one.
                            viewModel.onLoadingActionDone();

                        }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposableContent.dispose();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_viewconditions;
    }

    @Override
    protected int getTopView() {
        return R.id.scrollView;
    }

    @Override
    public boolean showBottomBar() {
        return false;
    }

    @Override
    protected Class<ViewModelFragmentViewConditions> getViewModel() {
        return ViewModelFragmentViewConditions.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

}
