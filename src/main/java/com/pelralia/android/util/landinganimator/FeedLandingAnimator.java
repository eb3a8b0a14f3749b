package com.pelralia.android.util.landinganimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.pelralia.android.util.toolkits.DisplayToolkit;

/**
 * Item animator of the feed. Added items fly in over the display height and land in place;
 * removals, moves and changes keep the default animations.
 */
public class FeedLandingAnimator extends DefaultItemAnimator {

    private static final long LANDING_DURATION = 450L;

    /**
     * Start offset of an added item: the display height, negative when it comes from the top.
     */
    private final float startTranslationY;

    /**
     * @param fromTop true lets added items fall in from above the screen, false lets them rise
     *                from below it.
     */
    public FeedLandingAnimator(WindowManager windowManager, boolean fromTop) {
        int displayHeight = DisplayToolkit.getDisplayHeight(windowManager);
        this.startTranslationY = fromTop ? -displayHeight : displayHeight;
        setAddDuration(LANDING_DURATION);
    }

    /**
     * The landing starts at once, so nothing waits for runPendingAnimations.
     */
    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        view.animate().cancel();
        view.setTranslationY(startTranslationY);
        view.animate()
                .translationY(0f)
                .setDuration(getAddDuration())
                .setInterpolator(new DecelerateInterpolator(2f))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        dispatchAddStarting(holder);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        view.setTranslationY(0f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        dispatchAddFinished(holder);
                    }
                })
                .start();
        return false;
    }
}
