/*
 * Shows a fixed not-found layout whose only behaviour is a back button that returns through the
 * activity. The button's top margin is set from the activity's marginTop. The bottom bar is
 * hidden, and a stateless nested view model is used to fill BaseFragment's view-model type
 * parameter.
 */
package com.pelralia.android.fragments;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.pelralia.android.R;
import com.pelralia.android.fragments.base.BaseFragment;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.base.BaseViewModel;

public class FragmentNotFound extends BaseFragment<FragmentNotFound.ViewModelFragmentNotFoundViewModel, ViewModelActivityMain> {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The back view is looked up twice, here and for its margins below; both lookups return
		// the same view.
		view.findViewById(R.id.back).setOnClickListener(v -> parentActivity.onBackPressed());

		// Same top-margin adjustment as the other full-screen fragments: the top margin comes from
		// parentActivity.marginTop and the left, right and bottom margins stay unchanged.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.back).getLayoutParams();
		layoutParams.setMargins(layoutParams.leftMargin, parentActivity.marginTop, layoutParams.rightMargin, layoutParams.bottomMargin);
	}

	@Override
	protected Class<ViewModelFragmentNotFoundViewModel> getViewModel() {
		return ViewModelFragmentNotFoundViewModel.class;
	}

	@Override
	protected Class<ViewModelActivityMain> getParentViewModel() {
		return ViewModelActivityMain.class;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_notfound;
	}

	@Override
	public boolean showBottomBar() {
		return false;
	}

	/**
	 * Holds no state and only passes the Application to BaseViewModel; getViewModel returns its
	 * class.
	 */
	public static class ViewModelFragmentNotFoundViewModel extends BaseViewModel {
		public ViewModelFragmentNotFoundViewModel(Application application) {
			super(application);
		}
	}
}
