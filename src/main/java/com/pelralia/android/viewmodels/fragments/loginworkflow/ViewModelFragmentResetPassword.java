package com.pelralia.android.viewmodels.fragments.loginworkflow;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelralia.android.application.Playd;
import com.pelralia.android.managers.RetrofitManager;
import com.pelralia.android.managers.base.IDateTimeManager;
import com.pelralia.android.model.Deeplink;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.repositories.base.IUserRepository;
import com.pelralia.android.util.exceptions.FirebaseNonFatalException;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.viewmodels.base.BaseViewModel;

public class ViewModelFragmentResetPassword extends BaseViewModel {

    private IUserRepository userRepository;
    private RetrofitManager retrofitManager;

    private SharedPreferences sharedPreferencesMyData;
    private SharedPreferences sharedPreferencesMyUser;

    public String username;

    public ViewModelFragmentResetPassword(Application app) {
        super(app);

        sharedPreferencesMyData = Playd.graph().getSharedPreferencesMyData(app.getApplicationContext());
        sharedPreferencesMyUser = Playd.graph().getSharedPreferencesMyUser(app.getApplicationContext());
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // In any case when we close this fragment, set the local SECRET to null again
        sharedPreferencesMyData.edit().putString("SECRET", null).apply();
    }

    public boolean init(Bundle data){
        if (data == null) return false;

        String deeplinkString = data.getString("VAL_KEY", null);
        if (deeplinkString == null) return false;

        String[] values = Deeplink.create(deeplinkString).getArguments();
        if (values.length < 4) return false;

        String username = values[1];
        String pmf = values[2];
        String timestampUntilValid = values[3];

        // Check values for null data
        if (username == null || pmf == null || timestampUntilValid == null)
            return false;

        this.username = username;

        IDateTimeManager dateTimeManager = Playd.graph().getDateTimeManager();
        String timeStampNowStr = dateTimeManager.parseUnixTimestampToTimestampString(System.currentTimeMillis());
        long timeStampNowLong = dateTimeManager.parseTimestampStringToUnixTimestamp(timeStampNowStr);

        // check if is it is already too late
        if (timeStampNowLong >= Long.parseLong(timestampUntilValid))
            return false;

        // Check if code part is the same as our local code
        if (!pmf.equals(sharedPreferencesMyData.getString("SECRET", null)))
            return false;

        return true;
    }




    public void onClickConfirm(String password){
        navigateToScreen(NavDirections.SHOW_LOADING_SCREEN, null,false, null);

        // Create instance holders if necessary
        if (userRepository == null) userRepository = Playd.graph().getUserRepository(getApplication().getApplicationContext());
        if (retrofitManager == null) retrofitManager = Playd.graph().getRetrofitManager(getApplication().getApplicationContext());

        // Create values array out of passwords entered
        String[] values = BasicToolkit.getPasswordValues(password);

        // Change password in backend
        userRepository.changePassword(values[0], values[1], username, v -> {

            // 1. Password changed in backend via method above.
            // Now let's try to get new access and refresh token from backend.
            retrofitManager.fetchAndStoreTokensAsync(username, password, response -> {
                if(response != null)
                {
                    // 2. Now we can save the new PASSWORD in local SHAREDPREFS
                    if (sharedPreferencesMyData.edit().putString("PASSWORD", password).commit()){
                        // 3. Get user's MYUSER data from Playd backend.
                        userRepository.getMe(user -> {
                            if (user == null) {
                                navigateToScreen(NavDirections.UNEXPECTED_ERROR, null,false, null);
                                return;
                            }
                            // 4. And finally save the user's data in local SHAREDPREFS
                            if(sharedPreferencesMyUser.edit().putString("MyUsername", JacksonFactory.fromObject(user)).commit()){
                                // 5. Everything done. Start Home.
                                navigateToScreen(NavDirections.HOME, null, false, null);
                            }
                        });
                    }
                }
                else{
                    // Backend returned no tokens
                    FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(CLASS_ID, "changePassword", "fetchAccessToken/sucessCallback returned false"));
                    navigateToScreen(NavDirections.UNEXPECTED_ERROR, null,false, null);
                }
            });


        });
    }

    public boolean isPasswordValid(String password, String repeat){
        if(password.isEmpty())return false;
        if(repeat.isEmpty())return false;
        if(!password.equals(repeat))return false;
        return true;
    }

}
