/*
 * Shows a non-cancelable two-button dialog whose header, content, button labels, button
 * backgrounds and text colors all come from one Role constant. newInstance stores the role in the
 * arguments under "dfp". Once the base class has built the layout, onFinalDialogViewCreated reads
 * the role as payload and fills every view from the Role methods. It then wires each button to
 * dismiss the dialog and call update, with true for confirm or false for abort, passing the role
 * back along.
 */
package com.pelralia.android.dialogfragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.pelralia.android.R;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.dialogfragments.base.BaseDialogFragment;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

public class DialogFragmentChoice extends BaseDialogFragment<DialogFragmentChoice.Role> {

    public enum Role {
        INTERRUPTED_AS_LISTENER, INTERRUPTED_AS_DJ, COMPLETE_PROFILE,
        STOP_BEING_LIVE, STOP_BEING_A_LISTENER, WHITELIST_APP, DELETE_MY_USER,
        DISABLE_CHINESE_BATTERY_OPTIMIZATION, RESET_PASSWORD, OVERRIDE_LOOP,
        NEW_AGB_AVAILABLE, NEW_DSE_AVAILABLE, NEW_FULL_CONDITIONS_AVAILABLE,;

        /**
         * Only COMPLETE_PROFILE and the three new-conditions roles have their own header. Every
         * other role, including RESET_PASSWORD and STOP_BEING_LIVE, falls through to the default
         * header string, so a new role that needs its own header must get a case here.
         */
        public String getHeaderText() {
            switch (this) {
                case NEW_AGB_AVAILABLE:
                    return BasicToolkit.getString(R.string.header_newAGBAvailable);
                case NEW_DSE_AVAILABLE:
                    return BasicToolkit.getString(R.string.header_newDSEAvailable);
                case NEW_FULL_CONDITIONS_AVAILABLE:
                    return BasicToolkit.getString(R.string.header_newFullConditionsAvailable);
                case COMPLETE_PROFILE:
                    return BasicToolkit.getString(R.string.completeProfileHeader);
                default:
                    return BasicToolkit.getString(R.string.interruptedAsListenerHeader);

            }
        }

        /**
         * Every constant currently has a case, so the throwing default is reached only by a
         * constant added to the enum without a matching case here. RESET_PASSWORD and
         * OVERRIDE_LOOP take their content from header-named resources, and the three
         * new-conditions roles share one text.
         */
        public String getContentText() {
            switch (this) {
                case INTERRUPTED_AS_LISTENER:
                    return BasicToolkit.getString(R.string.interruptedAsListenerText);
                case INTERRUPTED_AS_DJ:
                    return BasicToolkit.getString(R.string.interruptedAsDJText);
                case COMPLETE_PROFILE:
                    return BasicToolkit.getString(R.string.completeProfileText);
                case STOP_BEING_LIVE:
                    return BasicToolkit.getString(R.string.stopBeingLiveText);
                case STOP_BEING_A_LISTENER:
                    return BasicToolkit.getString(R.string.stopBeingAListenerText);
                case WHITELIST_APP:
                    return BasicToolkit.getString(R.string.whiteListAppText);
                case DELETE_MY_USER:
                    return BasicToolkit.getString(R.string.deleteMyUserText);
                case DISABLE_CHINESE_BATTERY_OPTIMIZATION:
                    // The manufacturer is compared against one literal, ignoring case. A match
                    // picks one format string and any other manufacturer picks the other. Both
                    // insert the manufacturer name exactly as reported, so an upper-case spelling
                    // still takes this branch and appears in upper case.
                    if (BasicToolkit.getManufacturer().equalsIgnoreCase("xiaomi")) {
                        return String.format(BasicToolkit.getString(R.string.disableChineseBatteryOptimization_xiaomi), BasicToolkit.getManufacturer());
                    } else {
                        return String.format(BasicToolkit.getString(R.string.disableChineseBatteryOptimization_huawei), BasicToolkit.getManufacturer());
                    }
                case RESET_PASSWORD:
                    return BasicToolkit.getString(R.string.forgotPasswordDialogHeader);
                case OVERRIDE_LOOP:
                    return BasicToolkit.getString(R.string.overrideLoopDialogHeader);
                case NEW_AGB_AVAILABLE:
                case NEW_DSE_AVAILABLE:
                case NEW_FULL_CONDITIONS_AVAILABLE:
                    return BasicToolkit.getString(R.string.infoText_newConditionsAvailable_fromNow);
                default:
                    throw new RuntimeException("ContentText Type not supported");
            }
        }

