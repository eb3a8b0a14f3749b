/*
 * Epoxy list whose height is set from its measured width times a ratio, taken from the first
 * RectangleEpoxyRecyclerView styleable attribute or 1.3 when absent.
 */
package com.pelralia.android.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.pelralia.android.R;

public class RectangleEpoxyRecyclerView extends EpoxyRecyclerView {

    private float ratio = 1.3f;

    /**
     * Created without attributes, the list keeps the 1.3 default.
     */
    public RectangleEpoxyRecyclerView(Context context) {
        super(context);
    }

    public RectangleEpoxyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RectangleEpoxyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RectangleEpoxyRecyclerView, 0, 0);

        try {

            this.ratio = ta.getFloat(0, 1.3f);
        } finally {
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // For example, width 300 with ratio 1.3 gives 390; the product is truncated toward zero,
        // and abs turns a negative ratio into a positive height.
        setMeasuredDimension(width, (int) Math.abs((double) width * ratio));
    }
}
