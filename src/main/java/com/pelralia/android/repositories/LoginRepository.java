/*
 * Logs a user in with one request carrying the account fields and a refresh token, and emits the
 * resulting User with its principal picture set. When the response carries no value, it waits
 * three seconds, fetches tokens with the username and password, and loads the user through the
 * app's user repository instead. A failed token fetch or profile load ends the stream with an
 * IllegalStateException.
 */
package com.pelralia.android.repositories;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelralia.android.application.Playd;
import com.pelralia.android.managers.RetrofitManager;
import com.pelralia.android.model.ProfilePicture;
import com.pelralia.android.model.User;
import com.pelralia.android.repositories.controller.ILoginController;
import com.pelralia.android.util.exceptions.FirebaseNonFatalException;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class LoginRepository {

    private RetrofitManager retrofitManager;
    private ILoginController loginController;

    public LoginRepository(RetrofitManager retrofitManager) {
        this.retrofitManager = retrofitManager;
        // Only RetrofitManager is injected; the login controller is built here for the fixed base
        // URL.
        loginController = RetrofitManager.build(ILoginController.class, "https://api.app.example");
    }

    public Observable<User> login(final String username,
                                  final String param,
                                  final String password,
                                  final String email,
                                  final String spotifyRefreshToken,
                                  final String referrer,
                                  final String languageCode,
                                  final int birthyear) {

        // The body holds the account fields, including the password; the refresh token goes
        // separately as the first argument to login.
        Map<String, Object> loginRequest = new HashMap<>();
        loginRequest.put("birthyear", birthyear);
        loginRequest.put("email", email);
        loginRequest.put("languageCode", languageCode);
        loginRequest.put("param", param);
        loginRequest.put("password", password);
        loginRequest.put("referrer", referrer);
        loginRequest.put("username", username);

        return retrofitManager.apiCallAsync(loginController.login(spotifyRefreshToken, loginRequest))
                .switchMap(tokenResponseOptional -> {
                    // A missing value starts the fallback below instead of failing the stream at
                    // once.
                    if (tokenResponseOptional.getVal() == null) {
                        return Observable.create(emitter -> {
                            try {
                                // The sleep blocks the subscribing thread for three seconds; an
                                // interrupt ends it early and the fallback still runs.
                                Thread.sleep(3000);
                            } catch (Exception exc) {
                                //go on anyway
                            }
                            // Authenticates again with the same username and password, and only on
                            // success asks for the current user.
                            retrofitManager.fetchAndStoreTokensAsync(username, password, tokenResponse -> {
                                // If the fallback also fails, a non-fatal report is recorded
                                // and the emitter gets an error.
                                if (tokenResponse == null) {
                                    FirebaseCrashlytics.getInstance().recordException(
                                            new FirebaseNonFatalException(LoginRepository.class.getSimpleName(), "Login, User Response = null and Fallback failed", " | Concerned Username: " + username
                                                    + " | Param: " + param
                                                    + " | Email: " + email
                                                    + " | Referrer: " + referrer
                                                    + " | Language: " + languageCode
                                                    + " | Birthyear: " + birthyear));
                                    emitter.onError(new IllegalStateException("Login, User Response = null and Fallback failed"));
                                } else {
                                    // The user repository is reached through the application
                                    // graph, since this class holds no reference to it.
                                    Playd.graph().getUserRepository(Playd.context()).getMe(user -> {
                                        if (user == null) {
                                            emitter.onError(new IllegalStateException("Login, getMe failed"));
                                            return;
                                        }
                                        // Takes the first image marked principal; if none is,
                                        // setPrincipalImage is not called.
                                        for (ProfilePicture image : user.getImages()) {
                                            if (image.isPrincipal()) {
                                                user.setPrincipalImage(image);
                                                break;
                                            }
                                        }
                                        // The stream completes after emitting the user.
                                        emitter.onNext(user);
                                        emitter.onComplete();
                                    });
                                }
                            });
                        });
                    } else {
                        // On the direct path the user comes from the response value and is emitted
                        // at once, with no delay or second request; the same principal-image loop
                        // runs first.
                        User user = tokenResponseOptional.getVal().getValue();
                        for (ProfilePicture image : user.getImages()) {
                            if (image.isPrincipal()) {
                                user.setPrincipalImage(image);
                                break;
                            }
                        }
                        return Observable.just(user);
                    }
                });
    }
}
