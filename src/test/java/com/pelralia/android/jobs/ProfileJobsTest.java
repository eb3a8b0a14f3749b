/*
 * Runs profile journeys from sign-in onward: the own and foreign profiles, following and
 * unfollowing, the paged follower list, editing name, bio, category, PayPal link and images, and
 * downloading the user's data. Each test starts the backend server before building the host and
 * works on the users, follows and images the server holds. One test registers extra accounts
 * before signing in. Each action through the host is followed by a poll with waitFor. Results are
 * checked both on screen and in the server's stored profile or follow state, so a test fails when
 * either side misses the change.
 */
package com.pelralia.android.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelralia.android.AppHost;
import com.pelralia.android.R;
import com.pelralia.android.activities.util.ActivityCopyToClipboard;
import com.pelralia.android.activities.webviews.ActivityWebViewLoginToPayPal;
import com.pelralia.android.fragments.FragmentCropImage;
import com.pelralia.android.fragments.FragmentEditProfile;
import com.pelralia.android.fragments.FragmentEditProfileImages;
import com.pelralia.android.fragments.FragmentForeignProfile;
import com.pelralia.android.fragments.FragmentMyProfile;
import com.pelralia.android.fragments.FragmentNotFound;
import com.pelralia.android.fragments.FragmentSettings;
import com.pelralia.android.fragments.FragmentSubscriptions;
import com.pelralia.android.model.Deeplink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import backend.BackendServer;

