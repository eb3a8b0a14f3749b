/*
 * Splits a touch into a long click, run by a timer once the delay passes while the finger is down,
 * or a short click, run on release before the delay unless the link flag is set.
 */
package com.pelralia.android.util;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public abstract class AccurateLongClickListener implements View.OnTouchListener {

    private long mLastTouchTime = 0;
    private long delay;
    private boolean containsLink;

    private ReschedulingTimer timer;

    public static final long DELAY_LONG = 500;
    public static final long DELAY_SHORT = 250;
    public abstract void onLongClick(View v);

    public abstract void onShortClick(View v);

    public AccurateLongClickListener(long delay) {
        this.delay = delay;
        timer = new ReschedulingTimer();
    }

    public AccurateLongClickListener(long delay, boolean containsLink) {
        this.delay = delay;
        this.containsLink = containsLink;
        timer = new ReschedulingTimer();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            timer.cancel();
            // java.util.Timer runs onLongClick on its own background thread, not the UI thread.
            timer.schedule(() -> onLongClick(v), delay);
            mLastTouchTime = SystemClock.elapsedRealtime();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            timer.cancel();
            // With delay 500 and a release after 320 ms, result is false, so onShortClick runs and
            // the event is reported as not consumed.
            boolean result = (SystemClock.elapsedRealtime() - mLastTouchTime) >= delay;
            if (!result && !containsLink) {
                onShortClick(v);
            }
            return result;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            timer.cancel();
            return false;
        } else
            return true;
    }
}