        /**
         * Roles without a case here (the interrupted, stop, delete and override roles) get the
         * default confirm label. DISABLE_CHINESE_BATTERY_OPTIMIZATION repeats the manufacturer
         * check from getContentText, so the label follows the same branch as the content.
         */
        public String getButtonConfirmText() {
            switch (this) {
                case COMPLETE_PROFILE:
                    return BasicToolkit.getString(R.string.okGotIt);
                case WHITELIST_APP:
                    return BasicToolkit.getString(R.string.okGotIt);
                case DISABLE_CHINESE_BATTERY_OPTIMIZATION:
                    if (BasicToolkit.getManufacturer().equalsIgnoreCase("xiaomi")) {
                        return BasicToolkit.getString(R.string.backgroundRestrictionSettings);
                    }
                    return BasicToolkit.getString(R.string.okGotIt);
                case RESET_PASSWORD:
                    return BasicToolkit.getString(R.string.yes);
                case NEW_AGB_AVAILABLE:
                case NEW_DSE_AVAILABLE:
                case NEW_FULL_CONDITIONS_AVAILABLE:
                    return BasicToolkit.getString(R.string.yes);
                default:
                    return BasicToolkit.getString(R.string.iAmSure);
            }
        }

        /**
         * RESET_PASSWORD and the new-conditions roles get the plain negative label, and roles with
         * no case get the default abort label.
         */
        public String getButtonAbortText() {
            switch (this) {
                case COMPLETE_PROFILE:
                    return BasicToolkit.getString(R.string.dontShowAgain);
                case WHITELIST_APP:
                    return BasicToolkit.getString(R.string.notAtTheMoment);
                case RESET_PASSWORD:
                    return BasicToolkit.getString(R.string.no);
                case DISABLE_CHINESE_BATTERY_OPTIMIZATION:
                    return BasicToolkit.getString(R.string.later);
                case NEW_AGB_AVAILABLE:
                case NEW_DSE_AVAILABLE:
                case NEW_FULL_CONDITIONS_AVAILABLE:
                    return BasicToolkit.getString(R.string.no);
                default:
                    return BasicToolkit.getString(R.string.okMaybeNot);
            }
        }

        /**
         * Returns four values that onFinalDialogViewCreated reads by fixed index: [0] confirm
         * background drawable id, [1] abort background drawable id, [2] confirm text color, [3]
         * abort text color. Entries 0 and 1 are resource ids while 2 and 3 are resolved color
         * ints, so they must stay matched to setBackgroundResource and setTextColor respectively.
         */
        public int[] getButtonColors(Resources resources) {
            switch (this) {
                case COMPLETE_PROFILE:
                case WHITELIST_APP:
                case DISABLE_CHINESE_BATTERY_OPTIMIZATION:
                    // For these three roles, confirm gets the orange background with white text
                    // and abort the grey one. The default swaps both pairs, so abort is the
                    // highlighted button instead.
                    return new int[] {R.drawable.rounded_rectangle_playdorange, R.drawable.rounded_rectangle_verylightgrey, resources.getColor(R.color.colorPerfectWhite), resources.getColor(R.color.colorGrey)};
                default:
                    return new int[] {R.drawable.rounded_rectangle_verylightgrey, R.drawable.rounded_rectangle_playdorange, resources.getColor(R.color.colorGrey), resources.getColor(R.color.colorPerfectWhite)};
            }
        }
    }

    /**
     * Enum constants serialize by name, so the stored role survives the fragment being recreated
     * from its arguments.
     */
    public static DialogFragmentChoice newInstance(DialogFragmentChoice.Role role) {
        DialogFragmentChoice f = new DialogFragmentChoice();
        Bundle args = new Bundle();
        args.putSerializable("dfp", role);
        f.setArguments(args);
        return f;
    }

    @Override
    protected boolean isDialogCancelable() {
        return false;
    }

    @Override
    protected int getDialogLayoutResourceId() {
        return R.layout.dialogfragment_choice;
    }

    @Override
    protected boolean showConfirmButton() {
        return true;
    }

    @Override
    protected boolean showAbortButton() {
        return true;
    }

    @Override
    protected void onFinalDialogViewCreated(View dialogView) {
        final Resources resources = getResources();

        // Each of these four calls builds a fresh array and resolves both colors again; only the
        // indexed element of each is used.
        confirm.setBackgroundResource(payload.getButtonColors(resources)[0]);
        abort.setBackgroundResource(payload.getButtonColors(resources)[1]);
        confirm.setTextColor(payload.getButtonColors(resources)[2]);
        abort.setTextColor(payload.getButtonColors(resources)[3]);
        confirm.setText(payload.getButtonConfirmText());
        DisplayToolkit.setPushClickListener(confirm, new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The dialog starts closing before update runs. dismissAllowingStateLoss avoids an
                // exception when the click lands after the host has saved its state.
                DialogFragmentChoice.this.dismissAllowingStateLoss();
                update(true, payload);
            }
        });
        abort.setText(payload.getButtonAbortText());
        DisplayToolkit.setPushClickListener(abort, new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                DialogFragmentChoice.this.dismissAllowingStateLoss();
                update(false, payload);
            }
        });
        // Header and content are set after the buttons are wired, so an exception from
        // getContentText for a role without a case would surface here.
        textHeader.setText(payload.getHeaderText());
        textContent.setText(payload.getContentText());
    }
}
