/*
 * Drives login and sign-up. It reads dynamic-link deeplinks from the launch intent, then runs
 * account creation as a chain: login request, local persistence, token fetch, data policy
 * acceptance, terms acceptance, then home. Failures in that chain lead to the error screen. It
 * also schedules and cancels a delayed fallback notification. As a RetrofitManager listener, it
 * turns request timeouts into the backend-down screen. Two main-thread handlers hold its timers:
 * mainHandler the notification delay, infoHandler a 20-second tracking call. onCleared clears
 * both, disposes the login request and undoes the listener registration made in the constructor.
 */
package com.pelralia.android.viewmodels.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.managers.RetrofitManager;
import com.pelralia.android.model.ConditionAcceptanceType;
import com.pelralia.android.model.Deeplink;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.TokenResponse;
import com.pelralia.android.repositories.LoginRepository;
import com.pelralia.android.repositories.base.IConditionsRepository;
import com.pelralia.android.util.exceptions.FirebaseNonFatalException;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.TrackingUtil;
import com.pelralia.android.viewmodels.base.BaseViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Locale;

public class ViewModelActivityLogin extends BaseViewModel implements RetrofitManager.RetrofitEvent {

    @NonNull
    private LoginRepository loginRepository;
    @NonNull
    private IConditionsRepository conditionsRepository;
    @NonNull
    private RetrofitManager retrofitManager;
    @NonNull
    private SharedPreferences sharedPreferencesMyData;
    @NonNull
    private SharedPreferences sharedPreferencesMyUser;

    /**
     * Set to true as soon as createAccount starts.
     */
    public boolean loginTriggered = false;
    /**
     * Filled only by a refer-a-friend deeplink; otherwise stays null.
     */
    public String optionalReferrerUsername;

    /**
     * Holds the launch intent; cleared once a password-reset link has been handled.
     */
    public Intent storedPossibleDeeplink;

    /**
     * Holds the delayed fallback notification task; stopSpotifyFallbackWorkflow removes every
     * callback posted on it.
     */
    public Handler mainHandler;
    private Handler infoHandler;
    private Disposable disposableLogin;

    public ViewModelActivityLogin(@NonNull Application application) {
        super(application);
        Context context = application.getApplicationContext();

        mainHandler = new Handler(Looper.getMainLooper());
        infoHandler = new Handler(Looper.getMainLooper());

        loginRepository = Playd.graph().getLoginRepository(context);
        conditionsRepository = Playd.graph().getConditionsRepository(context);
        retrofitManager = Playd.graph().getRetrofitManager(context);
        // Must be paired with removeRetrofitEventListener in onCleared; otherwise the manager
        // keeps a reference to this cleared view model.
        retrofitManager.addRetrofitEventListener(this);
        sharedPreferencesMyData = Playd.graph().getSharedPreferencesMyData(context);
        sharedPreferencesMyUser = Playd.graph().getSharedPreferencesMyUser(context);
        Playd.enableNetworkListener(null);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        mainHandler.removeCallbacksAndMessages(null);
        infoHandler.removeCallbacksAndMessages(null);

        if (disposableLogin != null) {
            disposableLogin.dispose();
        }

        retrofitManager.removeRetrofitEventListener(this);
    }

    /**
     * The link resolves asynchronously, so optionalReferrerUsername may be set after this returns.
     * Links not starting with the configured deeplink path are ignored.
     */
    public void extractPossibleDeeplink(@Nullable Intent possibleLaunchIntent) {
        if (possibleLaunchIntent == null) {
            return;
        }

        storedPossibleDeeplink = possibleLaunchIntent;

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(possibleLaunchIntent)
                .addOnSuccessListener(pendingDynamicLinkData -> {
                    if (pendingDynamicLinkData == null || pendingDynamicLinkData.getLink() == null) {
                        return;
                    }

                    String deeplinkStringUri = pendingDynamicLinkData.getLink().toString();

                    if (!deeplinkStringUri.startsWith(BasicToolkit.getString(R.string.deeplink_syntax_path))) {
                        return;
                    }

                    Deeplink deeplink = Deeplink.create(deeplinkStringUri);

                    Log.d(CLASS_ID, "Received deeplink with subject " + deeplink.getSubject() + " and ID " + deeplink.getConcernedId() + " and Username " + deeplink.getUsername());

                    switch (deeplink.getSubject()) {
                        case REFER_A_FRIEND:
                            optionalReferrerUsername = deeplink.getUsername();
                            break;
                        case FORGOT_PASSWORD:
                            // The raw link is handed to the reset screen under VAL_KEY.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("VAL_KEY", deeplink.getRaw());
                            navigateToScreen(NavDirections.RESET_PASSWORD, bundle, false, null);
                            storedPossibleDeeplink = null;
                            break;
                        default:
                            break;
                    }
                })
                .addOnFailureListener(Throwable::printStackTrace);
    }

