package com.pelralia.android.customviews.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that shares the RecyclerView's space equally between all items, so every
 * item is shown at once: with four items each child gets a quarter of the width (horizontal) or
 * height (vertical).
 */
public class SpanningLinearLayoutManager extends LinearLayoutManager {

    public SpanningLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return spanLayoutSize(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return spanLayoutSize(super.generateLayoutParams(c, attrs));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return spanLayoutSize(super.generateLayoutParams(lp));
    }

    /**
     * Params whose size no longer matches the share (item count or parent size changed) are
     * rejected, so RecyclerView regenerates them through generateLayoutParams.
     */
    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        if (!super.checkLayoutParams(lp)) return false;
        if (getOrientation() == HORIZONTAL) {
            return lp.width == spanSize();
        } else {
            return lp.height == spanSize();
        }
    }

    private RecyclerView.LayoutParams spanLayoutSize(RecyclerView.LayoutParams layoutParams) {
        if (getOrientation() == HORIZONTAL) {
            layoutParams.width = spanSize();
        } else {
            layoutParams.height = spanSize();
        }
        return layoutParams;
    }

    private int spanSize() {
        int itemCount = Math.max(getItemCount(), 1);
        if (getOrientation() == HORIZONTAL) {
            return Math.round((getWidth() - getPaddingLeft() - getPaddingRight()) / (float) itemCount);
        } else {
            return Math.round((getHeight() - getPaddingTop() - getPaddingBottom()) / (float) itemCount);
        }
    }
}
