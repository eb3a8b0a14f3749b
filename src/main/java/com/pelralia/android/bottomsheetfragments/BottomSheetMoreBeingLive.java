/*
 * Bottom sheet with a single entry that forwards a tap to ClickListener.onClickEditStreamInfo and
 * then closes itself. The host builds it with getInstance and must call setClickListener; without
 * a listener the tap is ignored and the sheet stays open.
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

public class BottomSheetMoreBeingLive extends BottomSheetDialogFragment {

    private ClickListener clickListener;

    private TextView editStreamInfo;

    // =====================================================================================
    public static BottomSheetMoreBeingLive getInstance() {
        return new BottomSheetMoreBeingLive();
    }

    // =====================================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottomsheet_more_beinglive, container, false);
    }

    // =====================================================================================
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initialize variables
        editStreamInfo = view.findViewById(R.id.editStreamInfo);

        editStreamInfo.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The dismiss call sits inside the null check, so the sheet closes only after a
                // callback has actually run.
                if (clickListener != null) {
                    clickListener.onClickEditStreamInfo();
                    dismiss();
                }
            }
        });
    }

    // =====================================================================================
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing on detach releases the host. Because the listener isn't kept in the arguments,
        // a recreated sheet has none until it is set again.
        this.clickListener = null;
    }

    //-----------------------------------------------------------------------------------
    public void setClickListener(ClickListener clickListeners) {
        this.clickListener = clickListeners;
    }

    public interface ClickListener {
        void onClickEditStreamInfo();
    }
}
