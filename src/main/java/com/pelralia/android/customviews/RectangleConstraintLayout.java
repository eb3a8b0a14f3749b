/*
 * Constraint layout whose height follows its measured width times a ratio, read from the first
 * RectangleConstraintLayout styleable attribute and defaulting to 1.3.
 */
package com.pelralia.android.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelralia.android.R;

public class RectangleConstraintLayout extends ConstraintLayout {

    private float ratio = 1.3f;

    /**
     * Built in code, the view keeps the 1.3 default because no attributes are read.
     */
    public RectangleConstraintLayout(Context context) {
        super(context);
    }

    public RectangleConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RectangleConstraintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RectangleConstraintLayout, 0, 0);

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
        // For example, width 400 with ratio 1.3 gives height 520; the fraction is truncated, and
        // abs keeps a negative ratio from giving a negative height.
        setMeasuredDimension(width, (int) Math.abs((double) width * ratio));
    }
}
