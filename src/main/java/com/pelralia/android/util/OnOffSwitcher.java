package com.pelralia.android.util;

import android.view.View;

import com.pelralia.android.customviews.util.SingleOnClickListener;

public abstract class OnOffSwitcher extends SingleOnClickListener {

    /**
     * This field is static, so all instances share one count. An even count calls on(), so the
     * first click switches on.
     */
    private static int clickCount = 2;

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
