/*
 * Loads a conditions text for the user to accept and records the acceptance. initData must run
 * first: it reads USERNAME and the ConditionAcceptanceType from the bundle, asks the conditions
 * repository for the matching template and pushes the text into a BehaviorSubject that
 * observeContent exposes on the main thread. acceptCondition then uses the stored type and bundle
 * to choose between continuing to account creation and a backend acceptance call, showing a
 * loading screen meanwhile.
 */
package com.pelralia.android.viewmodels.fragments.loginworkflow;

import android.app.Application;
import android.os.Bundle;

import com.pelralia.android.application.Playd;
import com.pelralia.android.model.ConditionAcceptanceType;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.repositories.base.IConditionsRepository;
import com.pelralia.android.viewmodels.base.BaseViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;

@Deprecated
public class ViewModelFragmentAcceptConditions extends BaseViewModel {

    private IConditionsRepository conditionsRepository;

    public ConditionAcceptanceType conditionAcceptanceType;
    private BehaviorSubject<String> content;
    public boolean userDataAvailable;
    /**
     * Kept from initData so acceptCondition can hand the same USERNAME and type on to
     * CREATE_ACCOUNT.
     */
    private Bundle bundle;

    public ViewModelFragmentAcceptConditions(Application app) {
        super(app);
        conditionsRepository = Playd.graph().getConditionsRepository(app.getApplicationContext());
        content = BehaviorSubject.create();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        content.onComplete();
    }

    public void initData(Bundle data){
        bundle = data;
        String username = data.getString("USERNAME");
        userDataAvailable = username != null;

        // The type is stored under its class name; if it is absent the switch below throws a
        // NullPointerException, so callers must always put it in the bundle.
        conditionAcceptanceType = (ConditionAcceptanceType) data.getSerializable(ConditionAcceptanceType.class.getName());

        switch (conditionAcceptanceType){
            case DATA_POLICY:
                conditionsRepository.getTemplateDataPolicy(template -> content.onNext(template));
                break;
            case TERMS_AND_CONDITION:
                conditionsRepository.getTemplateTermsAndCondition(template -> content.onNext(template));
                break;
            case FULL_CONDITIONS:
                conditionsRepository.getTemplateGeneralCondition(template -> content.onNext(template));
                break;
        }
    }

    public Observable<String> observeContent(){
        // A BehaviorSubject replays the latest template, so a view that subscribes after the
        // repository answered still receives the text.
        return content
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Shows a loading screen first; every branch then either hides it or navigates away.
     */
    public void acceptCondition(){
        navigateToScreen(NavDirections.SHOW_LOADING_SCREEN, null,false, null);
        // FULL_CONDITIONS makes no backend call: with a username the flow continues to account
        // creation, otherwise the loading screen is just hidden. Other types send the type's
        // toString name and hide the loading screen whatever acceptance value comes back.
        if(conditionAcceptanceType == ConditionAcceptanceType.FULL_CONDITIONS){
            if(userDataAvailable){
                navigateToScreen(NavDirections.CREATE_ACCOUNT, bundle,false, null);
            } else navigateToScreen(NavDirections.HIDE_LOADING_SCREEN, null,false, null);
        } else conditionsRepository.acceptCondition(conditionAcceptanceType.toString(), acceptance -> navigateToScreen(NavDirections.HIDE_LOADING_SCREEN, null,false, null));
    }

}
