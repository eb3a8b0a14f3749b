/*
 * Adds three controls to a linear layout manager: an optional larger off-screen layout area sized
 * from the display height, a fast smooth scroll followed 100 ms later by a direct jump to the same
 * position, and a switch that can block vertical scrolling. The fields are set through the public
 * setters and read by the overrides during layout and scrolling, so a setter call takes effect on
 * the next layout or scroll pass.
 */
package com.pelralia.android.customviews.util;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.pelralia.android.util.toolkits.DisplayToolkit;

public class EasyScrollLayoutManager extends LinearLayoutManager {

    /**
     * Scroll time per inch; calculateSpeedPerPixel divides it by the screen density to get
     * milliseconds per pixel, so a lower value scrolls faster.
     */
    private static final float MILLISECONDS_PER_INCH = 10f;
    private final Context context;
    /**
     * A value of -1 means "not set", so the superclass default is used; any other value, including
     * 0, replaces it.
     */
    private int extraLayoutSpace = -1;
    private boolean scrollEnabled = true;

    public EasyScrollLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    public EasyScrollLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }

    /**
     * Extra space is the display height times the multiplier, so a 1920 px display with a
     * multiplier of 2 gives 3840 px; without a context or window service the previous value stays.
     */
    public void setExtendedLayoutSpace(int heightMultiplier) {
        if(context != null) {
            if(context.getSystemService(Context.WINDOW_SERVICE) != null) {
                this.extraLayoutSpace = DisplayToolkit.getDisplayHeight((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)) * heightMultiplier;
            }
        }
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        if (extraLayoutSpace == -1)
            return super.getExtraLayoutSpace(state);
        return extraLayoutSpace;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return super.computeScrollVectorForPosition(targetPosition);
                    }

                    @Override
                    protected float calculateSpeedPerPixel
                            (DisplayMetrics displayMetrics) {
                        // At 480 dpi this gives 10 / 480 ≈ 0.021 ms per pixel, so a 1000 px scroll
                        // takes about 21 ms.
                        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                    }
                };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
        // Jumps straight to the target 100 ms later on the main thread, wherever the smooth scroll
        // has reached by then.
        final int finalPos = position;
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(() -> {
            scrollToPosition(finalPos);
        }, 100);
    }

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }

    /**
     * Only vertical scrolling is gated, and the superclass must also allow it, so a horizontal
     * orientation still returns false here.
     */
    @Override
    public boolean canScrollVertically() {
        //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
        return scrollEnabled && super.canScrollVertically();
    }
}
