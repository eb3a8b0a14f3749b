/*
 * App bar layout that measures as usual, then forces its height to equal its measured width, so it
 * is always square.
 */
package com.pelralia.android.customviews;

import android.content.Context;

import com.google.android.material.appbar.AppBarLayout;

public class SquareAppBarLayout extends AppBarLayout {

    public SquareAppBarLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
