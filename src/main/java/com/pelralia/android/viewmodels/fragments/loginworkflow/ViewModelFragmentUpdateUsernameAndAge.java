package com.pelralia.android.viewmodels.fragments.loginworkflow;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.pelralia.android.application.Playd;
import com.pelralia.android.model.ConditionAcceptanceType;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.repositories.base.IUserRepository;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.viewmodels.activities.ViewModelActivityPolicies;
import com.pelralia.android.viewmodels.base.BaseViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Sign-up details: username, password, birth year, optional referrer and, when Spotify gave none,
 * the e-mail. Once the username is free, the policies are shown for confirmation; ActivityPolicies
 * hands the collected extras back to ActivityLogin, which creates the account.
 */
public class ViewModelFragmentUpdateUsernameAndAge extends BaseViewModel {

    /**
     * Youngest age, in years, that may sign up. The age is taken as the current year minus the
     * birth year.
     */
    private static final int MINIMUM_AGE = 16;
    private static final int NUMBER_OF_BIRTHYEARS = 100;

    private IUserRepository userRepository;
    private Handler mainHandler;

    /**
     * The e-mail of the Spotify account, or null when the user has to type one.
     */
    public String storedEmail;

    public ViewModelFragmentUpdateUsernameAndAge(Application application) {
        super(application);
        userRepository = Playd.graph().getUserRepository(application.getApplicationContext());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Arguments from ActivityLogin: "EMAIL" (may be missing) and "REFERRER".
     */
    public void init(Bundle arguments) {
        if (arguments == null) return;
        storedEmail = arguments.getString("EMAIL", null);
    }

    /**
     * Birth years from the current year back, newest first, e.g. "2024", "2023", ...
     */
    public List<String> getBirthyears() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        List<String> birthyears = new ArrayList<>();
        for (int i = 0; i < NUMBER_OF_BIRTHYEARS; i++) {
            birthyears.add(String.valueOf(currentYear - i));
        }
        return birthyears;
    }

    /**
     * Usernames and referrers may hold ASCII letters, digits, "_" and "." only, since they end up
     * in links and request paths.
     */
    public boolean containsSpecialCharacter(String s) {
        return !s.matches("[A-Za-z0-9_.]*");
    }

    public boolean isEmailNecessary() {
        return storedEmail == null;
    }

    public boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean isPasswordValid(String password, String repeat) {
        if (password.isEmpty()) return false;
        if (repeat.isEmpty()) return false;
        if (!password.equals(repeat)) return false;
        return true;
    }

    public boolean isAgeValid(int birthYear) {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        return currentYear - birthYear >= MINIMUM_AGE;
    }

    /**
     * Checks that the username is still free. A taken username is reported through onError on the
     * main thread. Otherwise POLICIES opens for confirmation, with every value createAccount needs
     * in the bundle; the loading screen stays until ActivityLogin is done with the result.
     */
    public void onClickConfirm(String username, String email, String password, int birthYear, String referrer, SimpleCallback<String> onError) {
        navigateToScreen(NavDirections.SHOW_LOADING_SCREEN, null, false, null);

        userRepository.isUsernameAssigned(username, isAssigned -> {
            if (isAssigned == null) {
                // No answer from the backend
                navigateToScreen(NavDirections.HIDE_LOADING_SCREEN, null, false, null);
                navigateToScreen(NavDirections.UNEXPECTED_ERROR, null, false, null);
            } else if (isAssigned) {
                navigateToScreen(NavDirections.HIDE_LOADING_SCREEN, null, false, null);
                mainHandler.post(() -> onError.onResult(username));
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("VAL_KEY", ViewModelActivityPolicies.Role.CONFIRM);
                bundle.putSerializable("POLICY", ConditionAcceptanceType.FULL_CONDITIONS);
                bundle.putString("EMAIL", email);
                bundle.putString("USERNAME", username);
                bundle.putString("PASSWORD", password);
                bundle.putString("REFERRER", referrer == null || referrer.isEmpty() ? null : referrer);
                bundle.putInt("BIRTHYEAR", birthYear);
                navigateToScreen(NavDirections.POLICIES, bundle, false, null);
            }
        });
    }
}
