/*
 * Shows the static imprint page. It sets the header and fills the represented_by_x format string
 * with a second string resource, then reports its only loading action. The nested view model
 * declares a promise size of 1, which matches that single onLoadingActionDone call.
 */
package com.pelralia.android.fragments;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.pelralia.android.R;
import com.pelralia.android.fragments.base.BaseAsyncFragment;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;

public class FragmentImprint extends BaseAsyncFragment<FragmentImprint.ViewModelFragmentImprint, ViewModelActivityMain> {
    @Override
    protected void onContainerViewCreated(View containerView) {
        super.onContainerViewCreated(containerView);

        /** set header **/
        header.setText(BasicToolkit.getString(R.string.imprint_header));
    }

    @Override
    protected void onFinalViewCreated(View view) {
        /** bind views **/
        TextView representedBy = view.findViewById(R.id.representedBy);

        /** setup views **/
        representedBy.setText(String.format(BasicToolkit.getString(R.string.represented_by_x), BasicToolkit.getString(R.string.ansgarKersch)));

        /** loading done **/
        viewModel.onLoadingActionDone();
    }

    @Override
    protected Class<ViewModelFragmentImprint> getViewModel() {
        return ViewModelFragmentImprint.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_imprint;
    }

    @Override
    protected int getTopView() {
        return R.id.scrollView;
    }

    @Override
    public boolean showBottomBar() {
        return false;
    }

    /**
     * Minimal view model whose only job is to expect one loading action; it holds no data of its
     * own.
     */
    public static class ViewModelFragmentImprint extends BaseAsyncViewModel {

        public ViewModelFragmentImprint(Application application) {
            super(application);
        }

        @Override
        public int getPromiseSize() {
            return 1;
        }
    }
}
