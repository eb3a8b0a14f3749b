/*
 * Loads the stored user, lets the profile screen edit display name, profession and biography, and
 * saves changes locally and to the server. The user lives in a BehaviorSubject that is filled from
 * the MyUsername preference, first by initMe and then by onSharedPreferenceChanged whenever that
 * preference is rewritten. observeUser records each emitted user's values as the old ones, and
 * save compares the new input against them to decide whether anything changed. Saving or linking
 * PayPal rewrites the preference, which loops back through the listener to push the updated user
 * to observers.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelralia.android.application.Playd;
import com.pelralia.android.graphql.model.GraphQLUserUpdateInput;
import com.pelralia.android.model.AccountCategory;
import com.pelralia.android.model.User;
import com.pelralia.android.repositories.SubscriptionRepository;
import com.pelralia.android.repositories.base.IUserRepository;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.ExecutorService;

public class ViewModelFragmentEditProfile extends BaseAsyncViewModel implements SharedPreferences.OnSharedPreferenceChangeListener {
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private IUserRepository userRepository;
    private SubscriptionRepository subscriptionRepository;
    private SharedPreferences sharedPreferencesMyUser;
    private ExecutorService executorService;
    /**
     * Holds the latest user; getValue returns null until initMe or a preference change has pushed
     * one.
     */
    private BehaviorSubject<User> user;
    /**
     * Tells the view when to show or hide the loading screen.
     */
    public PublishSubject<Boolean> isLoading;

    /**
     * The old values are set only inside observeUser, so they stay null until an observer has
     * received a user.
     */
    private String oldDisplayName;
    public AccountCategory oldProfession;
    public AccountCategory newProfession;
    private String oldBio;

    public ViewModelFragmentEditProfile(Application application) {
        super(application);
        userRepository = Playd.graph().getUserRepository(application.getApplicationContext());
        subscriptionRepository = Playd.graph().getSubscriptionRepository(application.getApplicationContext());
        sharedPreferencesMyUser = Playd.graph().getSharedPreferencesMyUser(application.getApplicationContext());
        sharedPreferencesMyUser.registerOnSharedPreferenceChangeListener(this);
        executorService = Playd.graph().getExecutorService();
        user = BehaviorSubject.create();
        isLoading = PublishSubject.create();
        initMe();
    }

    protected void onCleared() {
        super.onCleared();
        sharedPreferencesMyUser.unregisterOnSharedPreferenceChangeListener(this);
        user.onComplete();
        isLoading.onComplete();
    }

    private void initMe() {
        // The preference is parsed off the main thread, and if parsing yields null, nothing is
        // pushed.
        executorService.submit(() -> {
            User user = JacksonFactory.fromString(User.class, sharedPreferencesMyUser.getString("MyUsername", null));
            if (user != null)
                this.user.onNext(user);
        });
    }

    /**
     * Runs on the executor and answers on the main thread: false when nothing changed, and true
     * once the server update has answered, whatever that answer holds.
     */
    public void save(String newDisplayName, String newBio, SimpleCallback<Boolean> callback) {
        executorService.submit(() -> {
            // Unchanged means the same name, the same biography, and either no new profession or
            // one equal to the old. While the old values are still null, the name comparison is
            // false and the save goes ahead.
            if (newDisplayName.equals(oldDisplayName) && !(newProfession != null && !newProfession.equals(oldProfession)) && newBio.equals(oldBio)) {
                mainHandler.post(() -> callback.onResult(false));
                return;
            }

            isLoading.onNext(true);
            User user = this.user.getValue();

            user.setDisplayName(newDisplayName);
            // Without a new selection the old profession is kept, and its text becomes the user
            // subtext.
            AccountCategory accoutnCategory = newProfession != null ? newProfession : oldProfession;
            String subText = accoutnCategory.toString();
            user.setUserSubtext(subText);
            user.setBiography(newBio);

            // Writing the preference fires onSharedPreferenceChanged, which parses the user again
            // and pushes it, so observeUser moves the old values to the saved ones.
            sharedPreferencesMyUser.edit().putString("MyUsername", JacksonFactory.fromObject(user)).apply();

            //noinspection ConstantConditions
            userRepository.updateMe(new GraphQLUserUpdateInput(newBio, newDisplayName, subText), result -> {
                mainHandler.post(() -> callback.onResult(true));
            });
        });
    }

    public void authenticateWithPayPal(Intent intent) {
        // The auth token comes from the VAL_KEY extra; only the first emitted email is used, and
        // completion hides the loading screen.
        String authToken = intent.getStringExtra("VAL_KEY");
        subscriptionRepository.subscribeToPayPal(authToken).take(1).doOnComplete(() -> {
            isLoading.onNext(false);
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String paypalPrimaryEmail) throws Exception {
                // An empty email counts as a failed authentication and changes nothing.
                if (paypalPrimaryEmail.isEmpty()) {
                    Log.e(CLASS_ID, "Authentication with PayPal User was not successful.");
                } else {
                    Log.d(CLASS_ID, "Authenticated with PayPal User with Primary Email: " + paypalPrimaryEmail);

                    User user = ViewModelFragmentEditProfile.this.user.getValue();
                    user.setPaypalEmail(paypalPrimaryEmail);
                    sharedPreferencesMyUser.edit().putString("MyUsername", JacksonFactory.fromObject(user)).apply();
                }
            }
        });
    }

    @Override
    public int getPromiseSize() {
        return 1;
    }

    public Observable<User> observeUser() {
        return user.doOnError(Throwable::printStackTrace)
                .switchMap(user -> {
                    oldDisplayName = user.getDisplayName();
                    oldProfession = AccountCategory.safeValueOf(user.getUserSubtext());
                    oldBio = user.getBiography();
                    return Observable.just(user);
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> observeLoadingScreen() {
        return isLoading.doOnError(Throwable::printStackTrace)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the stored user entry is handled, and other keys in this preference file are
        // ignored.
        if (key.equals("MyUsername")) {
            User me = JacksonFactory.fromString(User.class, sharedPreferences.getString("MyUsername", null));
            if (me != null) user.onNext(me);
        }
    }
}
