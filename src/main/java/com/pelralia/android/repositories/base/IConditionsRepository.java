/*
 * Declares the conditions operations: fetching the texts of the terms, general conditions and data
 * policy, checking whether a name and version is a breaking change, recording acceptance, and
 * checking for an unsigned newer version. Most calls answer through a SimpleCallback, while the
 * last one returns an Observable.
 */
package com.pelralia.android.repositories.base;

import com.pelralia.android.model.ConditionAcceptance;
import com.pelralia.android.model.ConditionAcceptanceType;
import com.pelralia.android.util.Tuple;
import com.pelralia.android.util.callbacks.SimpleCallback;

import io.reactivex.Observable;

public interface IConditionsRepository {
    
    @Deprecated
    void getTemplateTermsAndCondition(SimpleCallback<String> callback);
    
    @Deprecated
    void getTemplateGeneralCondition(SimpleCallback<String> callback);

    void getTemplateDataPolicy(SimpleCallback<String> callback);

    void isBreakingChange(String name, String version, SimpleCallback<Boolean> callback);

    void acceptCondition(String name, SimpleCallback<ConditionAcceptance> callback);

    /**
     * The Tuple pairs a ConditionAcceptanceType with a Boolean, so when checks for several types
     * are merged into one stream each answer can still be matched to its type.
     */
    Observable<Tuple<ConditionAcceptanceType, Boolean>> checkIfNotSignedVersionAvailable(ConditionAcceptanceType type);


}
