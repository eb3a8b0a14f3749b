/*
 * Logs a user in with a username from the navigation bundle and a typed password. login fetches
 * tokens through the Retrofit manager; on success it stores the password, loads the user profile,
 * caches stream cover, stream name and the serialized user in two SharedPreferences files, and
 * navigates home. A null token response is taken as a wrong password: the loading screen is hidden
 * and an error text is emitted on a PublishSubject that the fragment reads through
 * observePasswordError.
 */
package com.pelralia.android.viewmodels.fragments.loginworkflow;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.managers.RetrofitManager;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.repositories.base.IUserRepository;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.viewmodels.base.BaseViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

public class ViewModelFragmentEnterPassword extends BaseViewModel {

    private RetrofitManager retrofitManager;
    private IUserRepository userRepository;

    private SharedPreferences sharedPreferencesMyUser;
    private SharedPreferences sharedPreferencesMyData;

    /**
     * Completed in onCleared so subscribers receive onComplete when the ViewModel is destroyed.
     */
    private PublishSubject<String> showPasswordErrorSubject;

    public ViewModelFragmentEnterPassword(Application application) {
        super(application);
        retrofitManager = Playd.graph().getRetrofitManager(application.getApplicationContext());
        userRepository = Playd.graph().getUserRepository(application.getApplicationContext());
        sharedPreferencesMyUser = Playd.graph().getSharedPreferencesMyUser(application.getApplicationContext());
        sharedPreferencesMyData = Playd.graph().getSharedPreferencesMyData(application.getApplicationContext());

        showPasswordErrorSubject = PublishSubject.create();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        showPasswordErrorSubject.onComplete();
    }


    /**
     * Returns silently, without showing the loading screen, when the bundle or its USERNAME is
     * missing.
     */
    public void login(Bundle customData, String password) {
        if (customData == null) return;
        String username = customData.getString("USERNAME");
        if (username == null) return;

        navigateToScreen(NavDirections.SHOW_LOADING_SCREEN, null,false, null);
        retrofitManager.fetchAndStoreTokensAsync(username, password, response -> {

            // Each later step runs only if the previous one succeeded; if the synchronous commit
            // of the password fails, nothing more happens.
            if(response != null) {

                // Store used password in local shared prefs synchronously with commit()
                if (sharedPreferencesMyData.edit().putString("PASSWORD", password).commit()) {

                    // Now get the current user's me from Playd backend
                    userRepository.getMe(user -> {
                        // A missing profile after a successful token fetch is an unexpected error,
                        // not a wrong password, so the loading screen is hidden before the error
                        // screen.
                        if (user == null) {
                            navigateToScreen(NavDirections.HIDE_LOADING_SCREEN, null,false, null);
                            navigateToScreen(NavDirections.UNEXPECTED_ERROR, null,false, null);
                            return;
                        }

                        // Store user's stream data in custom shared preferences
                        if (user.getStreamCover() != null && user.getStreamCover().getUrl() != null) {
                            // Cover URL and stream name are optional and written asynchronously
                            // with apply, so they do not hold up navigation.
                            sharedPreferencesMyData.edit().putString("MySpotCoverUrl", user.getStreamCover().getUrl()).apply();
                        }
                        if (user.getStreamName() != null ) {
                            sharedPreferencesMyData.edit().putString("MySpotName", user.getStreamName()).apply();
                        }

                        // Store user data in prefs
                        if (sharedPreferencesMyUser.edit().putString("MyUsername", JacksonFactory.fromObject(user)).commit()) {
                            // The user JSON is written with commit, so HOME follows only a
                            // successful write.
                            navigateToScreen(NavDirections.HOME, null, false, null);
                        }
                    });
                }
            } else {
                navigateToScreen(NavDirections.HIDE_LOADING_SCREEN, null,false, null);
                // The message is a localized string resource, emitted to current subscribers only.
                showPasswordErrorSubject.onNext(BasicToolkit.getString(R.string.errorWrongPassword));
            }
        });
    }

    /**
     * PublishSubject does not replay, so an error emitted before the fragment subscribes is lost;
     * delivery is switched to the main thread.
     */
    public Observable<String> observePasswordError() {
        return showPasswordErrorSubject
                .doOnError(Throwable::printStackTrace)
                .observeOn(AndroidSchedulers.mainThread());
    }
}
