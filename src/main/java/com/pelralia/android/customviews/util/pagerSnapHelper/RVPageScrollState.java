/*
 * Names the scroll phases passed to RVPagerStateListener.onScrollStateChanged: idle, dragging and
 * settling.
 */
package com.pelralia.android.customviews.util.pagerSnapHelper;

public enum RVPageScrollState {
    IDLE,
    DRAGGING,
    SETTLING
}
