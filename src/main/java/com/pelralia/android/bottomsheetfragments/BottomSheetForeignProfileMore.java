/*
 * Bottom sheet of actions on another user's profile: unfollow, report and share, each passed to a
 * ClickListener before the sheet closes. getInstance stores the follow state and username in the
 * arguments. onViewCreated requires those arguments and shows the unfollow entry, labelled with
 * the username, only when that user is followed.
 */
package com.pelralia.android.bottomsheetfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelralia.android.R;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.util.toolkits.BasicToolkit;

public class BottomSheetForeignProfileMore extends BottomSheetDialogFragment {

    private ClickListener clickListener;

    private AppCompatTextView unfollow;
    private TextView share;
    private TextView report;


    /**
     * isFollowing decides whether the unfollow entry is shown, and username fills in its label.
     */
    public static BottomSheetForeignProfileMore getInstance(String username, boolean isFollowing) {
        BottomSheetForeignProfileMore bottomSheetForeignProfileMore = new BottomSheetForeignProfileMore();

        final Bundle args = new Bundle();
            args.putBoolean("VAL_KEY", isFollowing);
            args.putString("USERNAME", username);
            bottomSheetForeignProfileMore.setArguments(args);

        return bottomSheetForeignProfileMore;
    }

    // =====================================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottomsheet_more_foreignprofile, container, false);
    }

    // =====================================================================================
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize variables
        unfollow = view.findViewById(R.id.unfollow);
        report = view.findViewById(R.id.report);
        share = view.findViewById(R.id.share);

        // ----------------------------------------------

        if (getArguments() == null) {
            throw new RuntimeException("getArguments in Bundle is null");
        }

        // getBoolean defaults to false, so a missing VAL_KEY hides the unfollow entry.
        boolean isFollowing = getArguments().getBoolean("VAL_KEY");
        String username = getArguments().getString("USERNAME");

        if (isFollowing) {
            unfollow.setVisibility(View.VISIBLE);
            // unfollow_x is a format pattern with the username substituted in, so a name of ann
            // yields that pattern with ann in place of its placeholder.
            unfollow.setTextFuture(PrecomputedTextCompat.getTextFuture(String.format(BasicToolkit.getString(R.string.unfollow_x), username),
                    unfollow.getTextMetricsParamsCompat(),
                    null));

        } else {
            // GONE takes the entry out of the layout, so it occupies no space and can't be tapped,
            // even though its listener is still set below.
            unfollow.setVisibility(View.GONE);
        }

        unfollow.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Without a listener the tap is ignored and the sheet stays open.
                if (clickListener != null) {
                    clickListener.onClickUnfollow();
                    dismiss();
                }
            }
        });

        report.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (clickListener != null) {
                    clickListener.onClickReportProfile();
                    dismiss();
                }
            }
        });

        share.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (clickListener != null) {
                    clickListener.onClickShareProfile();
                    dismiss();
                }
            }
        });
    }

    // =====================================================================================
    @Override
    public void onDetach() {
        super.onDetach();
        // The listener isn't in the arguments, so a recreated sheet ignores taps until
        // setClickListener is called again.
        this.clickListener = null;
    }

    //-------------------------
    public void setClickListener(ClickListener clickListeners) {
        this.clickListener = clickListeners;
    }

    public interface ClickListener {
        void onClickUnfollow();
        void onClickReportProfile();
        void onClickShareProfile();
    }

}
