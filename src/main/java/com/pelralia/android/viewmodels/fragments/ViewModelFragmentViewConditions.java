/*
 * Loads the text of one conditions document and exposes it as a stream; the document is chosen by
 * a ConditionAcceptanceType passed in the arguments. init reads the type, then on the executor
 * asks the conditions repository for the matching template. Whatever string the repository returns
 * is pushed into content. The stream is completed when the view model is cleared.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.os.Bundle;

import com.pelralia.android.application.Playd;
import com.pelralia.android.model.ConditionAcceptanceType;
import com.pelralia.android.repositories.base.IConditionsRepository;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.ExecutorService;

@Deprecated
public class ViewModelFragmentViewConditions extends BaseAsyncViewModel {

	//Repositories or APIs
	private IConditionsRepository conditionsRepository;
	private ExecutorService executorService;

	//Streams
	BehaviorSubject<String> content;

	public ConditionAcceptanceType conditionAcceptanceType;

	public ViewModelFragmentViewConditions(Application application) {
		super(application);
		this.executorService = Playd.graph().getExecutorService();
		this.conditionsRepository = Playd.graph().getConditionsRepository(application.getApplicationContext());
		content = BehaviorSubject.create();
	}

	@Override
	protected void onCleared() {
		super.onCleared();
		content.onComplete();
	}

	public void init(Bundle data) {
		// The type has to be stored as a serializable under VAL_KEY, and it stays readable through
		// this public field after init.
		conditionAcceptanceType = (ConditionAcceptanceType) data.getSerializable("VAL_KEY");
		executorService.execute(() -> {
			// Each case issues one repository request and relies on its callback to emit. The
			// executor task itself returns once the request has been issued.
			switch (conditionAcceptanceType) {
				case TERMS_AND_CONDITION:
					conditionsRepository.getTemplateTermsAndCondition(new SimpleCallback<String>() {
						@Override
						public void onResult(String result) {
							content.onNext(result);
						}
					});
					break;
				case DATA_POLICY:
					conditionsRepository.getTemplateDataPolicy(new SimpleCallback<String>() {
						@Override
						public void onResult(String result) {
							content.onNext(result);
						}
					});
					break;
				case FULL_CONDITIONS:
					conditionsRepository.getTemplateGeneralCondition(new SimpleCallback<String>() {
						@Override
						public void onResult(String result) {
							content.onNext(result);
						}
					});
					break;
			}
		});
	}

	/**
	 * No observeOn is applied, so values arrive on whatever thread calls content.onNext. A
	 * subscriber that updates views has to switch to the main thread itself.
	 */
	public Observable<String> observeContent() {
		return content
				.subscribeOn(Schedulers.computation())
				.doOnError(Throwable::printStackTrace);
	}


	@Override
	public int getPromiseSize() {
		return 1;
	}
}
