/*
 * Turns touch events into at most one slide callback per gesture. A GestureDetector reports scroll
 * movement, and the inner listener compares the total displacement from the down event with a 100
 * pixel threshold along the dominant axis. It then calls one of four overridable hooks, each
 * returning false by default.
 */
package com.pelralia.android.util;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SlidingTouchListener implements View.OnTouchListener {

    private final GestureDetector slidingGestureDetector;

    public SlidingTouchListener(Context ctx) {
        slidingGestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns whether the detector consumed the event, which for scrolls is whatever the
        // triggered hook returned.
        return slidingGestureDetector.onTouchEvent(event);
    }

    /**
     * Subclasses override these hooks; returning true marks the scroll event as consumed.
     */
    public boolean onSlideLeft() { return false; }
    public boolean onSlideRight() { return false; }
    public boolean onSlideDown() { return false; }
    public boolean onSlideUp() { return false; }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SLIDE_THRESHOLD = 100;
        private final String TAG = GestureListener.class.getSimpleName();
        /**
         * Reset on each down and set once a slide fires, blocking further callbacks until the next
         * touch begins.
         */
        private boolean slideFired;

        @Override
        public boolean onDown(MotionEvent e) {
            slideFired = false;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean result = false;
            if (slideFired) return result;
            try {
                // Differences are measured from the gesture's start event, not from the last
                // scroll step. Screen y grows downward, so a positive diffY means a downward
                // slide.
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // With a start at (0,0) and a current point at (120,40), x dominates and 120
                // exceeds 100, so onSlideRight fires. At (60,40) nothing fires yet.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SLIDE_THRESHOLD) {
                        slideFired = true;
                        result = diffX > 0 ? onSlideRight() : onSlideLeft();
                    }
                } else {
                    if (Math.abs(diffY) > SLIDE_THRESHOLD) {
                        slideFired = true;
                        result = diffY > 0 ? onSlideDown() : onSlideUp();
                    }
                }
            } catch (Exception exception) {
                // Any exception is logged when it has a message and the event is reported as not
                // consumed.
                if (null != exception.getMessage())
                    Log.e(TAG, exception.getMessage());
            }
            return result;
        }
    }
}
