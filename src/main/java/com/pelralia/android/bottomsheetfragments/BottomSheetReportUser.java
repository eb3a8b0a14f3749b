/*
 * Lets a user tick one or more report reasons in a fully expanded bottom sheet and submit them
 * with a single action. One shared listener on all six checkboxes counts the ticked boxes, enables
 * the action only while the count is above zero, and attaches the submit handler. Submitting
 * unticks every box, shows a feedback toast and dismisses the sheet.
 */
package com.pelralia.android.bottomsheetfragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelralia.android.R;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

public class BottomSheetReportUser extends BottomSheetDialogFragment {

    //views
    CheckBox checkBox1;
    CheckBox checkBox2;
    CheckBox checkBox3;
    CheckBox checkBox4;
    CheckBox checkBox5;
    CheckBox checkBox6;
    AppCompatTextView actionReport;

    //vars
    private int isCheckedCounter = 0;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Forces the sheet to STATE_EXPANDED once shown, so all six reasons and the action are
        // visible without dragging the sheet up from its collapsed height.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog bottomsheetDialog = (BottomSheetDialog) dialogInterface;
            // design_bottom_sheet is the container id of the Material bottom sheet dialog; if it
            // is not found, the null check skips the expansion.
            FrameLayout bottomSheet = bottomsheetDialog.findViewById(R.id.design_bottom_sheet);

            if (bottomSheet != null) BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottomsheet_reportuser, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        checkBox1 = view.findViewById(R.id.checkBox1);
        checkBox2 = view.findViewById(R.id.checkBox2);
        checkBox3 = view.findViewById(R.id.checkBox3);
        checkBox4 = view.findViewById(R.id.checkBox4);
        checkBox5 = view.findViewById(R.id.checkBox5);
        checkBox6 = view.findViewById(R.id.checkBox6);
        actionReport = view.findViewById(R.id.actionButton_report);

        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (buttonView, isChecked) -> {

            // CompoundButton calls this only when the checked state actually changes, so calling
            // setChecked with the current value cannot push the counter off.
            if (isChecked) isCheckedCounter++;
            else isCheckedCounter--;

            actionReport.setEnabled(isCheckedCounter > 0);

            if (isCheckedCounter > 0) {
                // The handler is attached again on each change that leaves the count above zero;
                // while the count is zero the action is disabled instead.
                DisplayToolkit.setPushClickListener(actionReport, new SingleOnClickListener() {
                    @Override
                    public void onSingleClick(View view) {

                        actionReport.setEnabled(false);
                        // Unticking each ticked box fires the listener above with isChecked false,
                        // which takes the counter back to zero; boxes that are already unticked
                        // fire nothing.
                        checkBox1.setChecked(false);
                        checkBox2.setChecked(false);
                        checkBox3.setChecked(false);
                        checkBox4.setChecked(false);
                        checkBox5.setChecked(false);
                        checkBox6.setChecked(false);
                        Toast.makeText(getActivity(), BasicToolkit.getString(R.string.reportUser_feedback), Toast.LENGTH_LONG).show();

                        dismiss();
                    }
                });
            }
        };
        checkBox1.setOnCheckedChangeListener(onCheckedChangeListener);
        checkBox2.setOnCheckedChangeListener(onCheckedChangeListener);
        checkBox3.setOnCheckedChangeListener(onCheckedChangeListener);
        checkBox4.setOnCheckedChangeListener(onCheckedChangeListener);
        checkBox5.setOnCheckedChangeListener(onCheckedChangeListener);
        checkBox6.setOnCheckedChangeListener(onCheckedChangeListener);
    }
}
