/*
 * An Epoxy carousel with a rounded white background that tells a callback the adapter position of
 * the item that linear snapping settles on. setSnapHelperCallback wraps the callback in an inner
 * LinearSnapHelper subclass and attaches it to this view. Whenever that helper looks up its snap
 * view, it compares the view's position with the outer selectedPosition field. It calls the
 * callback only when the position differs.
 */
package com.pelralia.android.epoxy.container;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.epoxy.Carousel;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.toolkits.BasicToolkit;

public class EpoxyModelWidgetSnapContainer extends Carousel {

    /**
     * -1 means nothing has been reported yet, so the first snap view found always fires the
     * callback. Layout positions are never negative.
     */
    int selectedPosition = -1;

    public EpoxyModelWidgetSnapContainer(Context context) {
        super(context);
        this.setBackground(BasicToolkit.getDrawable(com.pelralia.android.R.drawable.rounded_rectangle_purewhite));
    }

    /**
     * Each call builds a fresh helper, but selectedPosition is not reset. A new callback therefore
     * hears nothing until the snapped position actually changes.
     */
    public void setSnapHelperCallback(SimpleCallback<Integer> callback) {
        CustomLinearSnapHelper snapHelper = new CustomLinearSnapHelper(callback);
        setOnFlingListener(null); // clear the existing fling listener so the new snap helper can attach
        snapHelper.attachToRecyclerView(this);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Returning true reports the focus request as handled without passing focus to any child
        // item.
        return true;
    }

    private class CustomLinearSnapHelper extends LinearSnapHelper {
        private SimpleCallback<Integer> callback;

        public CustomLinearSnapHelper(SimpleCallback<Integer> callback) {
            this.callback = callback;
        }

        @Override
        public View findSnapView(RecyclerView.LayoutManager layoutManager) {

            // The snap helper may call this repeatedly for the same view while scrolling settles,
            // which is why the position check below is needed.
            View view = super.findSnapView(layoutManager);

            if (view != null) {
                int selectPosition = layoutManager.getPosition(view);
                // Example: if selectedPosition is 2 and the snap view is at position 3,
                // callback(3) runs and the field becomes 3. Later calls that find position 3 do
                // nothing.
                if (selectPosition != selectedPosition) {
                    callback.onResult(selectPosition);
                    selectedPosition = selectPosition;
                }
            }
            return view;
        }
    }
}
