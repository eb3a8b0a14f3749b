/*
 * Robolectric tests of the signed-out flows: Spotify login, password sign-in, account creation
 * with its checks, password reset from a mailed link, a referral link before sign-up, and
 * sign-out. spotifyLogin, fillSignUp and forgotPassword bring the app to the screen under test,
 * while mailedLink and resetLink build deep links that host.openLink feeds back into the app.
 * Results are checked on the visible screen and toasts and in BackendServer's accounts, passwords,
 * accepted conditions and reset mails. Each test runs against its own backend start and stop.
 */
package com.pelralia.android.jobs;

import android.content.Context;

import com.pelralia.android.AppHost;
import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityLogin;
import com.pelralia.android.application.Playd;
import com.pelralia.android.dialogfragments.DialogFragmentLottieStyle;
import com.pelralia.android.fragments.FragmentMyProfile;
import com.pelralia.android.fragments.FragmentSettings;
import com.pelralia.android.fragments.loginworkflow.FragmentEnterPassword;
import com.pelralia.android.fragments.loginworkflow.FragmentPasswordLinkWasSent;
import com.pelralia.android.fragments.loginworkflow.FragmentResetPassword;
import com.pelralia.android.fragments.loginworkflow.FragmentUpdateUsernameAndAge;
import com.pelralia.android.fragments.loginworkflow.FragmentWelcomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Sign in, sign up, password reset, sign out, each run from the launcher through the
 * app's own login against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    private AppHost host;

    @Before
    public void setUp() {
        BackendServer.start();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /**
     * Static and read from RuntimeEnvironment, so the static resetLink can use it as well.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Launches the app signed out and logs in at Spotify with this auth code. */
    private void spotifyLogin(String spotifyCode) {
        // The auth code decides the account the login resolves to: anna and ben are registered,
        // eva has no account, and frank leads to the premium offer.
        host.installSpotify();
        host.launch();
        host.logInWithSpotify(spotifyCode);
    }

    /** Fills in the sign-up screen: username, password twice and the birth year. */
    private void fillSignUp(String username, String password, int birthYear) {
        host.type(text(R.string.lyt_username), username);
        host.type(text(R.string.lyt_password), password);
        host.type(text(R.string.lyt_repeat_password), password);
        // The birth year is picked as text from a list, hence String.valueOf.
        host.select(String.valueOf(birthYear));
    }

    /** Asks for a reset link on the enter-password screen of a registered Spotify account. */
    private void forgotPassword(String spotifyCode) {
        spotifyLogin(spotifyCode);
        host.waitFor("password screen", () -> host.shows(FragmentEnterPassword.class));
        host.click(text(R.string.lyt_forgot_password));
        // Confirms the reset request; the wait then makes sure it went through to the link-sent
        // screen.
        host.click(text(R.string.yes));
        host.waitFor("link-sent screen", () -> host.shows(FragmentPasswordLinkWasSent.class));
    }

    /** The deep link behind the short link of the last reset mail to this user. */
    private String mailedLink(String username) {
        // Waits until a mail to this username exists, then keeps only this user's mails and takes
        // the last, so an earlier mail to the same user is passed over. BackendServer.deepLink
        // turns its short link into the full deep link.
        host.waitFor("the reset mail", () -> BackendServer.passwordResetMails().stream().anyMatch(mail -> username.equals(mail.get("username"))));
        List<Map<String, Object>> mails = BackendServer.passwordResetMails();
        mails.removeIf(mail -> !username.equals(mail.get("username")));
        return BackendServer.deepLink((String) mails.get(mails.size() - 1).get("link"));
    }

    /** The reset link as the app builds it for the mail, from the secret this device keeps. */
    private static String resetLink(String username, long validUntil) {
        // Reads the secret the app keeps in its private preferences under SECRET; without it no
        // valid link can be built, hence the assertion.
        String secret = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.playd.android.MyData", Context.MODE_PRIVATE).getString("SECRET", null);
        assertNotNull("the device keeps the reset secret", secret);
        // For example, resetLink(u, t) is the deep link path, the forgot-password path, "/u/", the
        // secret, then "/t", where t is the validity end in epoch milliseconds.
        return text(R.string.deeplink_syntax_path) + text(R.string.deeplink_syntax_path_forgotPassword)
                + "/" + username + "/" + secret + "/" + validUntil;
    }

    private static int adultBirthYear() {
        // The current year minus 30, a birth year sign-up accepts; minus 15 is the refused age in
        // the too-young test.
        return Calendar.getInstance().get(Calendar.YEAR) - 30;
    }

    // =====================================================================================
    // sign in with Spotify

    @Test
    public void spotifyLoginOfARegisteredAccountAsksForItsPassword() {
        spotifyLogin("code-anna");

        host.waitFor("password screen", () -> host.shows(FragmentEnterPassword.class));
        // youLikeToLoginInAs is a format string that takes the username.
        assertTrue(host.visibleTexts().contains(String.format(text(R.string.youLikeToLoginInAs), "anna")));
    }

    @Test
    public void spotifyLoginOfAFreeAccountOffersPremiumAndMayGoOnToSignUp() {
        spotifyLogin("code-frank");

        host.waitFor("premium dialog", () -> host.shows(DialogFragmentLottieStyle.class));
        assertTrue(host.visibleTexts().contains(text(R.string.buySpotifyPremium)));
        // Going on past the premium offer leads on to sign-up.
        host.click(text(R.string.go_on));

        // frank@example.org has no account yet: the sign-up screen, with the Spotify e-mail taken
        host.waitFor("sign-up screen", () -> host.shows(FragmentUpdateUsernameAndAge.class));
        // The e-mail field must be missing because Spotify supplied the address.
        assertFalse(host.visibleTexts().contains(text(R.string.lyt_your_e_mail_address)));
    }

    // =====================================================================================
    // sign in with username and password

    @Test
    public void signInWithPasswordShowsTheSignedInHome() {
        host.signIn("code-anna", "anna-pass-1");

        // The signed-in username the app keeps must be the one whose code and password were used.
        assertEquals("anna", Playd.myUsername());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheScreenStays() {
        spotifyLogin("code-anna");
        host.waitFor("password screen", () -> host.shows(FragmentEnterPassword.class));

        host.type(text(R.string.lyt_password), "not-annas-password");
        host.click(text(R.string.lyt_log_in));
        // The refusal arrives as a toast, and the test waits for it before checking that the
        // screen stayed.
        host.waitFor("error", () -> text(R.string.errorWrongPassword).equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(host.current instanceof ActivityLogin);
        assertTrue(host.shows(FragmentEnterPassword.class));
        assertFalse(Playd.isUserLoggedIn());
    }

    // =====================================================================================
    // create an account

    @Test
    public void createAnAccount() {
        spotifyLogin("code-eva");
        host.waitFor("sign-up screen", () -> host.shows(FragmentUpdateUsernameAndAge.class));

        fillSignUp("eva", "eva-pass-1", adultBirthYear());
        host.click(text(R.string.lyt_continue));
        // the policies, to confirm
        host.click(text(R.string.lyt_i_have_read_and_accept_this_policy));
        host.click(text(R.string.lyt_sign));
        // Sign-up only counts as done once the signed-in home is reached.
        host.reachHome();

        Map<String, Object> eva = BackendServer.account("eva");
        assertNotNull(eva);
        assertEquals("eva@example.org", eva.get("email"));
        // The stored birth year is compared as an int with adultBirthYear() evaluated again at
        // assertion time.
        assertEquals(adultBirthYear(), eva.get("birthyear"));
        assertTrue(BackendServer.checkPassword("eva", "eva-pass-1"));
        // Sign-up has to sign the current versions: data-policy 1.1 and terms 2.0.
        assertEquals("1.1", BackendServer.acceptedVersion("eva", "data-policy"));
        assertEquals("2.0", BackendServer.acceptedVersion("eva", "terms-and-condition"));
    }

    @Test
    public void signUpRefusesTheTooYoungAndATakenUsername() {
        spotifyLogin("code-eva");
        host.waitFor("sign-up screen", () -> host.shows(FragmentUpdateUsernameAndAge.class));

        // Two faults at once. The too-young year is checked right after the click without waiting,
        // while the taken username only shows as a field error after a wait, once the age is
        // fixed.
        fillSignUp("ben", "eva-pass-1", Calendar.getInstance().get(Calendar.YEAR) - 15);
        host.click(text(R.string.lyt_continue));
        assertEquals(text(R.string.errorTooYoung), ShadowToast.getTextOfLatestToast());

        host.select(String.valueOf(adultBirthYear()));
        host.click(text(R.string.lyt_continue));
        host.waitFor("username error", () -> host.fieldError(text(R.string.lyt_username)) != null);

        assertEquals(text(R.string.username_is_already_assigned), host.fieldError(text(R.string.lyt_username)));
        assertTrue(host.current instanceof ActivityLogin);
        assertTrue(host.shows(FragmentUpdateUsernameAndAge.class));
    }

    // =====================================================================================
    // forgot password, reset it from the link

    @Test
    public void forgotPasswordTellsWhereTheLinkGoes() {
        forgotPassword("code-anna");

        // The screen names the account's e-mail address through the forgotPasswordScreenContent
        // format.
        assertTrue(host.visibleTexts().contains(String.format(text(R.string.forgotPasswordScreenContent), "anna@example.org")));
        String link = mailedLink("anna");
        // get(0) is the first recorded mail, which is this test's single request.
        assertEquals("anna@example.org", BackendServer.passwordResetMails().get(0).get("to"));
        // Only the prefix is fixed; the secret and validity end that follow "/anna/" vary.
        assertTrue(link.startsWith(text(R.string.deeplink_syntax_path) + text(R.string.deeplink_syntax_path_forgotPassword) + "/anna/"));
    }

    @Test
    public void resetThePasswordFromTheLink() {
        forgotPassword("code-ben");

        // The link is opened in the same app that requested it.
        host.openLink(mailedLink("ben"));
        host.waitFor("reset screen", () -> host.shows(FragmentResetPassword.class));
        host.type(text(R.string.lyt_new_password), "ben-pass-2");
        host.type(text(R.string.lyt_repeat_new_password), "ben-pass-2");
        host.click(text(R.string.lyt_save_password));
        host.reachHome();

        assertEquals("ben", Playd.myUsername());
        assertTrue(BackendServer.checkPassword("ben", "ben-pass-2"));
        // After the reset only the new password is accepted.
        assertFalse(BackendServer.checkPassword("ben", "ben-pass-1"));
    }

    @Test
    public void anExpiredResetLinkIsRefused() {
        forgotPassword("code-ben");

        // Validity end one second in the past, with the secret this device stored, so the expiry
        // is what makes the link invalid.
        host.openLink(resetLink("ben", System.currentTimeMillis() - 1000));
        host.waitFor("refusal", () -> text(R.string.linkNotValidAnymore).equals(ShadowToast.getTextOfLatestToast()));

        host.waitFor("login screen", () -> host.current instanceof ActivityLogin && !host.shows(FragmentResetPassword.class));
        // The refused link must leave the old password in place.
        assertTrue(BackendServer.checkPassword("ben", "ben-pass-1"));
    }

    // =====================================================================================
    // referral link at sign-up

    @Test
    public void aReferralLinkPrefillsTheReferrerAtSignUp() {
        host.installSpotify();
        // Opened before any login; the referrer from the link must still be shown on the sign-up
        // screen reached afterwards.
        host.openLink(text(R.string.deeplink_syntax_path) + text(R.string.deeplink_syntax_path_referAFriend) + "/ben");
        host.waitFor("login screen", () -> host.shows(FragmentWelcomeScreen.class));
        host.logInWithSpotify("code-eva");

        host.waitFor("sign-up screen", () -> host.shows(FragmentUpdateUsernameAndAge.class));
        assertTrue(host.visibleTexts().contains("ben"));
    }

    // =====================================================================================
    // sign out

    @Test
    public void signOutLeavesForTheLoginScreen() {
        host.signIn("code-anna", "anna-pass-1");
        host.click(text(R.string.lyt_skip)); // the home's first-start explanation
        // a look at the own profile: with the home feed, enough use for the session to count as active
        host.click(text(R.string.activityMain_tabProfile));
        // Waits for the profile with its display name, so the next clicks hit the loaded profile.
        host.waitFor("profile", () -> host.shows(FragmentMyProfile.class) && host.visibleTexts().contains("Anna"));
        // a profile without bio or images is first offered to be completed
        if (host.visibleTexts().contains(text(R.string.completeProfileHeader))) host.click(text(R.string.dontShowAgain));
        // The settings button has no text of its own, so it is clicked by id.
        host.clickId(R.id.more);
        host.waitFor("settings", () -> host.shows(FragmentSettings.class) && host.visibleTexts().contains(text(R.string.lyt_log_out)));

        host.click(text(R.string.lyt_log_out));

        host.waitFor("login screen", () -> host.current instanceof ActivityLogin && host.shows(FragmentWelcomeScreen.class));
        assertFalse(Playd.isUserLoggedIn());
        // The backend has to record the account as inactive after sign-out; the flag is compared
        // with Boolean.FALSE because the map value is an Object.
        host.waitFor("inactive user", () -> Boolean.FALSE.equals(BackendServer.account("anna").get("active")));
    }
}
