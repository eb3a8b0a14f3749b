/*
 * Callbacks for pager events: page selection, visible page states while scrolling, and scroll
 * phase changes.
 */
package com.pelralia.android.customviews.util.pagerSnapHelper;

import java.util.List;

public interface RVPagerStateListener {
    void onPageSelected(int page);
    void onPageScroll(List<VisiblePageState> visiblePageStates);
    void onScrollStateChanged(RVPageScrollState pageScrollState);
}
