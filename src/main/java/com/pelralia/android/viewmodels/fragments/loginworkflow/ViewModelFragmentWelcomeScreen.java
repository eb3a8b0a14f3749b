/*
 * Drives the welcome screen's Spotify sign-in and routes the user into registration or password
 * entry. onClickLoginWithSpotify waits for network and asks for in-app Spotify authorization;
 * onAuthActivityResult takes the activity result, falls back to the browser when the in-app
 * attempt yields no code, and passes a verified code to fetchSpotifyUser. That method chains token
 * fetch, Spotify profile lookup, a premium check and a registration lookup by e-mail, each through
 * callbacks, and ends on SET_USERNAME_AND_AGE or ENTER_PASSWORD. Errors in the browser result and
 * the fetch chain hide the loading screen, record a non-fatal Crashlytics exception and show an
 * error screen.
 */
package com.pelralia.android.viewmodels.fragments.loginworkflow;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelralia.android.application.Playd;
import com.pelralia.android.dialogfragments.DialogFragmentLottieStyle;
import com.pelralia.android.dialogfragments.base.BaseDialogFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.NavDirectionsDialog;
import com.pelralia.android.repositories.base.IUserRepository;
import com.pelralia.android.spotify.repositories.SpotifyAnonymusWebApiRepository;
import com.pelralia.android.spotify.repositories.SpotifyAuthRepository;
import com.pelralia.android.spotify.util.SpotifyHelper;
import com.pelralia.android.util.exceptions.FirebaseNonFatalException;
import com.pelralia.android.viewmodels.base.BaseViewModel;
import com.spotify.sdk.android.auth.AuthorizationClient;
import com.spotify.sdk.android.auth.AuthorizationResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Registers itself as a SpotifyAuthRepository event listener in the constructor and unregisters in
 * onCleared; onTooManyRequests sends the user to BACKEND_DOWN.
 */
public class ViewModelFragmentWelcomeScreen extends BaseViewModel implements SpotifyAuthRepository.SpotifyWebApiEvent {

    private SpotifyAuthRepository spotifyAuthRepository;
    private SpotifyAnonymusWebApiRepository spotifyAnonymusWebApiRepository;
    private IUserRepository userRepository;



    // True only on the first start of the app
    public boolean firstStart;
    private SharedPreferences sharedPreferencesMyData;



    public ViewModelFragmentWelcomeScreen(Application app) {
        super(app);
        Context context = app.getApplicationContext();
        spotifyAuthRepository = Playd.graph().getSpotifyAuthRepository(context);
        spotifyAuthRepository.addSpotifyWebApiEventListener(this);
        spotifyAnonymusWebApiRepository = Playd.graph().getSpotifyAnonymusWebApiRepository(context);
        userRepository = Playd.graph().getUserRepository(context);
        sharedPreferencesMyData = Playd.graph().getSharedPreferencesMyData(context);
        // FirstStart defaults to true and is set to false right after reading, so only the first
        // ViewModel created on this install sees firstStart as true.
        firstStart = sharedPreferencesMyData.getBoolean("FirstStart", true);
        sharedPreferencesMyData.edit().putBoolean("FirstStart", false).apply();
        // Checked on construction, so the not-installed screen is requested as soon as the
        // ViewModel exists; the sign-in click performs the same check.
        if(!SpotifyHelper.isSpotifyInstalled()){
            navigateToScreen(NavDirections.SPOTIFY_NOT_INSTALLED, null, false, null);
        }
    }


    @Override
    protected void onCleared() {
        super.onCleared();
        // Matches the registration in the constructor so the repository stops calling a cleared
        // ViewModel.
        spotifyAuthRepository.removeSpotifyWebApiEventListener(this);
    }


    // #############################################################################################
    // ############## AUTH SPOTIFY RELATED METHODS ##################################
    // #############################################################################################