    /**
     * Reads EMAIL, USERNAME, PASSWORD, REFERRER and BIRTHYEAR from the bundle. The BIRTHYEAR int
     * is passed in the age position of the login call.
     */
    public void createAccount(Bundle customExtraBundle) {
        loginTriggered = true;

        TokenResponse tokenResponse = JacksonFactory.fromString(TokenResponse.class, sharedPreferencesMyData.getString("SpotifyTokens", null));
        String refresh_token = tokenResponse.getRefresh_token();
        String email = customExtraBundle.getString("EMAIL");
        String username = customExtraBundle.getString("USERNAME");
        String originUnEncryptedPassword = customExtraBundle.getString("PASSWORD");
        String usedReferrer = customExtraBundle.getString("REFERRER");
        // toLanguageTag yields a tag such as "en-US", which is sent as the country code.
        String countryCode = Locale.getDefault().toLanguageTag();
        int age = customExtraBundle.getInt("BIRTHYEAR");

        String[] securedPasswordValues = BasicToolkit.getPasswordValues(originUnEncryptedPassword);

        // Fires after 20 seconds unless the full chain succeeds first and cancels it. On error
        // paths it still fires.
        infoHandler.postDelayed(() -> TrackingUtil.delayedLogin20Seconds(username), 20000L);

        disposableLogin = loginRepository.login(username, securedPasswordValues[0], securedPasswordValues[1], email, refresh_token, usedReferrer, countryCode, age)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userObj -> {
                    if (userObj == null) {
                        FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(CLASS_ID, "createAccount", "user == null"));
                        navigateToScreen(NavDirections.UNEXPECTED_ERROR, null, false, null);
                        return;
                    }

                    // Because of short-circuit evaluation, the user JSON is written only if the
                    // password write succeeded. If either commit fails, the method returns without
                    // navigating.
                    if (!sharedPreferencesMyData.edit().putString("PASSWORD", originUnEncryptedPassword).commit() ||
                            !sharedPreferencesMyUser.edit().putString("MyUsername", JacksonFactory.fromObject(userObj)).commit()) {
                        return;
                    }

                    // Tokens are fetched with the username returned by the server and the password
                    // as entered.
                    retrofitManager.fetchAndStoreTokensAsync(userObj.getUsername(), originUnEncryptedPassword, response -> {
                        if (response == null) {
                            FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(CLASS_ID, "createAccount", "fetchAccessToken/sucessCallback returned false"));
                            navigateToScreen(NavDirections.UNEXPECTED_ERROR, null, false, null);
                            return;
                        }

                        // Data policy accepting
                        conditionsRepository.acceptCondition(ConditionAcceptanceType.DATA_POLICY.toString(), dataPolicyAcceptanceResponse -> {
                            if (dataPolicyAcceptanceResponse == null) {
                                FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(CLASS_ID, "signing DATA_POLICY failed", "Username: " + username));
                            }

                            // Terms and condition accepting
                            conditionsRepository.acceptCondition(ConditionAcceptanceType.TERMS_AND_CONDITION.toString(), termsAndConditionAcceptanceResponse -> {
                                if (termsAndConditionAcceptanceResponse == null) {
                                    FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(CLASS_ID, "signing TERMS_AND_CONDITION failed", "Username: " + username));
                                }

                                // Cancels the 20-second tracking timer before recording the
                                // completed sign-up.
                                infoHandler.removeCallbacksAndMessages(null);
                                TrackingUtil.newSignUp(username);

                                navigateToScreen(NavDirections.HOME, null, false, null);
                            });
                        });
                    });
                }, throwable -> {
                    FirebaseCrashlytics.getInstance().recordException(throwable);
                    navigateToScreen(NavDirections.UNEXPECTED_ERROR, null, false, null);
                });
    }

    /**
     * Waits 10 seconds, then posts a high-priority notification with a full-screen intent. On
     * Android O and later, a notification channel must exist first, so one is created there.
     * Cancelling and reposting under the same id replaces any earlier copy.
     */
    public void startSpotifyFallbackWorkflow(Activity activityContext) {
        mainHandler.postDelayed(() -> {
            NotificationManager notificationManager = (NotificationManager) Playd.context()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(activityContext, "Login with Spotify");
            notificationBuilder.setSmallIcon(R.drawable.ic_playd_raw_orange);
            notificationBuilder.setContentInfo(BasicToolkit.getString(R.string.loginWithSpotify));
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(Playd.context().getResources(), R.mipmap.ic_spotify_black_36dp));
            notificationBuilder.setColor(BasicToolkit.getColor(R.color.colorGreenSpotify));
            notificationBuilder.setShowWhen(false);

            Intent notificationIntent = new Intent();

            PendingIntent pendingIntent = PendingIntent.getService(activityContext, 666, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.setCategory(Notification.CATEGORY_CALL);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setAutoCancel(false);
            notificationBuilder.setFullScreenIntent(pendingIntent, true);

            notificationBuilder.setContentTitle(BasicToolkit.getString(R.string.spotifyFallback_header));
            notificationBuilder.setContentText(BasicToolkit.getString(R.string.spotifyFallback_content));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("Login with Spotify", "Login with Spotify", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationManager.cancel(112);
            notificationManager.notify(112, notificationBuilder.build());
        }, 10000L);
    }

    /**
     * Called before the 10 seconds pass, the notification never appears; afterwards, the shown
     * notification is removed by its id.
     */
    public void stopSpotifyFallbackWorkflow() {
        mainHandler.removeCallbacksAndMessages(null);
        NotificationManager notificationManager = (NotificationManager) Playd.context()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(112);
    }

    @Override
    public void onTimeout() {
        navigateToScreen(NavDirections.BACKEND_DOWN, null, false, null);
    }

    @Override
    public String getIdentifier() {
        return CLASS_ID;
    }
}
