/*
 * Bottom sheet offering two actions on a tapped link, each forwarded to a ClickListener before the
 * sheet closes. The host creates it with getInstance and sets a listener with setClickListener,
 * and onDetach drops that listener again.
 */
package com.pelralia.android.bottomsheetfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelralia.android.R;
import com.pelralia.android.customviews.util.SingleOnClickListener;

public class BottomSheetClickedOnLink extends BottomSheetDialogFragment {

    private ClickListener clickListener;

    // =====================================================================================
    public static BottomSheetClickedOnLink getInstance() {
        return new BottomSheetClickedOnLink();
    }

    // =====================================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottomsheet_clickedonlink, container, false);
    }

    // =====================================================================================
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View clickViewOpenSpotify = view.findViewById(R.id.clickView_openSpotify);
        View clickViewAddToQueue = view.findViewById(R.id.clickView_addToQueue);

        // With no listener a tap does nothing and the sheet stays open; dismiss runs only after a
        // callback has run.
        clickViewOpenSpotify.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (clickListener != null) {
                    clickListener.onClickOpenSpotify();
                    dismiss();
                }
            }
        });

        clickViewAddToQueue.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (clickListener != null) {
                    clickListener.onClickAddToPlaybackQueue();
                    dismiss();
                }
            }
        });
    }

    // =====================================================================================
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener on detach stops the sheet from holding on to its host. The
        // listener isn't stored in the arguments, so a recreated sheet has none until
        // setClickListener is called again.
        this.clickListener = null;
    }

    // =====================================================================================
    public void setClickListener(ClickListener clickListeners) {
        this.clickListener = clickListeners;
    }

    /**
     * One callback per click view, each followed by dismiss().
     */
    public interface ClickListener {
        void onClickOpenSpotify();

        void onClickAddToPlaybackQueue();
    }
}
