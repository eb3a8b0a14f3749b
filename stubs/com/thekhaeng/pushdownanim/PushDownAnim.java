// Stand-in for the PushDownAnim click library (not served by any registry): setPushDownAnimTo(views) makes the
// views shrink to the set scale while pressed (ACTION_DOWN) and grow back when released (ACTION_UP/CANCEL);
// the click itself goes on to the listener given with setOnClickListener.
package com.thekhaeng.pushdownanim;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class PushDownAnim {

    /**
     * setScale's value is a factor of the view's size.
     */
    public static final int MODE_SCALE = 0;

    private static final long DURATION_PUSH = 50L;
    private static final long DURATION_RELEASE = 125L;

    private final View[] views;
    private float scale = 0.97f;

    @SuppressLint("ClickableViewAccessibility")
    private PushDownAnim(View... views) {
        this.views = views;
        for (View view : views) {
            if (view == null) continue;
            view.setOnTouchListener((v, event) -> {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        animateTo(v, scale, DURATION_PUSH);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        animateTo(v, 1f, DURATION_RELEASE);
                        break;
                    default:
                        break;
                }
                // Not consumed, so the view's own touch handling performs the click.
                return false;
            });
        }
    }

    public static PushDownAnim setPushDownAnimTo(View... views) {
        return new PushDownAnim(views);
    }

    public PushDownAnim setScale(int mode, float scale) {
        this.scale = scale;
        return this;
    }

    public PushDownAnim setOnClickListener(View.OnClickListener onClickListener) {
        for (View view : views) {
            if (view != null) view.setOnClickListener(onClickListener);
        }
        return this;
    }

    private static void animateTo(View view, float scale, long duration) {
        view.animate().cancel();
        view.animate()
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(duration)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }
}
