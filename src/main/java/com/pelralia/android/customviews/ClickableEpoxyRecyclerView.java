/*
 * Reports a tap on empty space of an Epoxy list, where no child view lies under the touch, to a
 * LayoutClickListener, while leaving normal touch handling in place. A down event records where
 * and when the touch began; the matching up event counts as a click only if the finger moved
 * little, the press was short and no click was reported just before.
 */
package com.pelralia.android.customviews;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.airbnb.epoxy.EpoxyRecyclerView;

public class ClickableEpoxyRecyclerView extends EpoxyRecyclerView {

    public interface LayoutClickListener {
        void onLayoutClick();
    }

    /**
     * Largest movement in pixels on either axis for a touch to still count as a tap.
     */
    private int             THRESHOLD       = 50;
    private float           startX;
    private float           startY;
    private static final long DELAY         = 300;
    private long            mLastClickTime  = 0;
    private long            mLastTouchTime  = 0;
    private LayoutClickListener layoutClickListener;

    public ClickableEpoxyRecyclerView(Context context) {
        super(context);
    }

    public ClickableEpoxyRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ClickableEpoxyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLayoutClickListener(LayoutClickListener layoutClickListener) {
        this.layoutClickListener = layoutClickListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {

        View childViewUnder = findChildViewUnder(e.getX(), e.getY());

        if (childViewUnder == null) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = e.getX();
                    startY = e.getY();
                    mLastTouchTime = SystemClock.elapsedRealtime();
                    break;
                case MotionEvent.ACTION_UP:
                    float endX = e.getX();
                    float endY = e.getY();

                    float differenceX = Math.abs(startX - endX);
                    float differenceY = Math.abs(startY - endY);

                    // For example, down at (100, 100) and up at (130, 140) moves 30 and 40, within
                    // 50, so it may be a tap; up at (100, 160) moves 60 and is treated as a drag.
                    if ((differenceX > THRESHOLD) || (differenceY > THRESHOLD)) {
                        break;
                    }

                    if (this.layoutClickListener != null) {
                        // preventing double clicks and ignoring long presses, using threshold of DELAY ms
                        if (SystemClock.elapsedRealtime() - mLastClickTime < DELAY) return super.dispatchTouchEvent(e);
                        else if(SystemClock.elapsedRealtime() - mLastTouchTime > DELAY) return super.dispatchTouchEvent(e);

                        mLastClickTime = SystemClock.elapsedRealtime();
                        this.layoutClickListener.onLayoutClick();
                        // A reported click skips the superclass, so the list itself does not get
                        // this up event.
                        return false;
                    }
            }

            return super.dispatchTouchEvent(e);
        }

        return super.dispatchTouchEvent(e);
    }
}
