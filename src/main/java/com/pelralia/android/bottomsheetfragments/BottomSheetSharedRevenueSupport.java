/*
 * Collects why a user needs support with shared revenue, as ticked reasons plus optional free
 * text, and passes them to the host when the contact button is pressed. The sheet dismisses after
 * every press, whether or not a listener is set.
 */
package com.pelralia.android.bottomsheetfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelralia.android.R;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.util.toolkits.DisplayToolkit;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetSharedRevenueSupport extends BottomSheetDialogFragment {

    //views
    private AppCompatTextView contactSupport;
    private CheckBox checkBoxNoPayPal;
    private CheckBox checkBoxNoMoneyYet;
    private CheckBox checkBoxMisc;
    private EditText editTextMisc;

    //vars
    private ClickListener clickListener;

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottomsheet_sharedrevenuesupport, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //views
        checkBoxNoPayPal = view.findViewById(R.id.checkBox_noPayPal);
        checkBoxNoMoneyYet = view.findViewById(R.id.checkBox_noMoneyAfterXDays);
        checkBoxMisc = view.findViewById(R.id.checkBox_misc);
        editTextMisc = view.findViewById(R.id.editText_Misc);

        contactSupport = view.findViewById(R.id.contactSupport);

        DisplayToolkit.setPushClickListener(contactSupport, new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Reasons are added in the fixed order NO_PAYPAL, NO_MONEY_YET, MISC, so ticking
                // the first and third boxes gives [NO_PAYPAL, MISC]; with nothing ticked, the
                // empty list is still delivered.
                List<SupportReason> supportReasonList = new ArrayList<>();
                // The free text is read only when the misc box is ticked, and is trimmed;
                // otherwise an empty string is sent, never null.
                String miscReasonText = "";
                if (checkBoxNoPayPal.isChecked()) supportReasonList.add(SupportReason.NO_PAYPAL);
                if (checkBoxNoMoneyYet.isChecked()) supportReasonList.add(SupportReason.NO_MONEY_YET);
                if (checkBoxMisc.isChecked()) {
                    supportReasonList.add(SupportReason.MISC);
                    miscReasonText = editTextMisc.getText().toString().trim();
                }
                if (clickListener != null) {
                    clickListener.onClickContactSupport(supportReasonList, miscReasonText);
                }
                dismiss();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared on detach so the fragment no longer holds a reference to the host.
        clickListener = null;
    }

    public enum SupportReason {
        NO_PAYPAL,
        NO_MONEY_YET,
        MISC
    }


    /**
     * optionalMiscReason is empty unless reasons contains MISC, and it can also be empty when MISC
     * is ticked but the field is blank.
     */
    public interface ClickListener {
        void onClickContactSupport(List<SupportReason> reasons, String optionalMiscReason);
    }
}
