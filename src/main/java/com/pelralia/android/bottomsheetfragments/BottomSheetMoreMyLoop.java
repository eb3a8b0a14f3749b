/*
 * Bottom sheet with delete and share entries for a loop, each forwarded to the matching
 * ClickListener callback before the sheet closes. Callers create it with getInstance and attach a
 * listener through setClickListener, and onDetach clears that listener.
 */
package com.pelralia.android.bottomsheetfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelralia.android.R;
import com.pelralia.android.customviews.util.SingleOnClickListener;

public class BottomSheetMoreMyLoop extends BottomSheetDialogFragment {

    private ClickListener clickListener;

    private TextView deleteLoop;
    private TextView shareLoop;

    // =====================================================================================
    public static BottomSheetMoreMyLoop getInstance() {
        return new BottomSheetMoreMyLoop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottomsheet_more_myloop, container, false);
    }

    // =====================================================================================
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize variables
        deleteLoop = view.findViewById(R.id.deleteLoop);
        shareLoop = view.findViewById(R.id.shareLoop);

        // Each handler calls back first and dismisses only when a listener exists; otherwise the
        // tap is ignored and the sheet stays open.
        deleteLoop.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (clickListener != null) {
                    clickListener.onClickDeleteLoop();
                    dismiss();
                }
            }
        });

        shareLoop.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (clickListener != null) {
                    clickListener.onClickShareLoop();
                    dismiss();
                }
            }
        });
    }

    //------------------------------------------------------
    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is held only in this field, not in the arguments, so a recreated sheet has
        // no callbacks until setClickListener runs again.
        this.clickListener = null;
    }

    //-------------------------
    public void setClickListener(ClickListener clickListeners) {
        this.clickListener = clickListeners;
    }

    /**
     * The two callbacks map one-to-one to the deleteLoop and shareLoop views.
     */
    public interface ClickListener {
        void onClickDeleteLoop();
        void onClickShareLoop();
    }
}
