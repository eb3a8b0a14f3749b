/*
 * Offers share targets in a bottom sheet and hands the chosen one to the host through
 * ClickListener. Two of the targets are hidden when BasicToolkit reports that their app is not
 * installed. A tap calls the matching listener method and then dismisses; with no listener set, a
 * tap does nothing and the sheet stays open.
 */
package com.pelralia.android.bottomsheetfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelralia.android.R;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.util.toolkits.BasicToolkit;

public class BottomSheetShare extends BottomSheetDialogFragment {

    //vars
    private ClickListener clickListener;

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottomsheet_share, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //views
        View clickViewCopyLink = view.findViewById(R.id.clickViewCopyLink);
        // The rows are looked up as plain Views, because only their visibility and click handlers
        // are touched.
        View clickViewShareInstagramStory = view.findViewById(R.id.clickViewShareInstagramStory);
        View clickViewShareWhatsapp = view.findViewById(R.id.clickViewShareWhatsapp);
        View clickViewSharePlayd = view.findViewById(R.id.clickViewSharePlayd);
        View clickViewShareOthers = view.findViewById(R.id.clickViewShareOthers);

        // GONE removes the row from the layout, so the remaining rows close the gap; the installed
        // checks run once, when the view is created.
        if (!BasicToolkit.isInstagramInstalled()) clickViewShareInstagramStory.setVisibility(View.GONE);
        if (!BasicToolkit.isWhatsAppInstalled()) clickViewShareWhatsapp.setVisibility(View.GONE);

        clickViewCopyLink.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (clickListener != null) {
                    // The listener runs before dismiss, so the host acts while this fragment is
                    // still attached.
                    clickListener.onClickCopyLink();
                    dismiss();
                }
            }
        });

        clickViewShareInstagramStory.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (clickListener != null) {
                    clickListener.onClickShareWithInstagramStory();
                    dismiss();
                }
            }
        });

        clickViewShareWhatsapp.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (clickListener != null) {
                    clickListener.onClickShareWithWhatsapp();
                    dismiss();
                }
            }
        });

        clickViewSharePlayd.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (clickListener != null) {
                    clickListener.onClickShareWithPlayd();
                    dismiss();
                }
            }
        });

        clickViewShareOthers.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (clickListener != null) {
                    clickListener.onClickShareWithOthers();
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Set to null on detach so the fragment stops holding the host; any tap after that falls
        // through every null check.
        clickListener = null;
    }

    /**
     * One method per share row, in the order the rows are wired in onViewCreated; a host must
     * implement all five.
     */
    public interface ClickListener {
        void onClickCopyLink();
        void onClickShareWithInstagramStory();
        void onClickShareWithWhatsapp();
        void onClickShareWithPlayd();
        void onClickShareWithOthers();
    }
}
