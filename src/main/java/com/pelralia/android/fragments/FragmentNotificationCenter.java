/*
 * Hosts a tabbed pager for the notification center and tracks which nested screen is showing.
 * onFinalViewCreated wires the adapter to the ViewPager and the TabLayout, then tells the view
 * model that loading is done. A tab listener writes the class name for tab 0 or 1 into the shared
 * Playd.currentFragmentClassId. Back from the second tab returns to the first tab. showBadge sets
 * per-tab counters, and onDestroy removes the listener and notifies the parent view model.
 */
package com.pelralia.android.fragments;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;
import com.pelralia.android.R;
import com.pelralia.android.adapter.ViewPagerAdapterNotificationCenter;
import com.pelralia.android.application.Playd;
import com.pelralia.android.fragments.base.BaseAsyncFragment;
import com.pelralia.android.fragments.base.ITabFragment;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentNotificationCenter;

public class FragmentNotificationCenter extends BaseAsyncFragment<ViewModelFragmentNotificationCenter, ViewModelActivityMain> implements ITabFragment{

	private TabLayout tabLayout;
	private TabLayout.OnTabSelectedListener tabSelectedListener;

	private ViewPager viewPager;
	private ViewPagerAdapterNotificationCenter viewPagerAdapter;

	@Override
	protected void onContainerViewCreated(View view) {
		super.onContainerViewCreated(view);
		// header is inherited from BaseAsyncFragment and is already bound once the container view
		// exists.
		header.setText(BasicToolkit.getString(R.string.notificationCenter));
	}

	@Override
	protected void onFinalViewCreated(View view) {
		tabLayout = view.findViewById(R.id.tabLayout);
		viewPager = view.findViewById(R.id.viewPager);

		// The child fragment manager makes the page fragments belong to this fragment rather than
		// to the activity.
		viewPagerAdapter = new ViewPagerAdapterNotificationCenter(getChildFragmentManager());
		viewPager.setAdapter(viewPagerAdapter);
		// setupWithViewPager builds the tabs from the adapter's pages, so tab positions match page
		// positions.
		tabLayout.setupWithViewPager(viewPager);

		tabSelectedListener = new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Only positions 0 and 1 are mapped; selecting any other tab leaves the previous
				// class id in place.
				if (tab.getPosition() == 0) {
					Playd.currentFragmentClassId = NestedFragmentMyActivities.class.getName();
				} else if (tab.getPosition() == 1) {
					Playd.currentFragmentClassId = NestedFragmentPrivateChatsOverview.class.getName();
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		};
		tabLayout.addOnTabSelectedListener(tabSelectedListener);

		// Called last, after the pager, tabs and listener are all wired.
		viewModel.onLoadingActionDone();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// tabLayout is still null if onFinalViewCreated never ran, and that case is skipped; the
		// parent view model is notified on every destroy regardless.
		if(tabLayout != null) tabLayout.removeOnTabSelectedListener(tabSelectedListener);
		parentViewModel.onClickNotificationCenter();
	}


	@Override
	public boolean onBackPressed() {
		if(tabLayout != null){
			// Example: with tab 1 selected, back selects tab 0 and returns true, so the press is
			// consumed; with tab 0 selected, or if tab 0 is missing, the base class decides.
			boolean isSecond = tabLayout.getSelectedTabPosition() == 1;
			TabLayout.Tab tab = tabLayout.getTabAt(0);
			if (!isSecond || tab == null) {
				return super.onBackPressed();
			}
			tab.select();
			return true;
		}else return super.onBackPressed();
	}

	@Override
	public boolean showBottomBar() {
		return super.showBottomBar();
	}

	@Override
	protected Class<ViewModelFragmentNotificationCenter> getViewModel() {
		return ViewModelFragmentNotificationCenter.class;
	}

	@Override
	protected Class<ViewModelActivityMain> getParentViewModel() {
		return ViewModelActivityMain.class;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_notificationcenter;
	}

	@Override
	protected int getTopView() {
		return R.id.tabLayout;
	}

	/**
	 * Deliberately empty: the titles come from the adapter, and both arguments are ignored.
	 */
	@Override
	public void updateTabTitle(int index, String title) {

	}

	@Override
	public void showBadge(int index, int count) {
		// Quietly ignores calls made before the view exists or with an index that has no tab.
		if (tabLayout == null) {
			return;
		}
		TabLayout.Tab tab = tabLayout.getTabAt(index);
		if (tab == null) {
			return;
		}
		BadgeDrawable badgeDrawable = tab.getOrCreateBadge();
		// Example: a count of 3 shows a badge reading 3; a count of 0 or less hides the badge but
		// leaves it attached, since getOrCreateBadge already created it.
		if (count > 0) {
			badgeDrawable.setNumber(count);
			badgeDrawable.setBackgroundColor(BasicToolkit.getColor(R.color.colorPrimaryFirst));
			badgeDrawable.setBadgeTextColor(BasicToolkit.getColor(R.color.colorPerfectWhite));
			badgeDrawable.setVisible(true);
		} else {
			badgeDrawable.setVisible(false);
		}
	}

	@Override
	public int getCurrentPosition() {
		// Reports 0 before the view exists; otherwise returns TabLayout's own value, which is -1
		// when no tab is selected.
		return tabLayout == null ? 0 : tabLayout.getSelectedTabPosition();
	}
}
