/*
 * Names the kinds of conditions a user can accept, giving each a wire string via toString and a
 * localized label from string resources.
 */
package com.pelralia.android.model;

import com.pelralia.android.R;
import com.pelralia.android.util.toolkits.BasicToolkit;

public enum ConditionAcceptanceType {
    TERMS_AND_CONDITION,
    DATA_POLICY,
    FULL_CONDITIONS;


    @Override
    public String toString() {
        switch (this) {
            case TERMS_AND_CONDITION: return "terms-and-condition";
            case DATA_POLICY: return "data-policy";
            // FULL_CONDITIONS falls through to the constant name "FULL_CONDITIONS"; since the
            // other two return hyphenated strings, valueOf(toString()) works only for this
            // constant.
            default: return super.toString();
        }
    }

    public String getLocalConditionAcceptanceType() {
        switch (this) {
            case TERMS_AND_CONDITION: return BasicToolkit.getString(R.string.terms_and_condition);
            case DATA_POLICY: return BasicToolkit.getString(R.string.data_policy);
            // The default case covers FULL_CONDITIONS.
            default: return BasicToolkit.getString(R.string.full_conditions);
        }
    }
}
