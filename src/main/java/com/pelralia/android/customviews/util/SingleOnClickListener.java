/*
 * Ignores clicks that arrive within the delay (500 ms by default) of the last accepted click and
 * passes the rest to onSingleClick.
 */
package com.pelralia.android.customviews.util;

import android.os.SystemClock;
import android.view.View;

public abstract class SingleOnClickListener implements View.OnClickListener {
    private long mLastClickTime = 0;
    private long delay = 500;

    public SingleOnClickListener() {

    }

    public SingleOnClickListener(long timeInMillis) {
        this.delay = timeInMillis;
    }

    @Override
    public void onClick(View v) {
        // Uses the monotonic clock since boot, so the first click always passes while
        // mLastClickTime is 0; a delay of 0 or less accepts every click.
        if (SystemClock.elapsedRealtime() - mLastClickTime < delay) {
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();

        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
