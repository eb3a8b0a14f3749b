/*
 * A page snap helper that reports page changes to an RVPagerStateListener and measures fling
 * distance with its own decelerating Scroller. The constructor registers a global layout listener,
 * which reports the first fully visible page once after layout and then removes itself. After
 * that, each findSnapView result reports the snapped page's adapter position. Both paths go
 * through notifyNewPageIfNeeded, which tracks lastPage so each change is reported only once.
 * calculateScrollDistance needs the scroller that attachToRecyclerView creates.
 */
package com.pelralia.android.customviews.util.pagerSnapHelper;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class PagerSnapHelperVerbose extends PagerSnapHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    private int lastPage = -1;
    private RecyclerView recyclerView;
    private RVPagerStateListener externalListener;
    private Scroller scroller = null;
    /**
     * These bounds clamp the fling distance to ±2000 px on each axis.
     */
    private int minX = -2000;
    private int maxX = 2000;
    private int minY = -2000;
    private int maxY = 2000;

    PagerSnapHelperVerbose(RecyclerView recyclerView, RVPagerStateListener listener) {
        this.recyclerView = recyclerView;
        this.externalListener = listener;
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public int[] calculateScrollDistance(int velocityX, int velocityY) {
        final int[] outDist = new int[2];
        // The fling starts at the origin, so its final position is the travel distance.
        scroller.fling(0, 0, velocityX, velocityY, minX, maxX, minY, maxY);
        outDist[0] = scroller.getFinalX();
        outDist[1] = scroller.getFinalY();
        return outDist;
    }


    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        return super.calculateDistanceToFinalSnap(layoutManager, targetView);
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        scroller = new Scroller(recyclerView.getContext(), new DecelerateInterpolator());
        super.attachToRecyclerView(recyclerView); // After initializing scroller, then call super
    }

    @Override
    public void onGlobalLayout() {

        int position = -1;

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        if (layoutManager != null)
            position = layoutManager.findFirstCompletelyVisibleItemPosition();

        // -1 means no item is fully visible yet, for example with an empty adapter, so the
        // listener stays registered and tries again on the next layout.
        if (position != -1) {
            notifyNewPageIfNeeded(position);
            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View view = super.findSnapView(layoutManager);
        if (view != null)
            notifyNewPageIfNeeded(recyclerView.getChildAdapterPosition(view));

        return view;
    }

    /**
     * Suppresses repeats: with lastPage at 2, another 2 is ignored, while 3 is reported and
     * stored.
     */
    private void notifyNewPageIfNeeded(int position) {
        if (position != lastPage) {
            externalListener.onPageSelected(position);
            lastPage = position;
        }
    }
}
