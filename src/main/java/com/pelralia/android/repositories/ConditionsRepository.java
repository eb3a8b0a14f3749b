/*
 * Handles the app's conditions: whether an unsigned version exists, accepting a version, whether a
 * version is a breaking change, and the bundled condition texts. It builds its own
 * IConditionsController for a fixed base URL and runs every request through the injected
 * RetrofitManager, as an Observable or with a callback. Absent results differ by method: the
 * version check logs a non-fatal and reports false, while the callback methods pass null.
 */
package com.pelralia.android.repositories;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelralia.android.R;
import com.pelralia.android.managers.RetrofitManager;
import com.pelralia.android.model.ConditionAcceptance;
import com.pelralia.android.model.ConditionAcceptanceType;
import com.pelralia.android.model.Optional;
import com.pelralia.android.model.Response;
import com.pelralia.android.repositories.base.IConditionsRepository;
import com.pelralia.android.repositories.controller.IConditionsController;
import com.pelralia.android.util.Tuple;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.exceptions.FirebaseNonFatalException;
import com.pelralia.android.util.toolkits.BasicToolkit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import retrofit2.Call;

public class ConditionsRepository implements IConditionsRepository {
    /**
     * Tag naming this class in non-fatal reports.
     */
    private final String TAG = getClass().getSimpleName();

    private RetrofitManager retrofitManager;
    private IConditionsController conditionsController;

    public ConditionsRepository(RetrofitManager retrofitManager) {
        this.retrofitManager = retrofitManager;
        // Only the RetrofitManager is injected; the controller is built anew for each repository
        // from the fixed base URL.
        this.conditionsController = RetrofitManager.build(IConditionsController.class, "https://api.app.example");
    }

    @Override
    public Observable<Tuple<ConditionAcceptanceType, Boolean>> checkIfNotSignedVersionAvailable(final ConditionAcceptanceType acceptanceType) {
        return retrofitManager.apiCallAsync(new androidx.arch.core.util.Function<String, Call<Response<Boolean>>>() {
            @Override
            public Call<Response<Boolean>> apply(String token) {
                return conditionsController.checkIfNotSignedVersionAvailable(token, acceptanceType.toString());
            }
        }).switchMap(new Function<Optional<Response<Boolean>>, ObservableSource<Tuple<ConditionAcceptanceType, Boolean>>>() {
            @Override
            public ObservableSource<Tuple<ConditionAcceptanceType, Boolean>> apply(Optional<Response<Boolean>> responseOptional) throws Exception {
                if (responseOptional.isPresent()) {
                    return Observable.just(new Tuple<>(acceptanceType, responseOptional.getVal().getValue()));
                } else {
                    // An absent response counts as no unsigned version, so the stream still emits
                    // exactly one tuple.
                    FirebaseCrashlytics.getInstance().recordException(
                            new FirebaseNonFatalException(TAG, "checkIfNotSignedVersionAvailable", acceptanceType.toString() + " returned null")
                    );
                    return Observable.just(new Tuple<>(acceptanceType, false));
                }
            }
        });
    }

    /**
     * Reads the bundled DSE string resource; getTemplateGeneralCondition and
     * getTemplateTermsAndCondition both read AGB, so those two return the same text.
     */
    @Override
    @Deprecated
    public void getTemplateDataPolicy(SimpleCallback<String> callback) {
        callback.onResult(BasicToolkit.getString(R.string.DSE));
    }

    @Override
    @Deprecated
    public void getTemplateGeneralCondition(SimpleCallback<String> callback) {
        callback.onResult(BasicToolkit.getString(R.string.AGB));
    }

    @Override
    public void getTemplateTermsAndCondition(SimpleCallback<String> callback) {
        callback.onResult(BasicToolkit.getString(R.string.AGB));
    }

    @Override
    public void acceptCondition(String conditionVersion, SimpleCallback<ConditionAcceptance> callback) {
        // Callers get the accepted record, or null when the response is absent.
        retrofitManager.apiCallAsync(token -> conditionsController.accept(token, conditionVersion),
                conditionAcceptanceOptional -> {
                    if (conditionAcceptanceOptional.isPresent()) {
                        callback.onResult(conditionAcceptanceOptional.getVal().getValue());
                    } else {
                        callback.onResult(null);
                    }
                });
    }

    @Override
    public void isBreakingChange(String conditionType, String version, SimpleCallback<Boolean> callback) {
        // breakingChange receives only the type and version, not the token; an absent response
        // gives the callback null, not false.
        retrofitManager.apiCallAsync(token -> conditionsController.breakingChange(conditionType, version),
                booleanOptional -> {
                    if (booleanOptional.isPresent()) {
                        callback.onResult(booleanOptional.getVal().getValue());
                    } else {
                        callback.onResult(null);
                    }
                });
    }
}
