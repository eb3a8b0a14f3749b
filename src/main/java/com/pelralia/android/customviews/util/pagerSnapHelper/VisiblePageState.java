package com.pelralia.android.customviews.util.pagerSnapHelper;

import android.view.View;

/**
 * One page that is at least partly visible while the pager scrolls. distanceToSettled is the
 * offset of the page centre from the RecyclerView centre in page widths: 0 means settled, -1 one
 * page to the left, 1 one page to the right.
 */
public class VisiblePageState {
    public final int index;
    public final View view;
    public final float distanceToSettled;

    VisiblePageState(int index, View view, float distanceToSettled) {
        this.index = index;
        this.view = view;
        this.distanceToSettled = distanceToSettled;
    }
}