    public boolean onClickLoginWithSpotify() {
        // Returns false with no navigation when Spotify is missing; otherwise returns true at once
        // while the work continues asynchronously.
        if(!SpotifyHelper.isSpotifyInstalled())return false;
        navigateToScreen(NavDirections.SHOW_LOADING_SCREEN, null,false, null);

        // take(1) waits for the first emission of the network observable, whatever its value, then
        // builds the authorization request on the main thread and sends it under spotifyauth with
        // the in-app authentication direction.
        Playd.observeEnabledNetwork().take(1).observeOn(AndroidSchedulers.mainThread()).subscribe(b -> {
            Bundle bundle = new  Bundle();
            bundle.putParcelable("spotifyauth", SpotifyHelper.getAuthenticationRequest());
            navigateToScreen(NavDirections.AUTHENTICATE_SPOTIFY_FALLBACK_IN_APP, bundle, false, null);
        });

        return true;



    }

    public void onAuthActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code is ignored.
        if (requestCode == 1337) {
            // Result of the Spotify auth in app.

            final String code = SpotifyHelper.getVerifiedCode(AuthorizationClient.getResponse(resultCode, data));

            // An in-app failure is not reported as an error: the loading screen is hidden and the
            // same authorization request is retried through the browser direction.
            if(code == null){
                navigateToScreen(NavDirections.HIDE_LOADING_SCREEN, null,false, null);
                Log.e(CLASS_ID, "Spotify Auth API: In-App failed. Start fallback option via browser.");
                Bundle bundle = new Bundle();
                bundle.putParcelable("spotifyauth", SpotifyHelper.getAuthenticationRequest());
                navigateToScreen(NavDirections.AUTHENTICATE_SPOTIFY_FALLBACK_BROWSER, bundle, false, null);
            } else {
                Log.d(CLASS_ID, "Spotify Auth API: In-App succeeded.");
                fetchSpotifyUser(code);
            }
        } else if( requestCode == 1333){
            // Result of the Spotify auth via Browser.

            // Handle ERROR when Intent is null
            if(data == null){
                // The browser path checks intent, redirect URI and verified code in turn; each
                // missing value ends the flow with the same three steps and a distinct Crashlytics
                // message.
                navigateToScreen(NavDirections.HIDE_LOADING_SCREEN, null,false, null);
                Log.e(CLASS_ID, "Spotify Auth API: Web Browser failed. Intent is null.");
                FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(CLASS_ID, "onAuthActivityResult", "intent == null"));
                navigateToScreen(NavDirections.UNEXPECTED_ERROR, null,false, null);
                return;
            }

            // Get the redirect uri
            Uri uri = data.getData();

