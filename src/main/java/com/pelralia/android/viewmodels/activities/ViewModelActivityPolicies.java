/*
 * Drives a policy screen: init reads a Role and a ConditionAcceptanceType from the launch
 * arguments and builds policyUrl from them and the device language. The screen then calls
 * hasUserToSignPolicy, hasUserToConfirmPolicy and getWhatsNewMessageRole to choose its layout and
 * message, and calls sign when the user accepts. sign reaches the conditions repository only in
 * its signing branch; confirming and watching answer the callback at once. init must run before
 * getWhatsNewMessageRole or sign, because both switch on conditionAcceptanceType and a switch on a
 * null enum throws NullPointerException.
 */
package com.pelralia.android.viewmodels.activities;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;

import com.pelralia.android.application.Playd;
import com.pelralia.android.dialogfragments.DialogFragmentChoice;
import com.pelralia.android.model.ConditionAcceptanceType;
import com.pelralia.android.repositories.base.IConditionsRepository;
import com.pelralia.android.util.callbacks.SimpleCallback;

import java.util.Locale;
import java.util.Objects;

public class ViewModelActivityPolicies extends AndroidViewModel {
    private static final String TAG = ViewModelActivityPolicies.class.getSimpleName();
    /**
     * Becomes true when sign enters its signing branch and sends a repository request.
     */
    public boolean isSigning;
    /**
     * Stays null until init reads it; while it is null, both role queries return false.
     */
    private Role role;
    /**
     * Set by createPolicyUrl during init and null before that.
     */
    public String policyUrl;
    private IConditionsRepository conditionsRepository;
    public ConditionAcceptanceType conditionAcceptanceType;

    public ViewModelActivityPolicies(Application application) {
        super(application);
        conditionsRepository = Playd.graph().getConditionsRepository(application.getApplicationContext());
    }

    public boolean hasUserToSignPolicy() {
        return role == Role.SIGN;
    }

    public boolean hasUserToConfirmPolicy(){
        return role == Role.CONFIRM;
    }

    /**
     * Terms and data policy each have their own message role; any other type, such as
     * FULL_CONDITIONS, gets the combined message.
     */
    public DialogFragmentChoice.Role getWhatsNewMessageRole(){
        switch(conditionAcceptanceType){
            case TERMS_AND_CONDITION:
                return DialogFragmentChoice.Role.NEW_AGB_AVAILABLE;
            case DATA_POLICY:
                return DialogFragmentChoice.Role.NEW_DSE_AVAILABLE;
            default:
                return DialogFragmentChoice.Role.NEW_FULL_CONDITIONS_AVAILABLE;
        }
    }

    /**
     * Null arguments leave every field unset. Otherwise both keys must be present, because
     * requireNonNull throws NullPointerException on a missing value, and a cast throws
     * ClassCastException if a key holds another type.
     */
    public void init(Bundle args) {
        if (args == null) return;
        role = (Role) Objects.requireNonNull(args.getSerializable("VAL_KEY"));
        //noinspection ConstantConditions
        conditionAcceptanceType = (ConditionAcceptanceType) Objects.requireNonNull(args.getSerializable("POLICY"));
        // Runs last because the URL depends on the policy type read just above.
        createPolicyUrl();
    }

    /**
     * Builds the policy URL from the device language (falls back to "en") and the policy type.
     */
    private void createPolicyUrl() {
        String userLanguage = Locale.getDefault().getLanguage();
        // Only these six language codes have their own pages, and every other code is replaced by
        // en, so a device set to French gets the English page.
        switch (userLanguage) {
            case "tr":
            case "ru":
            case "pt":
            case "es":
            case "in":
            case "de":
                break;
            default:
                userLanguage = "en";
        }

        String policyPart;
        switch (conditionAcceptanceType) {
            case FULL_CONDITIONS:
                policyPart = "full";
                break;
            case TERMS_AND_CONDITION:
                policyPart = "agb";
                break;
            case DATA_POLICY:
                policyPart = "dse";
                break;
            // A type outside the three known ones gets a fixed not-found address and returns
            // before the join below.
            default:
                policyUrl = "http://policies.example/notfound";
                return;
        }

        // The language and the policy part are joined with slashes, so German with DATA_POLICY
        // ends in de/dse.
        policyUrl = "http://policies.example/" + userLanguage + "/" + policyPart;
    }

    public void sign(final SimpleCallback<Boolean> acceptorCallback) {
        // A confirming user has nothing to send, so the result is true without contacting the
        // repository.
        if (role == Role.CONFIRM) {
            Log.e(TAG, "Confirmed " + conditionAcceptanceType.getLocalConditionAcceptanceType());
            acceptorCallback.onResult(true);
        } else if (role == Role.WATCH) {
            acceptorCallback.onResult(false);
        } else {
            // Any role other than CONFIRM or WATCH lands here, which includes SIGN and a role left
            // null.
            isSigning = true;
            switch (conditionAcceptanceType) {
                case FULL_CONDITIONS:
                    // FULL_CONDITIONS is sent as two requests in sequence: the data policy first,
                    // then the terms from inside its callback, so the second request starts only
                    // after the first answers, whether or not that answer was null.
                    conditionsRepository.acceptCondition(ConditionAcceptanceType.DATA_POLICY.toString(), data -> {
                        Log.e(TAG, "Signed " + ConditionAcceptanceType.DATA_POLICY.getLocalConditionAcceptanceType());
                        conditionsRepository.acceptCondition(ConditionAcceptanceType.TERMS_AND_CONDITION.toString(), result -> {
                            // Success needs both answers to be non-null; if either is null, the
                            // whole signing reports false.
                            if (data != null && result != null) {
                                Log.e(TAG, "Signed " + ConditionAcceptanceType.TERMS_AND_CONDITION.getLocalConditionAcceptanceType());
                                acceptorCallback.onResult(true);
                            } else {
                                Log.e(TAG, "Failed to sign " + ConditionAcceptanceType.FULL_CONDITIONS.getLocalConditionAcceptanceType());
                                acceptorCallback.onResult(false);
                            }
                        });
                    });
                    break;
                case TERMS_AND_CONDITION:
                    conditionsRepository.acceptCondition(ConditionAcceptanceType.TERMS_AND_CONDITION.toString(), data -> {
                        if (data != null) {
                            Log.e(TAG, "Signed " + ConditionAcceptanceType.TERMS_AND_CONDITION.getLocalConditionAcceptanceType());
                            acceptorCallback.onResult(true);
                        } else {
                            Log.e(TAG, "Failed to sign " + ConditionAcceptanceType.TERMS_AND_CONDITION.getLocalConditionAcceptanceType());
                            acceptorCallback.onResult(false);
                        }
                    });
                    break;
                case DATA_POLICY:
                    conditionsRepository.acceptCondition(ConditionAcceptanceType.DATA_POLICY.toString(), data -> {
                        if (data != null) {
                            Log.e(TAG, "Signed " + ConditionAcceptanceType.DATA_POLICY.getLocalConditionAcceptanceType());
                            acceptorCallback.onResult(true);
                        } else {
                            Log.e(TAG, "Failed to sign " + ConditionAcceptanceType.DATA_POLICY.getLocalConditionAcceptanceType());
                            acceptorCallback.onResult(false);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * In sign, WATCH reports false, CONFIRM reports true without a server call, and SIGN records
     * acceptance through the repository.
     */
    public enum Role {WATCH, SIGN, CONFIRM}
}
