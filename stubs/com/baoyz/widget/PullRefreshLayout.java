// Stand-in for the PullRefreshLayout widget (com.baoyz.widget, not served by any registry): a layout around one
// content view. While it is enabled and not refreshing, a downward pull that starts when the content cannot
// scroll further up moves the content down; released past the threshold it starts refreshing (a small progress
// indicator above the content) and calls the OnRefreshListener, otherwise the content slides back.
// setRefreshing(true/false) shows and hides the indicator.
package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class PullRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float DRAG_RATE = 0.5f;
    private static final int THRESHOLD_DP = 64;
    private static final int INDICATOR_DP = 32;
    private static final long SETTLE_DURATION = 200L;

    /**
     * A plain indeterminate ProgressBar, where the library draws its own refresh drawable in a
     * selectable style.
     */
    private final ProgressBar indicator;
    private final int touchSlop;
    private final int threshold;
    private final int indicatorSize;

    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private int offset;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = context.getResources().getDisplayMetrics().density;
        threshold = (int) (THRESHOLD_DP * density);
        indicatorSize = (int) (INDICATOR_DP * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicator = new ProgressBar(context);
        indicator.setIndeterminate(true);
        indicator.setVisibility(View.GONE);
        // Added first, so the content is drawn over it and covers it until it is moved down.
        addView(indicator);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Shows (true) or hides (false) the indicator; does not call the listener.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        indicator.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        settleTo(refreshing ? threshold : 0);
    }

    // ====================================================================================
    // Layout

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != indicator) return getChildAt(i);
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        final View content = content();
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
        }
        indicator.measure(MeasureSpec.makeMeasureSpec(indicatorSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(indicatorSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int left = getPaddingLeft();
        final int top = getPaddingTop();
        final View content = content();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
            content.setTranslationY(offset);
        }
        final int indicatorLeft = (r - l - indicatorSize) / 2;
        final int indicatorTop = top + (threshold - indicatorSize) / 2;
        indicator.layout(indicatorLeft, indicatorTop, indicatorLeft + indicatorSize, indicatorTop + indicatorSize);
    }

    // ====================================================================================
    // Pulling

    private boolean canPull() {
        final View content = content();
        return isEnabled() && !refreshing && content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canPull()) return false;
        // Reads the y of the first pointer only, so a second finger can make the pull jump; the
        // library tracks the active pointer id and switches it when that pointer goes up.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getY() - downY > touchSlop) {
                    dragging = true;
                    downY += touchSlop;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || refreshing) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && event.getY() - downY > touchSlop && canPull()) {
                    dragging = true;
                    downY += touchSlop;
                }
                if (dragging) setOffset((int) Math.max(0f, Math.min((event.getY() - downY) * DRAG_RATE, threshold * 2f)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                final boolean pulledFarEnough = dragging && offset >= threshold && event.getActionMasked() == MotionEvent.ACTION_UP;
                dragging = false;
                if (pulledFarEnough) {
                    setRefreshing(true);
                    if (listener != null) listener.onRefresh();
                } else {
                    settleTo(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void setOffset(int offset) {
        this.offset = offset;
        final View content = content();
        if (content != null) content.setTranslationY(offset);
    }

    private void settleTo(int target) {
        offset = target;
        final View content = content();
        if (content != null) content.animate().translationY(target).setDuration(SETTLE_DURATION).start();
    }
}