            // Handle ERROR when Uri is null
            if(uri == null){
                navigateToScreen(NavDirections.HIDE_LOADING_SCREEN, null,false, null);
                Log.e(CLASS_ID, "Spotify Auth API: Web Browser failed. Uri is null.");
                FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(CLASS_ID, "onAuthActivityResult", "uri == null"));
                navigateToScreen(NavDirections.UNEXPECTED_ERROR, null,false, null);
                return;
            }

            // The response is parsed from the redirect URI by the Spotify auth library and then
            // checked by SpotifyHelper.getVerifiedCode; a null result is treated as failure.
            AuthorizationResponse authorizationResponse = AuthorizationResponse.fromUri(uri);
            String code = SpotifyHelper.getVerifiedCode(authorizationResponse);

            // Handle ERROR when code is null
            if(code == null){
                navigateToScreen(NavDirections.HIDE_LOADING_SCREEN, null,false, null);
                Log.e(CLASS_ID, "Spotify Auth API: Web Browser failed. Code is null.");
                FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(CLASS_ID, "onAuthActivityResult", "code == null"));
                navigateToScreen(NavDirections.UNEXPECTED_ERROR, null,false, null);
            } else {
                // No Error has occured until this.
                Log.d(CLASS_ID, "Spotify Auth API: Web Browser succeeded.");
                fetchSpotifyUser(code);
            }
        }
    }

    /**
     * Each step runs in the previous step's callback, so ordering is kept without blocking; a null
     * token response or a null Spotify user stops the chain with an error screen.
     */
    private void fetchSpotifyUser(String code){
        // First step, fetch the spotify tokens with the auth code
        spotifyAuthRepository.fetchSpotifyTokens(code, tokenResponse -> {

            // Handle ERROR 3 when token response from spotify is null
            if(tokenResponse == null){
                navigateToScreen(NavDirections.HIDE_LOADING_SCREEN, null,false, null);
                FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(CLASS_ID, "fetchSpotifyUser", "tokenResponse == null"));
                navigateToScreen(NavDirections.UNEXPECTED_ERROR, null,false, null);
                return;
            }

            // Now we can get a complete spotifyUser via a tokenResponse object
            spotifyAuthRepository.getMe(tokenResponse, spotifyUser -> {

                // Handle ERROR 4 when spotifyUser is null
                if(spotifyUser == null){
                    navigateToScreen(NavDirections.HIDE_LOADING_SCREEN, null,false, null);
                    FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(CLASS_ID, "fetchSpotifyUser", "spotifyUser == null"));
                    navigateToScreen(NavDirections.UNEXPECTED_ERROR, null,false, null);
                    return;
                }

                // A missing Spotify id only skips the genre request and is recorded; sign-in
                // continues. With an id, favourite genres are requested through a subscription
                // whose result is discarded and whose error is only logged.
                if (spotifyUser.getId() == null) {
                    FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(CLASS_ID, "fetchSpotifyUser", "spotifyUser.getId == null"));
                } else {
                    // Call the endpoint to fetch the user's favourite genres
                    // The result is not awaited here.
                    spotifyAnonymusWebApiRepository
                        .getUsersFavouriteGenres(spotifyUser.getId(),false)
                        .take(1).subscribe(genres -> {}, throwable ->
                            Log.e(CLASS_ID, "Fetching favourite genres failed.", throwable));
                }

                // Check whether the Spotify e-mail belongs to a registered account:
                // registered users enter their password, new users pick username and age
                Runnable startEnterUsernameAgeDataWorkFlow = () -> {
                    // The callback receives the registered username for this e-mail, or null when
                    // none exists; EMAIL goes into the bundle either way and USERNAME only for a
                    // registered account, which the password screen's login reads.
                    userRepository.isRegistered(spotifyUser.getEmail(), username -> {
                        // The loading screen shown at click time is hidden here, once the lookup
                        // answers.
                        navigateToScreen(NavDirections.HIDE_LOADING_SCREEN, null,false, null);
                        Bundle data = new Bundle();
                        data.putString("EMAIL", spotifyUser.getEmail());
                        if(username == null){// The account is not already registered.
                            navigateToScreen(NavDirections.SET_USERNAME_AND_AGE, data, false, null);
                        } else {
                            data.putString("USERNAME", username);
                            navigateToScreen(NavDirections.ENTER_PASSWORD, data, false, null);
                        }
                    });
                };

                // Premium users go straight to the registration lookup; anyone else first sees the
                // no-premium dialog.
                if(spotifyUser.getProduct().equals("premium")){
                    // Spotify User is premium
                    startEnterUsernameAgeDataWorkFlow.run();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dfp", DialogFragmentLottieStyle.Role.NO_SPOTIFY_PREMIUM_WHILE_LOGIN);
                    // Confirming opens the premium page and closes the app, so the sign-in does
                    // not continue; declining continues with the registration lookup.
                    navigateToDialog(NavDirectionsDialog.LOTTIE_STYLE_DIALOG, bundle, (BaseDialogFragment.BaseDialogFragmentCallback<Object>) (confirmed, data) -> {
                        if(confirmed){
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("VAL_KEY", "https://www.spotify.com/premium");
                            navigateToScreen(NavDirections.OPEN_LINK, bundle1, false, null);
                            navigateToScreen(NavDirections.CLOSE_PLAYD, null, false, null);
                        } else startEnterUsernameAgeDataWorkFlow.run();
                    });
                }


            });
        });
    }

    // #############################################################################################
    // ############## ERROR HANDLING FOR FETCHING SPOTIFY USER ##################################
    // #############################################################################################


    @Override
    public void onTooManyRequests()
    {
        // Too many requests: show the backend down screen.
        navigateToScreen(NavDirections.BACKEND_DOWN, null,false, null);
    }

    @Override
    public String getIdentifier() {
        // CLASS_ID serves as this listener's identifier.
        return CLASS_ID;
    }

}