import static com.pelralia.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profiles, following, profile editing, each run from the launcher through the app's own
 * login against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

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

    // =====================================================================================
    // own profile

    @Test
    public void ownProfileShowsTheUserAndTheCountsOfTheBackend() {
        host.signInAndSkip("code-anna", "anna-pass-1");

        host.click(text(R.string.activityMain_tabProfile));
        // The bio text marks a loaded profile, so the counts below are read only after the profile
        // has arrived.
        host.waitFor("own profile", () -> host.visibleTexts().contains("Morning mixes and coffee."));

        assertTrue(host.shows(FragmentMyProfile.class));
        assertTrue(host.visibleTexts().contains("Anna"));
        // ben follows anna; anna follows ben and clara; anna has not been live
        assertEquals("1", host.shown(R.id.number_followers));
        assertEquals("2", host.shown(R.id.number_followed));
        assertEquals("0", host.shown(R.id.number_liveminutes));
    }

    @Test
    public void aProfileWithoutBioOrImagesIsOfferedToBeCompleted() {
        host.signInAndSkip("code-david", "david-pass-1");

        host.click(text(R.string.activityMain_tabProfile));
        // The user signed in here has neither a bio nor images on the server, so the profile tab
        // shows the completion dialog, whose confirmation leads to editing.
        host.waitFor("complete-profile dialog", () -> host.visibleTexts().contains(text(R.string.completeProfileHeader)));
        host.click(text(R.string.okGotIt));

        host.waitFor("edit profile", () -> host.shows(FragmentEditProfile.class));
    }

    // =====================================================================================
    // [23a] foreign profile

    @Test
    public void aForeignProfileOpensFromSearchWithTheUsersLiveStream() {
        host.signInAndSkip("code-anna", "anna-pass-1");

        openProfileFromSearch("clara");

        // The stream title shows that the profile loaded the user's current live stream along with
        // the bio.
        host.waitFor("clara's live stream", () -> host.visibleTexts().contains("Paris Nights"));
        assertTrue(host.visibleTexts().contains("Electro from Paris."));
        assertEquals("1", host.shown(R.id.number_followers));
    }

    @Test
    public void anUnknownUsernameOpensNotFound() {
        host.signInAndSkip("code-anna", "anna-pass-1");

        // the push of a follower whose account is gone
        Intent push = new Intent(host.current, host.current.getClass());
        // The extras mimic a follower push that names a username the backend has no account for.
        // The app is expected to show the not-found screen instead of a profile.
        push.putExtra("type", "1");
        push.putExtra("follower", "nobody");
        host.deliver(push);

        host.waitFor("not found", () -> host.shows(FragmentNotFound.class));
    }

    @Test
    public void theMoreSheetUnfollowsAndReportsTheUser() {
        host.signInAndSkip("code-anna", "anna-pass-1");
        openProfileFromSearch("ben");
        // Waiting for the count of 3 ensures the profile has loaded; after the unfollow below, the
        // count must drop to 2.
        host.waitFor("ben's counts", () -> "3".equals(host.shown(R.id.number_followers)));

        host.clickId(R.id.more);
        assertTrue(host.visibleTexts().contains(text(R.string.lyt_share_profile)));
        // The menu label is the unfollow string formatted with the username.
        host.click(String.format(text(R.string.unfollow_x), "ben"));

        // The backend's follow record is checked before the screen. Then the count falls from 3 to
        // 2, and the button offers following again.
        host.waitFor("unfollowed", () -> !BackendServer.follows("anna", "ben"));
        host.waitFor("count of ben's followers", () -> "2".equals(host.shown(R.id.number_followers)));
        assertTrue(host.visibleTexts().contains(text(R.string.subscribe)));

        host.clickId(R.id.more);
        host.click(text(R.string.lyt_report_user));
        host.click(text(R.string.lyt_spam));
        host.click(text(R.string.lyt_report));
        // The report confirmation is read right after the last tap, with no wait.
        assertEquals(text(R.string.reportUser_feedback), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingAProfileOffersItsShortLinkFirstToCopy() {
        host.signInAndSkip("code-anna", "anna-pass-1");
        openProfileFromSearch("ben");

        host.clickId(R.id.more);
        host.click(text(R.string.lyt_share_profile));

        // startedElsewhere yields the chooser started outside the app. Its wrapped intent targets
        // the copy-to-clipboard activity and carries the short link as text.
        Intent copy = host.startedElsewhere(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ActivityCopyToClipboard.class.getName(), copy.getComponent().getClassName());
        // BackendServer.deepLink turns the short link back into its path. That path is expected to
        // be the deep-link prefix, then the user subject's path, then "/" and the username.
        assertEquals(text(R.string.deeplink_syntax_path) + Deeplink.Subject.USER.getSyntaxPath() + "/ben",
                BackendServer.deepLink(copy.getStringExtra(Intent.EXTRA_TEXT)));
    }

    // =====================================================================================
    // follow and unfollow

    @Test
    public void followFromTheProfile() {
        host.signInAndSkip("code-anna", "anna-pass-1");
        openProfileFromSearch("david");
        // Waiting for 0 first makes the later 1 prove that the follow reached the counter.
        host.waitFor("david's counts", () -> "0".equals(host.shown(R.id.number_followers)));

        host.click(text(R.string.subscribe));

        host.waitFor("followed", () -> BackendServer.follows("anna", "david"));
        host.waitFor("count of david's followers", () -> "1".equals(host.shown(R.id.number_followers)));
        assertTrue(host.visibleTexts().contains(text(R.string.subscribed)));
        host.click(text(R.string.activityMain_tabProfile));
        // The own profile's count of followed users rises from 2 to 3 with the new follow.
        host.waitFor("anna's count of followed users", () -> "3".equals(host.shown(R.id.number_followed)));
    }

    @Test
    public void followFromTheFollowersList() {
        host.signInAndSkip("code-anna", "anna-pass-1");
        openProfileFromSearch("ben");
        host.waitFor("ben's counts", () -> "3".equals(host.shown(R.id.number_followers)));

        host.clickId(R.id.clickView_followers);
        host.waitFor("ben's followers", () -> host.shows(FragmentSubscriptions.class) && host.listShows("david"));
        // The follow button is tapped inside that user's row of the followers list, not on a
        // profile.
        host.clickInRow("david", text(R.string.subscribe));

        host.waitFor("followed", () -> BackendServer.follows("anna", "david"));
        // The row's own action button switches to the followed label once the backend holds the
        // follow.
        host.waitFor("button of the row", () -> text(R.string.subscribed).equals(host.textInRow("david", R.id.textViewButton_action)));
    }

    // =====================================================================================
    // followed and followers lists, paged

    @Test
    public void theFollowersListLoadsTheNextPageAtItsEnd() {
        // Twenty extra accounts follow the signed-in user, who already has one follower, making
        // 21.
        for (int i = 1; i <= 20; i++) {
            BackendServer.register("fan" + i, "fan-pass-" + i);
            BackendServer.follow("fan" + i, "anna");
        }
        host.signInAndSkip("code-anna", "anna-pass-1");
        host.click(text(R.string.activityMain_tabProfile));
        host.waitFor("anna's counts", () -> "21".equals(host.shown(R.id.number_followers)));

        host.clickId(R.id.clickView_followers);
        // The first page holds 15 user rows, since rows() leaves out the closing spacer.
        host.waitFor("first page", () -> host.shows(FragmentSubscriptions.class) && rows() == 15);

        // Reaching the end loads the rest, so the list grows by 6 rows to 21.
        host.scrollToEnd(R.id.epoxyList);

        host.waitFor("second page", () -> rows() == 21);
    }

    // =====================================================================================
    // edit profile

    @Test
    public void editNameCategoryAndBio() {
        host.signInAndSkip("code-anna", "anna-pass-1");
        openEditProfile();

        host.field(R.id.editText_name).setText("Anna K.");
        host.field(R.id.editText_bio).setText("Evening mixes now.");
        host.clickId(R.id.account_category);
        host.click(text(R.string.category_artist));
        // The picked category shows in the field before saving.
        assertEquals(text(R.string.category_artist), host.shown(R.id.account_category));
        host.clickId(R.id.done);

        // The display name is polled as proof that the save arrived; the bio and category are then
        // read without waiting.
        host.waitFor("saved", () -> "Anna K.".equals(BackendServer.profile("anna").get("displayName")));
        assertEquals("Evening mixes now.", BackendServer.profile("anna").get("biography"));
        // The artist category is stored as the code "ARTIST", while the screen shows its label.
        assertEquals("ARTIST", BackendServer.profile("anna").get("userSubtext"));
        host.waitFor("own profile again", () -> host.shows(FragmentMyProfile.class)
                && host.visibleTexts().contains("Anna K.") && host.visibleTexts().contains("Evening mixes now."));
        assertTrue(host.visibleTexts().contains(text(R.string.category_artist)));
    }

    @Test
    public void anEmailInTheBioOpensAsMail() {
        host.signInAndSkip("code-anna", "anna-pass-1");
        openEditProfile();

        host.field(R.id.editText_bio).setText("Bookings: anna@example.org");
        host.clickId(R.id.done);

        host.waitFor("own profile again", () -> host.shows(FragmentMyProfile.class)
                && host.visibleTexts().contains("Bookings: anna@example.org"));
        // The address in the bio is shown as a link. Tapping it starts a view intent outside the
        // app with a mailto: URI.
        host.clickLink("anna@example.org");
        assertEquals("mailto:anna@example.org", host.startedElsewhere(Intent.ACTION_VIEW).getDataString());
    }

    // =====================================================================================
    // connect PayPal

    @Test
    public void connectPayPal() {
        host.signInAndSkip("code-anna", "anna-pass-1");
        openEditProfile();

        host.clickId(R.id.connectWithPayPalButton);
        // The code in the redirect decides which PayPal account, if any, the backend links.
        payPalRedirects("pp-code-anna");

        host.waitFor("linked account", () -> "anna.payouts@example.org".equals(host.shown(R.id.loggedInAsPayPalEmail)));
        assertEquals("anna.payouts@example.org", BackendServer.profile("anna").get("paypalEmail"));
    }

    @Test
    public void aPayPalCodeOfNoAccountLinksNothing() {
        host.signInAndSkip("code-anna", "anna-pass-1");
        openEditProfile();

        host.clickId(R.id.connectWithPayPalButton);
        payPalRedirects("pp-code-unknown");

        // A code the backend cannot match leaves the label at its not-connected text and stores no
        // PayPal email.
        assertEquals(text(R.string.notConnectedYet), host.shown(R.id.loggedInAsPayPalEmail));
        assertNull(BackendServer.profile("anna").get("paypalEmail"));
    }

    // =====================================================================================
    // profile images

    @Test
    public void addAProfileImageThroughTheCropScreenMakeItPrincipalAndDeleteIt() throws Exception {
        host.signInAndSkip("code-anna", "anna-pass-1");
        openEditProfile();
        host.clickId(R.id.editProfileImages);
        host.waitFor("edit images", () -> host.shows(FragmentEditProfileImages.class));
        // The seeded principal image is noted now, because it must be gone after the delete at the
        // end.
        String seeded = (String) BackendServer.profile("anna").get("principalImage");

        // add: the storage permission, then the gallery picks an image that is cropped
        clickGalleryTile(false, 0);
        // The add tile opens a dialog first. Confirming it and granting storage permission leads
        // to the crop screen.
        host.click(text(R.string.okGotIt));
        host.allowPermissions();
        host.waitFor("crop screen", () -> host.shows(FragmentCropImage.class));
        // The picked image is a 600 by 800 PNG, returned to the gallery request that the crop
        // screen opened.
        galleryPicks(image(600, 800));
        host.clickId(R.id.done);
        // The profile starts with one image, so a size of 2 means the upload landed; it is
        // appended at index 1.
        host.waitFor("uploaded", () -> images().size() == 2);
        host.waitFor("edit images again", () -> host.shows(FragmentEditProfileImages.class));
        String uploaded = images().get(1);
        assertTrue(BackendServer.pictureBytes(uploaded).length > 0);

        // the upload is selected: make it the principal image
        host.clickId(R.id.principalSetter);
        // The upload stays selected after the crop screen closes, so the principal button applies
        // to it.
        host.waitFor("principal", () -> uploaded.equals(BackendServer.profile("anna").get("principalImage")));

        // delete the seeded image, now after the principal one
        clickGalleryTile(true, 1);
        host.clickId(R.id.deleteSelectedImage);
        // Deleting leaves one image, and the next check confirms that the seeded one is the image
        // that went.
        host.waitFor("deleted", () -> images().size() == 1);
        assertFalse(images().contains(seeded));
    }

    // =====================================================================================
    // download my data

    @Test
    public void downloadMyDataWritesTheUserOfTheBackend() throws Exception {
        host.signInAndSkip("code-anna", "anna-pass-1");
        host.click(text(R.string.activityMain_tabProfile));
        host.waitFor("own profile", () -> host.shows(FragmentMyProfile.class) && host.visibleTexts().contains("Anna"));
        host.clickId(R.id.more);
        host.waitFor("settings", () -> host.shows(FragmentSettings.class));

        host.click(text(R.string.lyt_download_your_data));
        host.click(text(R.string.okGotIt));
        host.allowPermissions();

        // The file is expected under external storage at this fixed relative path.
        File data = new File(Environment.getExternalStorageDirectory(), "playd/myUserData/playd_mydata.txt");
        host.waitFor("data file", data::exists);
        String written = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        // The file's text is the failure message, so a mismatch shows what was written.
        assertTrue(written, written.contains("username=anna") && written.contains("Morning mixes and coffee."));
        assertEquals(text(R.string.yourDataHasBeenDownloaded), ShadowToast.getTextOfLatestToast());
    }

    // =====================================================================================
    /** The search tab finds the user by name; the result opens the profile. */
    private void openProfileFromSearch(String username) {
        host.click(text(R.string.activityMain_tabSearch));
        host.type(text(R.string.lyt_search), username);
        host.waitFor("search result", () -> host.listShows(username));
        host.clickRow(username);
        // The profile counts as open once the foreign-profile fragment shows its message button.
        host.waitFor(username + "'s profile", () -> host.shows(FragmentForeignProfile.class) && host.showsId(R.id.messageButtonForeign));
    }

    private void openEditProfile() {
        host.click(text(R.string.activityMain_tabProfile));
        host.waitFor("own profile", () -> host.visibleTexts().contains(text(R.string.editProfile)));
        host.click(text(R.string.editProfile));
        host.waitFor("edit profile", () -> host.shows(FragmentEditProfile.class) && host.visibleTexts().contains("Anna"));
    }

    /** PayPal's login in the web view ends with its redirect, which carries the authorization code. */
    private void payPalRedirects(String code) {
        host.waitFor("PayPal login", () -> host.current instanceof ActivityWebViewLoginToPayPal);
        // The web view is taken as the first child of the activity's content view.
        WebView webView = (WebView) ((ViewGroup) host.current.findViewById(android.R.id.content)).getChildAt(0);
        // Calling the web view client's URL hook directly plays PayPal's final redirect without
        // loading any page.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://api.company.example/subscriptions/paypal/return?code=" + code);
        host.waitFor("edit profile again", () -> host.shows(FragmentEditProfile.class));
    }

    /** The gallery the crop screen opened returns this picture. */
    private void galleryPicks(File picture) {
        ShadowActivity.IntentForResult request = null;
        ShadowActivity.IntentForResult started;
        // Every intent started for a result is drained, and the last chooser among them is kept as
        // the gallery request.
        while ((started = shadowOf(host.current).getNextStartedActivityForResult()) != null) {
            if (Intent.ACTION_CHOOSER.equals(started.intent.getAction())) request = started;
        }
        assertNotNull("the gallery was not opened", request);
        // The result carries a file URI to the picture, as a gallery pick would.
        shadowOf(host.current).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        host.follow();
    }

    private static File image(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        // Each call writes to the same cache file, replacing any earlier picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @SuppressWarnings("unchecked")
    private static List<String> images() {
        // The unchecked cast assumes that the server profile keeps its images under "images" as a
        // list of strings.
        return (List<String>) BackendServer.profile("anna").get("images");
    }

    /** The user rows of the list on screen (every row but the closing spacer). */
    private int rows() {
        RecyclerView list = (RecyclerView) host.view(R.id.epoxyList);
        // Returns -1 while the list or its adapter is missing, so waits keep polling; an adapter
        // with 16 items gives 15 rows.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount() - 1;
    }

    /** Taps the index-th picture of the gallery (principal first), or the tile that adds one. */
    private void clickGalleryTile(boolean picture, int index) {
        RecyclerView gallery = (RecyclerView) host.view(R.id.imageGallery);
        for (int i = 0; i < gallery.getChildCount(); i++) {
            View tile = gallery.getChildAt(i);
            View image = tile.findViewById(R.id.profileImage);
            // index counts down only on picture tiles. For index 1, the first picture sees 1, not
            // 0, and leaves 0, so the second picture is tapped.
            if (picture && image != null && index-- == 0) {
                host.tap(image);
                return;
            }
            // The add tile is the clickable tile that has no profile image.
            if (!picture && image == null && tile.isClickable()) {
                host.tap(tile);
                return;
            }
        }
        // Only the tiles currently laid out as children of the gallery are searched.
        throw new AssertionError("no such tile in the gallery");
    }
}
