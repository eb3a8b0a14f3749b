/*
 * Shows a non-cancellable dialog with a header that depends on the Role passed to newInstance
 * under the "dfp" argument key. Confirm dismisses the dialog and reports true to the listener
 * registered with setEventListener. Abort only dismisses it.
 */
package com.pelralia.android.dialogfragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.pelralia.android.R;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.dialogfragments.base.BaseDialogFragment;
import com.pelralia.android.util.toolkits.BasicToolkit;

public class DialogFragmentReferAFriendLottery extends DialogFragment {

    private Role role;
    /**
     * Optional callback; while it is null, the confirm button does nothing, not even dismiss.
     */
    private BaseDialogFragment.BaseDialogFragmentCallback<Role> eventListener;

    public void setEventListener(BaseDialogFragment.BaseDialogFragmentCallback<Role> eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * The role is stored in the fragment arguments rather than a field, so it survives the
     * fragment being recreated.
     */
    public static DialogFragmentReferAFriendLottery newInstance(Role role) {
        DialogFragmentReferAFriendLottery dialogFragmentReferAFriendLottery = new DialogFragmentReferAFriendLottery();
        Bundle bundle = new Bundle();
        bundle.putSerializable("dfp",role);
        dialogFragmentReferAFriendLottery.setArguments(bundle);
        return dialogFragmentReferAFriendLottery;
    }

    public enum Role {
        MAIN,
        ALTERNATIVE,
    }

    @CallSuper
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //noinspection ConstantConditions
        getDialog().getWindow().getAttributes().windowAnimations = R.style.GrowingDialogFragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialogfragment_referafriend_lottery, container, false);
        // Only the confirm and abort buttons close the dialog.
        setCancelable(false);
        Dialog dialog = getDialog();
        if (dialog!=null && dialog.getWindow()!=null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        if (getArguments()!=null) {
            role = (Role) getArguments().getSerializable("dfp");
        }

        AppCompatTextView header = view.findViewById(R.id.textHeader);
        // Any role other than MAIN, including null when there are no arguments, gets the
        // alternative header.
        if (role == Role.MAIN) {
            header.setText(BasicToolkit.getString(R.string.lotteryDialogHeader));
        } else {
            header.setText(BasicToolkit.getString(R.string.lotteryDialogAlternativeHeader));
        }

        AppCompatTextView confirm = view.findViewById(R.id.confirm);
        confirm.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (eventListener!=null) {
                    // The dialog is dismissed before the listener runs, and the listener receives
                    // true and null.
                    dismissAllowingStateLoss();
                    eventListener.onUpdate(true,null);
                }
            }
        });

        AppCompatTextView abort = view.findViewById(R.id.abort);
        abort.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        return view;
    }
}
