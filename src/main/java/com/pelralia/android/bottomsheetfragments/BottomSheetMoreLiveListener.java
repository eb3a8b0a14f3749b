/*
 * Bottom sheet holding a single report entry; a tap is passed to ClickListener.onClickReport and
 * then the sheet dismisses itself. The host creates it with getInstance and attaches the listener
 * through setClickListener.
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

public class BottomSheetMoreLiveListener extends BottomSheetDialogFragment {

    private ClickListener clickListener;

    private TextView report;

    // =====================================================================================
    public static BottomSheetMoreLiveListener getInstance() {
        return new BottomSheetMoreLiveListener();
    }

    // =====================================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottomsheet_more_livelistener, container, false);
    }

    // =====================================================================================
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize variables
        report = view.findViewById(R.id.report);

        report.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                // When no listener is set, nothing happens on tap and the sheet stays visible.
                if (clickListener != null) {
                    clickListener.onClickReport();
                    dismiss();
                }
            }
        });
    }

    // =====================================================================================
    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is kept only in this field, so a recreated sheet ignores taps until
        // setClickListener runs again.
        this.clickListener = null;
    }

    //----------------------------------------------------
    public void setClickListener(ClickListener clickListeners) {
        this.clickListener = clickListeners;
    }

    public interface ClickListener {
        void onClickReport();
    }
}
