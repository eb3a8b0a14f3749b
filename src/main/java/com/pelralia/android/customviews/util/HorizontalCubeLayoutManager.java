/*
 * A horizontal linear layout manager that tilts each visible child around its Y axis by its offset
 * from the left edge, which gives pages a cube-like turn. The constructor scales the rotation
 * angle by the display height and sets a large extra layout space from the display width.
 * scrollHorizontallyBy scrolls first and then rotates every attached child. onLayoutChildren calls
 * it with a zero offset, so the rotations are also applied after layout without moving anything.
 */
package com.pelralia.android.customviews.util;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelralia.android.util.toolkits.DisplayToolkit;

public class HorizontalCubeLayoutManager extends LinearLayoutManager {
    /**
     * The default of 1000 px stays only when no context or window service is available; otherwise
     * the constructor sets it to ten display widths.
     */
    private int extraLayoutSpace = 1000;
    private float angleToRotateAt = 40f;

    int width, height;
    int childCount;

    public HorizontalCubeLayoutManager(Context context) {
        super(context, LinearLayoutManager.HORIZONTAL, false);
        if (context != null) {
            if (context.getSystemService(Context.WINDOW_SERVICE) != null) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                this.extraLayoutSpace = DisplayToolkit.getDisplayWidth(wm) * 10;
                // Scales the angle so taller displays tilt less: a 2560 px display gives 1280 /
                // 2560 × 40 = 20 degrees, and a 1280 px display keeps 40.
                angleToRotateAt = (1280f / DisplayToolkit.getDisplayHeight(wm)) * angleToRotateAt;
                this.width = this.getWidth();
                this.height = this.getHeight();
                this.childCount = getChildCount();
            }
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int orientation = super.scrollHorizontallyBy(dx, recycler, state);

        // Size and children are only known after layout, so read them here
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);

            if (child == null) {
                continue;
            }
            // The child's left edge measured in child widths; a 1080 px child at left = -540 gives
            // -0.5.
            float factor = (float) child.getLeft() / child.getWidth();

            // Children sliding off to the left pivot on the layout's right edge and turn
            // negatively; -0.5 with a 40-degree angle gives -20 degrees.
            if (factor <= 0) {
                child.setPivotX(this.width);
                child.setPivotY(this.height / 2);
                child.setRotationY(angleToRotateAt * factor);
            } else if (factor <= 1.0f) {
                child.setPivotX(0);
                child.setPivotY(this.height / 2);
                child.setRotationY(angleToRotateAt * factor);
            } else {
                child.setRotationY(0f);
            }
        }

        return orientation;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // A zero offset applies rotations to the freshly laid-out children without scrolling.
        scrollHorizontallyBy(0, recycler, state);
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return extraLayoutSpace;
    }

}
