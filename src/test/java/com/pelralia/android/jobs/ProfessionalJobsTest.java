/*
 * Drives the signed-in app through the professional subscription purchase and the professional
 * dashboard. Every test starts the backend and a fresh process before building the host, signs in,
 * dismisses the first-start walkthrough, and then opens either the billing screen or the
 * dashboard. The purchase tests install a store whose paid flag decides the purchase result, and
 * they compare the store's whole ordered call log. The dashboard tests change the balance in
 * Records before or after the dashboard loads, which steers what the payout button offers.
 */
package com.pelralia.android.jobs;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.TestStore;
import com.pelralia.android.AppHost;
import com.pelralia.android.NewProcess;
import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityMain;
import com.pelralia.android.bottomsheetfragments.BottomSheetSharedRevenueSupport;
import com.pelralia.android.application.Playd;
import com.pelralia.android.fragments.FragmentMyPlaydProfessional;
import com.pelralia.android.fragments._FragmentBillingTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.Records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The professional subscription through the billing stand-in (unpaid; paid only where a
 * test sets it) and the professional dashboard with its payout request, after the app's own
 * sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfessionalJobsTest {

    private AppHost host;

    @Before
    public void setUp() {
        // The backend runs before the host is built, since every test signs in against it first.
        BackendServer.start();
        NewProcess.start();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    // =====================================================================================
    // subscription purchase

    @Test
    public void subscriptionPurchaseThroughTheUnpaidStoreGrantsNothing() throws Exception {
        host.signIn("code-anna", "anna-pass-1");
        skipOnboarding();
        TestStore store = openBillingScreen(false);

        host.click("1 month");

        // With the unpaid store, the purchase update carries code 1 and no purchase list, and the
        // log ends there, so nothing is consumed or acknowledged. The tapped "1 month" tile
        // launches the flow for professional_1.
        assertEquals(Arrays.asList("startConnection", "queryPurchases subs",
                "querySkuDetails [professional_1, professional_6, professional_12]", "launchBillingFlow professional_1",
                "purchasesUpdated 1 null"), store.calls);
    }

    @Test
    public void paidSubscriptionIsConsumedThenAcknowledged() throws Exception {
        host.signIn("code-anna", "anna-pass-1");
        skipOnboarding();
        TestStore store = openBillingScreen(true);

        host.click("6 months");

        // The paid store answers with code 0 and the purchase of the tapped tier. The whole list
        // is compared, so consuming must come before acknowledging, and both must use that
        // purchase's token.
        assertEquals(Arrays.asList("startConnection", "queryPurchases subs",
                "querySkuDetails [professional_1, professional_6, professional_12]", "launchBillingFlow professional_6",
                "purchasesUpdated 0 [Purchase{professional_6}]", "consume token-professional_6", "acknowledge token-professional_6"), store.calls);
    }

    // =====================================================================================
    // professional dashboard

    @Test
    public void dashboardShowsTheUnpaidBalanceAndAllowsNoPayout() {
        host.signIn("code-anna", "anna-pass-1");
        skipOnboarding();

        openDashboard();

        // A user who was never credited sees a zero balance, and the payout button stays disabled.
        assertTrue(host.visibleTexts().contains("0.0 \u20ac"));
        assertFalse(payoutButton().isEnabled());
    }

    @Test
    public void payoutIsRequestedForACreditedBalance() {
        host.signIn("code-anna", "anna-pass-1");
        skipOnboarding();
        // Crediting before the dashboard opens makes its first load show 60.0 € with the button
        // enabled.
        Records.credit("anna", 60.0);

        openDashboard();
        assertTrue(host.visibleTexts().contains("60.0 \u20ac"));
        assertTrue(payoutButton().isEnabled());
        host.click("Pay out");

        // The request completes asynchronously, so the test polls for the pending label. Once it
        // is pending, the button is expected to be disabled again.
        host.waitFor("the payout pending", () -> host.visibleTexts().contains("Payout pending"));
        assertFalse(payoutButton().isEnabled());
    }

    @Test
    public void payoutRefusedByTheBackendCanBeTriedAgain() {
        host.signIn("code-anna", "anna-pass-1");
        skipOnboarding();
        Records.credit("anna", 60.0);
        openDashboard();

        // the balance falls below the threshold before the user taps
        Records.credit("anna", -60.0);
        // The dashboard was loaded at 60.0 € with an enabled button, so this tap still sends a
        // request. The test expects the generic error toast and the button enabled again for
        // another try.
        host.click("Pay out");

        host.waitFor("the refusal", () -> "Something went wrong.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(payoutButton().isEnabled());
    }

    @Test
    public void supportSheetOpensTheMailChooserForSupport() throws Exception {
        // The mail app is registered before sign-in, so it is already known when the support
        // chooser is built.
        deviceHasMailApp();
        host.signIn("code-anna", "anna-pass-1");
        skipOnboarding();
        openDashboard();

        host.current.findViewById(R.id.help).performClick();
        // host.follow is called after each tap that opens a new sheet or screen, before the test
        // reads views from it.
        host.follow();
        host.click("I have no PayPal account");
        // the tap on "Contact support", without following: the chooser is the system's
        supportSheet().getView().findViewById(R.id.contactSupport).performClick();

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The body joins the username with the chosen reason code, which is followed by a space,
        // and ends with an empty optional message.
        assertEquals("Username: anna\nReason(s): NO_PAYPAL \nOptional Message: ", mail.getStringExtra(Intent.EXTRA_TEXT));
        // the one mail app is the chooser's target, not offered a second time
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // With a single mail app installed, the chooser lists no extra initial intents.
        assertEquals(0, initial.length);
    }

    @Test
    public void supportSheetWithoutAMailAppSaysSo() {
        host.signIn("code-anna", "anna-pass-1");
        skipOnboarding();
        openDashboard();

        host.current.findViewById(R.id.help).performClick();
        host.follow();
        host.click("Contact support");

        // With no activity for mailto: links, tapping support shows a toast instead of starting a
        // chooser.
        assertEquals("No e-mail app is installed.", ShadowToast.getTextOfLatestToast());
    }

    // =====================================================================================
    /**
     * Opens the billing debug screen on the current tab (no navigation target leads there) and
     * gives its billing manager the test's store.
     */
    private TestStore openBillingScreen(boolean paid) throws Exception {
        ((ActivityMain) host.current).fragNavController.pushFragment(new _FragmentBillingTest());
        host.follow();
        // The returned store is the one whose call log the purchase tests compare, and the paid
        // flag passed here decides their outcome.
        return TestStore.install(Playd.graph().getBillingManager(host.current), paid);
    }

    private BottomSheetSharedRevenueSupport supportSheet() {
        // Only visible fragments are searched; if none of them is the support sheet, the test
        // fails.
        for (Fragment fragment : host.visibleFragments()) {
            if (fragment instanceof BottomSheetSharedRevenueSupport) return (BottomSheetSharedRevenueSupport) fragment;
        }
        throw new AssertionError("no support sheet");
    }

    /** The dashboard opens from the button in the own profile's header. */
    private void openDashboard() {
        // The label is read once up front, so the wait and the tap match the same text.
        String button = AppHost.text(R.string.header_myPlaydProfessional);
        host.click(AppHost.text(R.string.activityMain_tabProfile));
        host.waitFor("own profile", () -> host.visibleTexts().contains(button));
        host.click(button);
        // Waiting for both the fragment and the "Pay out" text keeps the tests from reading the
        // balance or the button before the dashboard has loaded.
        host.waitFor("the dashboard", () -> host.shows(FragmentMyPlaydProfessional.class) && host.visibleTexts().contains("Pay out"));
    }

    private View payoutButton() {
        return host.current.findViewById(R.id.payoutButton);
    }

    /** A mail app that takes mailto: links is installed. */
    private static void deviceHasMailApp() throws Exception {
        ComponentName compose = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(compose);
        // The package manager must know the activity before a filter can be added to it, hence the
        // two calls in this order.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(compose, filter);
    }

    /** The user skips the first start's walkthrough; it closes a moment later. */
    private void skipOnboarding() {
        host.click("Skip");
        // Idling the main looper for one second runs the walkthrough's delayed close before the
        // host follows to the screen beneath it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        host.follow();
    }
}
