package com.pelralia.android.util;

import android.view.View;

import com.pelralia.android.customviews.util.SingleOnClickListener;

public abstract class OnOffSwitcher extends SingleOnClickListener {

    /**
     * Each instance keeps its own count. An even count calls on(), so the
     * first click switches on.
     */
    private int clickCount = 2;

    @Override
    public void onSingleClick(View v) {
        if (clickCount % 2 == 0) {
            on();
        } else {
            off();
        }
        clickCount++;
    }

    public abstract void on();

    public abstract void off();
}
