/*
 * Starts a password reset by e-mail. init reads USERNAME and EMAIL from the bundle and, only when
 * an e-mail is present, builds a deep link and passes it to the user repository, which sends the
 * reset mail and reports to the caller's callback. The link carries the username, a random
 * 16-character secret saved in SharedPreferences under SECRET and an expiry one day after now, so
 * the secret in the link can later be compared with the stored one.
 */
package com.pelralia.android.viewmodels.fragments.loginworkflow;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.pelralia.android.application.Playd;
import com.pelralia.android.managers.base.IDateTimeManager;
import com.pelralia.android.repositories.base.IUserRepository;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.FirebaseDynamicLinkUtil;
import com.pelralia.android.viewmodels.base.BaseViewModel;

public class ViewModelFragmentForgotPassword extends BaseViewModel {

    private IUserRepository userRepository;
    /**
     * Created lazily in createPasswordForgotLink rather than in the constructor.
     */
    private SharedPreferences sharedPreferencesMyData;

    public ViewModelFragmentForgotPassword(Application app) {
        super(app);
        userRepository = Playd.graph().getUserRepository(app.getApplicationContext());
    }

    public void init(Bundle data, Activity activity, SimpleCallback<Void> callback){
        String username = data.getString("USERNAME", null);
        String email = data.getString("EMAIL", null);
        // Without an e-mail nothing is sent and the callback is never invoked.
        if(email != null)
            createPasswordForgotLink(activity, username, link -> {
                userRepository.sendPasswordResetMail(link, email, callback);
        });
    }

    /**
     * The expiry is now plus 86400000 ms, that is 24 × 60 × 60 × 1000; the secret is committed
     * synchronously and the deep link is built only if that write succeeds, otherwise the callback
     * is not called.
     */
    public void createPasswordForgotLink(Activity activity, String username, SimpleCallback<String> callback){
        // Current time, normalized through the timestamp string format
        IDateTimeManager dateTimeManager = Playd.graph().getDateTimeManager();
        // Round-trips the current time through the manager's string format, so the expiry uses the
        // same representation the timestamp parser produces.
        String lastActiveStamp = dateTimeManager.parseUnixTimestampToTimestampString(System.currentTimeMillis());
        long timestampUntilValid = dateTimeManager.parseTimestampStringToUnixTimestamp(lastActiveStamp);
        // One day valid.
        timestampUntilValid += 86400000;

        // Get a shared pref instance
        if (sharedPreferencesMyData == null)
            sharedPreferencesMyData = Playd.graph().getSharedPreferencesMyData(getApplication().getApplicationContext());

        // Create a random string (which will be our verification string later after user has
        // clicked on link in email.
        String secret = BasicToolkit.createRandomString(16);
        // Save this string in our SharedPreferences.
        if (sharedPreferencesMyData.edit().putString("SECRET", secret).commit()) {
            // Create an individual password reset link
            FirebaseDynamicLinkUtil.createForgotPasswordDeeplink(username, secret, String.valueOf(timestampUntilValid), activity, callback);
        }
    }

}
