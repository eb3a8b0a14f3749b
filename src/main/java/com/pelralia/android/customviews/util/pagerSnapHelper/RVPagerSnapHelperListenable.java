/*
 * Attaches a PagerSnapHelperVerbose and a scroll listener to the same RecyclerView, and both
 * report to the caller's RVPagerStateListener. The scroll listener turns RecyclerView's integer
 * scroll states into RVPageScrollState values. On every scroll step it also rebuilds a list of
 * VisiblePageState entries from the layout manager's visible range. No state is kept between
 * calls, so each list is computed fresh from the current child positions.
 */
package com.pelralia.android.customviews.util.pagerSnapHelper;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a horizontal RecyclerView page like a pager and reports to one RVPagerStateListener: the
 * selected page (through PagerSnapHelperVerbose), the scroll state and the visible pages while
 * scrolling. The RecyclerView needs a LinearLayoutManager.
 */
public class RVPagerSnapHelperListenable {

    public RVPagerSnapHelperListenable() {
    }

    /**
     * Each call adds one more scroll listener, and nothing here removes it, so attaching twice to
     * one RecyclerView delivers every callback twice.
     */
    public void attachToRecyclerView(RecyclerView recyclerView, RVPagerStateListener listener) {
        PagerSnapHelperVerbose snapHelper = new PagerSnapHelperVerbose(recyclerView, listener);
        snapHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only the three RecyclerView scroll constants are mapped; any other value leads
                // to no listener call.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        listener.onScrollStateChanged(RVPageScrollState.IDLE);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        listener.onScrollStateChanged(RVPageScrollState.DRAGGING);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        listener.onScrollStateChanged(RVPageScrollState.SETTLING);
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll step, so the list is rebuilt each time and may be empty.
                listener.onPageScroll(getVisiblePageStates(recyclerView));
            }
        });
    }

    private List<VisiblePageState> getVisiblePageStates(RecyclerView recyclerView) {
        List<VisiblePageState> visiblePageStates = new ArrayList<>();
        // The cast throws ClassCastException for any other layout manager type; a missing layout
        // manager gives an empty list.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) return visiblePageStates;

        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        // With no laid-out children the first position is NO_POSITION, and the list stays empty.
        if (firstPosition == RecyclerView.NO_POSITION) return visiblePageStates;

        // Child coordinates are relative to the RecyclerView, so its centre is half its width.
        int recyclerViewCenterX = recyclerView.getWidth() / 2;
        for (int position = firstPosition; position <= lastPosition; position++) {
            View view = layoutManager.findViewByPosition(position);
            // A position in the visible range whose view the layout manager no longer holds is
            // skipped.
            if (view == null) continue;

            int viewCenterX = (view.getLeft() + view.getRight()) / 2;
            // Example: a RecyclerView 1080 wide has its centre at 540; a 1080-wide page with left
            // -540 and right 540 has its centre at 0, so (0 - 540) / 1080 = -0.5. A zero-width
            // page reports 0 instead of the infinity or NaN that the float division would give.
            float distanceToSettled = view.getWidth() == 0 ? 0f : (viewCenterX - recyclerViewCenterX) / (float) view.getWidth();
            visiblePageStates.add(new VisiblePageState(position, view, distanceToSettled));
        }
        return visiblePageStates;
    }
}
