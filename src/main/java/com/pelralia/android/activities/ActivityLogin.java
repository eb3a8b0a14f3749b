/*
 * Hosts the sign-up and login flow by subscribing to two navigation streams from
 * ViewModelActivityLogin. Each emitted state becomes a fragment push, a dialog, another activity,
 * an external link or a loading-overlay change. Screens stack in R.id.frame_main on the back
 * stack, and currentFragment tracks the top one so activity results and browser returns can be
 * forwarded to it. The policies screen is started for result with request code 2, and its OK
 * result hands the returned extras to the view model to create the account. The loading overlay is
 * inflated off the main thread and attached through a main-looper Handler, guarded by a request
 * flag so a later hide wins over a pending show.
 */
package com.pelralia.android.activities;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.pelralia.android.R;
import com.pelralia.android.dialogfragments.DialogFragmentChoice;
import com.pelralia.android.dialogfragments.DialogFragmentLottieStyle;
import com.pelralia.android.dialogfragments.base.BaseDialogFragment;
import com.pelralia.android.fragments.loginworkflow.FragmentEnterPassword;
import com.pelralia.android.fragments.loginworkflow.FragmentPasswordLinkWasSent;
import com.pelralia.android.fragments.loginworkflow.FragmentResetPassword;
import com.pelralia.android.fragments.loginworkflow.FragmentUpdateUsernameAndAge;
import com.pelralia.android.fragments.loginworkflow.FragmentWelcomeScreen;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.NavDirectionsDialog;
import com.pelralia.android.spotify.util.SpotifyHelper;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.TrackingUtil;
import com.pelralia.android.viewmodels.activities.ViewModelActivityLogin;
import com.spotify.sdk.android.auth.AuthorizationClient;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Login screen.
 */

public class ActivityLogin extends AppCompatActivity {

    private Fragment currentFragment;                   // Keep reference to current fragment for onActivityResult
    protected ViewGroup container;                      // Container to hold loading screen
    private View loadingScreen;                         // Loading screen reference added to the container
    private boolean loadingScreenRequested;             // False once a hide follows the show
    private Handler loadingScreenMainHandler;           // Loading Screen must be shown or hiden on the main thread
    private NotificationManager androidNotificationManager;                 // Android NotificationManager to cancel pending notifications
    private FragmentManager fragmentManager;            // Android FragmentManager for supportFragmentManager
    private List<DialogFragment> currentDialogFragments;    // Keep reference to the dialogfragments to dismiss them later

    /**
     * Activity-scoped view model that survives configuration changes; its loginTriggered,
     * storedPossibleDeeplink and optionalReferrerUsername fields are read directly here.
     */
    private ViewModelActivityLogin viewModel;

    /**
     * Subscriptions to the view model's navigation streams; both are disposed in onDestroy, and
     * earlier in the BACKEND_DOWN case.
     */
    private Disposable disposableScreenNavigation;
    private Disposable disposableDialogNavigation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        container = findViewById(android.R.id.content);

        viewModel = new ViewModelProvider(this).get(ViewModelActivityLogin.class);

        // observe for navigation
        disposableScreenNavigation = viewModel.observeScreenNavigation().subscribe(this::navigateToScreen);
        disposableDialogNavigation = viewModel.observeDialogNavigation().subscribe(this::navigateToDialog);

        androidNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        loadingScreenMainHandler = new Handler(Looper.getMainLooper()); // use main looper
        fragmentManager = getSupportFragmentManager();
        currentDialogFragments = new ArrayList<>();

        // On a fresh start the welcome screen becomes the first back-stack entry; after recreation
        // the FragmentManager has already restored the stack, so only the reference to the top
        // fragment in frame_main is read again.
        if (savedInstanceState == null) {
            addFragment(new FragmentWelcomeScreen(), null);
        } else {
            currentFragment = fragmentManager.findFragmentById(R.id.frame_main);
        }

        // The launch intent is checked for a deeplink; the HOME case later forwards
        // storedPossibleDeeplink's data to ActivityMain.
        viewModel.extractPossibleDeeplink(getIntent());

