/*
 * Hides the soft keyboard and drops focus when the user starts dragging the list, once per
 * gesture. Each constructor builds one scroll listener, which is added when the view attaches to a
 * window and removed when it detaches, so a detached view never reacts to scrolls. The listener's
 * flag is set on the first drag and cleared only at idle, so a gesture that goes from dragging to
 * settling and back to dragging hides the keyboard just once.
 */
package com.pelralia.android.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.epoxy.EpoxyRecyclerView;

/**
 * A RecyclerView which hides the Keyboard while scrolling
 */
public class KeyboardHidingRecyclerView extends EpoxyRecyclerView {

    /**
     * Built once per instance so the same object can be added and removed across attach cycles.
     */
    private RecyclerView.OnScrollListener onKeyboardDismissingScrollListener;
    private InputMethodManager             inputMethodManager;

    public KeyboardHidingRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        setOnKeyboardHidingListener();
    }

    public KeyboardHidingRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setOnKeyboardHidingListener();
    }

    public KeyboardHidingRecyclerView(Context context) {
        super(context);

        setOnKeyboardHidingListener();
    }

    private void setOnKeyboardHidingListener()
    {
        onKeyboardDismissingScrollListener = new RecyclerView.OnScrollListener() {

            boolean	isKeyboardDismissedByScroll = false;

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
				/* Dismiss the keyboard once per gesture, when the user starts dragging;
				 * the flag is reset when scrolling becomes idle again.
				 */
                switch (newState)
                {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        isKeyboardDismissedByScroll=false;
                        break;

                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if (!isKeyboardDismissedByScroll)
                        {
                            hideKeyboard();
                            // Flips false to true here, since the enclosing check guarantees it is
                            // false.
                            isKeyboardDismissedByScroll = !isKeyboardDismissedByScroll;
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onAttachedToWindow() {
        super .onAttachedToWindow();

        // Register OnScrollListener for changes
        addOnScrollListener( onKeyboardDismissingScrollListener );
    }

    @Override
    public void onDetachedFromWindow() {
        super .onDetachedFromWindow();

        // Unregister OnScrollListener for changes
        removeOnScrollListener(onKeyboardDismissingScrollListener);
    }

    public void hideKeyboard() {
        // Uses this view's window token so the keyboard for the window is hidden whichever view
        // holds focus; flag 0 asks for no special hide mode.
        getInputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);

        this.clearFocus();
    }

    public InputMethodManager getInputMethodManager() {
        // Looked up lazily on first use and cached for the view's lifetime.
        if (inputMethodManager == null)
            inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        return inputMethodManager;
    }
}