        // The same installed check is repeated in onDestroy to decide whether an aborted sign-up
        // is reported.
        if(SpotifyHelper.isSpotifyInstalled()){ TrackingUtil.spotifyInstalled(); }
        else{ TrackingUtil.noSpotifyInstalled(); }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is the ActivityPolicies launch from the POLICIES case; every other code,
        // including 1337 from the in-app Spotify login, goes to the top fragment.
        if(requestCode == 2){

            // Only OK and CANCELED are handled; any other result code from the policies screen
            // does nothing.
            switch (resultCode){
                case RESULT_OK :

                    // ActivityPolicies returns its launching intent, whose extras came from the
                    // POLICIES nav state; without it the flow cannot continue, so the overlay is
                    // removed and an error toast is shown.
                    if(data == null) {
                        hideLoadingScreen();
                        Toast.makeText(ActivityLogin.this, BasicToolkit.getString(R.string.site_not_found_infoText), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Extras are required here; a result intent without them throws
                    // NullPointerException.
                    viewModel.createAccount(Objects.requireNonNull(data.getExtras()));

                    break;
                case RESULT_CANCELED : hideLoadingScreen(); break;
            }

        }else if(currentFragment != null){
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A browser redirect (BROWSABLE category) is handed to the top fragment as a result with
        // request code 1333 and RESULT_OK; any other new intent, or a browser one while no
        // fragment is set, is checked for a deeplink instead.
        super.onNewIntent(intent);

        /*
         *  Oauth from browser
         * */

        if(intent.hasCategory(Intent.CATEGORY_BROWSABLE) && currentFragment != null) currentFragment.onActivityResult(1333, RESULT_OK, intent);
        else viewModel.extractPossibleDeeplink(intent);


    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both onStart and onResume cancel all of the app's shown notifications and stop the
        // Spotify fallback workflow, so returning to this screen by either path resets that
        // workflow.
        androidNotificationManager.cancelAll();

        viewModel.stopSpotifyFallbackWorkflow();

    }

    @Override
    protected void onResume() {
        super.onResume();

        androidNotificationManager.cancelAll();

        viewModel.stopSpotifyFallbackWorkflow();

    }

    /**
     * Dispose observers and handlers
     */
    @Override
    protected void onDestroy() {

        // Runs before super.onDestroy and records the class name of the fragment left on top, for
        // example FragmentEnterPassword, whenever no login was triggered.
        if(!viewModel.loginTriggered
            && currentFragment != null
            && SpotifyHelper.isSpotifyInstalled())
        { TrackingUtil.signUpAborted(currentFragment.getClass().getSimpleName()); }

        super.onDestroy();

        // Drops any pending overlay show or hide so no queued runnable touches the views of a
        // destroyed activity.
        loadingScreenMainHandler.removeCallbacksAndMessages(null);

        if(disposableScreenNavigation != null){
            disposableScreenNavigation.dispose();
        }

        if(disposableDialogNavigation != null){
            disposableDialogNavigation.dispose();
        }

    }

    /**
     * Finish the activity on the root fragment
     */
    @Override
    public void onBackPressed() {

        // A count of 1 means only the first fragment added by addFragment remains; popping it
        // would leave frame_main empty, so the activity finishes instead.
        if (fragmentManager.getBackStackEntryCount() == 1) finish();
        else {
            // The overlay is removed first so it does not cover the screen being returned to.
            hideLoadingScreen();
            super.onBackPressed();
            currentFragment = fragmentManager.findFragmentById(R.id.frame_main); // ensure current fragment is set after backpressed event
        }

    }

    /**
     * Show fragment
     */
    public void navigateToScreen(NavDirections.NavState state){

        // Each NavState carries a target and an optional Bundle in data; fragment targets push a
        // new back-stack entry, while HOME, CLOSE_PLAYD and BACKEND_DOWN finish this activity.
        switch (state.target){

            case HOME:

                // finish() only marks the activity to close, so the startActivity below still
                // runs; a failed start is swallowed and the activity still finishes.
                finish();
                Intent intent = new Intent(this, ActivityMain.class);
                if (viewModel.storedPossibleDeeplink != null) {
                    intent.setData(viewModel.storedPossibleDeeplink.getData()); // forward deeplink to MainActivity
                }

                try{
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }catch (Exception ignore){}

                break;

            case CLOSE_PLAYD:
                finish();
                break;

            case SET_USERNAME_AND_AGE:

                TrackingUtil.loginFlowStarted();

                viewModel.stopSpotifyFallbackWorkflow(); // reset spotify fallback workflow

                // The nav bundle is changed in place to add the referrer username before it
                // becomes the fragment's arguments, so state.data must be non-null for this
                // target.
                Bundle extras = state.data;
                extras.putString("REFERRER", viewModel.optionalReferrerUsername);
                addFragment(new FragmentUpdateUsernameAndAge(), extras);
                break;

            case ENTER_PASSWORD:

                viewModel.stopSpotifyFallbackWorkflow(); // reset spotify fallback workflow

                addFragment(new FragmentEnterPassword(), state.data);
                break;

            case POLICIES:
                Intent intentPolicies = new Intent(this, ActivityPolicies.class);
                intentPolicies.putExtras(state.data);
                // The result comes back in onActivityResult under request code 2.
                startActivityForResult(intentPolicies, 2);
                break;

            case OPEN_LINK:
                // VAL_KEY holds the URL string; if no app can open it, the exception is swallowed
                // with no feedback to the user.
                try{ startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(state.data.getString("VAL_KEY")))); }catch (Exception ignore){}
                break;

            case UNEXPECTED_ERROR:

                viewModel.stopSpotifyFallbackWorkflow();
                Toast.makeText(ActivityLogin.this, BasicToolkit.getString(R.string.site_not_found_infoText), Toast.LENGTH_LONG).show();

                break;

            case AUTHENTICATE_SPOTIFY_FALLBACK_IN_APP:

                // The fallback workflow starts before the Spotify login opens and is stopped again
                // if opening fails; the login's result arrives in onActivityResult under request
                // code 1337 and is passed to the top fragment.
                viewModel.startSpotifyFallbackWorkflow(this);

                try{ AuthorizationClient.openLoginActivity(this, 1337, Objects.requireNonNull(Objects.requireNonNull(state.data)
                        .getParcelable("spotifyauth"))); }
                catch (Exception ignore){
                    viewModel.stopSpotifyFallbackWorkflow();
                    Toast.makeText(ActivityLogin.this, BasicToolkit.getString(R.string.site_not_found_infoText), Toast.LENGTH_LONG).show();
                }

                break;
            case AUTHENTICATE_SPOTIFY_FALLBACK_BROWSER:
                // The browser variant takes no request code, so nothing comes back through
                // onActivityResult; browser returns reach onNewIntent's BROWSABLE branch.
                try{ AuthorizationClient.openLoginInBrowser(this, Objects.requireNonNull(Objects.requireNonNull(state.data)
                        .getParcelable("spotifyauth"))); }
                catch (Exception ignore){
                    viewModel.stopSpotifyFallbackWorkflow();
                    Toast.makeText(ActivityLogin.this, BasicToolkit.getString(R.string.site_not_found_infoText), Toast.LENGTH_LONG).show();
                }

                break;
            case PASSWORD_LINK_WAS_SENT:

                addFragment(new FragmentPasswordLinkWasSent(), state.data);

                break;

            case RESET_PASSWORD:

                addFragment(new FragmentResetPassword(), state.data);

                break;

            case SHOW_LOADING_SCREEN:
                showLoadingScreen();
                break;

            case HIDE_LOADING_SCREEN:
                hideLoadingScreen();
                break;

            case BACKEND_DOWN:

                // Both navigation subscriptions are disposed first so no further view-model events
                // reach this finishing activity.
                if(disposableScreenNavigation != null){
                    disposableScreenNavigation.dispose();
                }

                if(disposableDialogNavigation != null){
                    disposableDialogNavigation.dispose();
                }

                finish();
                Intent intentBackendDown = new Intent(this, ActivityBackendDown.class);
                // NEW_TASK together with CLEAR_TASK leaves the backend-down screen as the only
                // activity in the task.
                intentBackendDown.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);


                try{
                    startActivity(intentBackendDown);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }catch (Exception ignore){}

                break;

        }

    }

    /**
     * Show dialogfragment
     */
    public void navigateToDialog(NavDirectionsDialog.NavState state){

        // The listener is given to each opened dialog as its button callback.
        BaseDialogFragment.BaseDialogFragmentCallback dialogFragmentCallback = (BaseDialogFragment.BaseDialogFragmentCallback) state.listener;

        // show() throws IllegalStateException once the activity state is saved; such a dialog is
        // silently dropped, though it was already added to currentDialogFragments.
        try{
            switch (state.target) {

                case CANCEL_DIALOG:

                    // Dismisses every dialog recorded by the open cases below, then clears the
                    // list so the next cancel starts empty.
                    for (DialogFragment df : currentDialogFragments) { df.dismiss(); }
                    currentDialogFragments.clear();
                    break;

                case OPEN_DIALOG_CHOICE:
                    // The dfp extra holds the Role that selects the dialog's content.
                    DialogFragmentChoice dialogFragmentChoice = DialogFragmentChoice.newInstance((DialogFragmentChoice.Role) state.data.getSerializable("dfp"));
                    dialogFragmentChoice.setCallback(dialogFragmentCallback);
                    currentDialogFragments.add(dialogFragmentChoice);
                    dialogFragmentChoice.show(fragmentManager, dialogFragmentChoice.getClass().getName());
                    break;

                case LOTTIE_STYLE_DIALOG:
                    DialogFragmentLottieStyle dialogFragmentLottieStyle = DialogFragmentLottieStyle.newInstance((DialogFragmentLottieStyle.Role) state.data.getSerializable("dfp"));
                    dialogFragmentLottieStyle.setCallback(dialogFragmentCallback);
                    currentDialogFragments.add(dialogFragmentLottieStyle);
                    dialogFragmentLottieStyle.show(fragmentManager, dialogFragmentLottieStyle.getClass().getName());
                    break;

            }
        }catch (IllegalStateException ignore){}

    }

    /**
     * Add new fragment
     */
    private void addFragment(Fragment newFragment, Bundle extras){

        try{
            // Arguments are set only when given, so a null bundle leaves the fragment without
            // arguments.
            if(extras != null) newFragment.setArguments(extras);

            // add rather than replace keeps earlier fragments attached below the new one; the
            // entry is tagged and named by class name, and commitAllowingStateLoss permits a
            // commit after state is saved, at the risk of losing it if the activity is recreated.
            fragmentManager.beginTransaction()
                    .add(R.id.frame_main, newFragment, newFragment.getClass().getName())
                    .addToBackStack(newFragment.getClass().getName())
                    .commitAllowingStateLoss();

            currentFragment = newFragment; // keep reference for onActivityResult
        }catch (IllegalStateException ignore){}

    }

    /**
     * Show loading screen
     */
    public void showLoadingScreen(){

        // Set before inflation starts; hideLoadingScreen clears it, and the attach runnable checks
        // it, so a hide issued during inflation wins.
        loadingScreenRequested = true;
        // Inflation runs on a background thread; the callback then posts the attach to the
        // main-looper handler.
        new AsyncLayoutInflater(this).inflate(R.layout.include_loadingscreen_darktransparent, container, (view, resid, parent) -> {
            Runnable r = () -> {
                // The loadingScreen == null check keeps a repeated show from adding a second
                // overlay.
                if(container != null && loadingScreenRequested && loadingScreen == null){
                    loadingScreen = view;
                    container.addView(view);
                }
            };

            // Clearing the queue first drops any earlier show or hide still waiting, so only the
            // latest request runs.
            loadingScreenMainHandler.removeCallbacksAndMessages(null);
            loadingScreenMainHandler.post(r);
        });

    }

    /**
     * Hide loading screen
     */
    public void hideLoadingScreen(){

        loadingScreenRequested = false;
        Runnable r = () -> {
            // Does nothing when no overlay is attached, so repeated hides are harmless.
            if(container != null && loadingScreen != null){
                container.removeView(loadingScreen);
                loadingScreen = null;
            }
        };

        // Cancels a pending show that was already posted; the cleared flag also cancels a show
        // whose inflation has not finished yet.
        loadingScreenMainHandler.removeCallbacksAndMessages(null);
        loadingScreenMainHandler.post(r);

    }


}
