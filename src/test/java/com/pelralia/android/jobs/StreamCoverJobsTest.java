package com.pelralia.android.jobs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelralia.android.AppHost;
import com.pelralia.android.R;
import com.pelralia.android.ShadowMediaStoreImages;
import com.pelralia.android.activities.ActivityImageEditTool;
import com.pelralia.android.fragments.FragmentGoLive;
import com.pelralia.android.fragments.imageedittool.FragmentCustomizeStreamCover;
import com.pelralia.android.fragments.imageedittool.FragmentSelectUnsplashImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The stream cover editor, run from the go-live screen of the signed-in app against the
 * backend replacement (its Unsplash library and picture upload).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaStoreImages.class)
public class StreamCoverJobsTest {

    private AppHost host;

    @Before
    public void setUp() {
        BackendServer.start();
        host = new AppHost();
        host.useJavaImageMemory();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Signs anna in, goes to the go-live screen and opens the cover editor, allowing the storage it needs. */
    private void openCoverEditor() {
        host.signIn("code-anna", "anna-pass-1");
        host.click(string(R.string.lyt_skip));
        host.click(string(R.string.lyt_go_live));
        host.touch(R.id.editStreamCover);
        host.click(string(R.string.okGotIt));
        host.allowPermissions();
        assertTrue(host.current instanceof ActivityImageEditTool);
    }

    private static String coverOf(String username) {
        return BackendServer.streamCover(username);
    }

    private static Bitmap download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Whether a pixel in these rows is near this colour. */
    private static boolean hasColourInRows(Bitmap bitmap, int colour, int fromRow, int toRow) {
        for (int y = fromRow; y < toRow; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(pixel) - Color.red(colour)) < 40 && Math.abs(Color.green(pixel) - Color.green(colour)) < 40
                        && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 40) return true;
            }
        }
        return false;
    }

    // =====================================================================================
    // create a stream cover

    /** Opens the image library and waits for its photos, which then are the topmost list. */
    private void openImageLibrary() {
        host.click(string(R.string.lyt_from_the_image_library));
        host.waitFor("the image library's photos", () -> host.visibleFragments().stream().anyMatch(fragment -> {
            RecyclerView photos = fragment instanceof FragmentSelectUnsplashImage ? AppHost.topmostList(fragment.getView()) : null;
            return photos != null && photos.getAdapter() != null && photos.getAdapter().getItemCount() > 0;
        }));
    }

    @Test
    public void anUnsplashPictureWithTheUsersTextBecomesTheUploadedCover() throws Exception {
        String before = coverOf("anna");
        openCoverEditor();

        openImageLibrary();
        host.touchItem(0);
        host.waitFor("photo credit", () -> host.visibleTexts().contains("Photo by Tom Berg on Unsplash"));
        // the credit links to the photographer on Unsplash
        host.clickLink("Tom Berg");
        Intent opened = host.startedElsewhere.get(host.startedElsewhere.size() - 1);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://unsplash.com/@tberg", opened.getDataString());

        host.type(string(R.string.lyt_text_on_your_cover), "Morning show");
        host.selectShown("Lobster");
        host.touch(R.id.largeFont);
        host.touch(R.id.colorRed);
        host.click(string(R.string.lyt_bottom));
        host.touch(R.id.done);

        host.waitFor("go-live screen", () -> host.shows(FragmentGoLive.class));
        host.waitFor("uploaded cover", () -> !coverOf("anna").equals(before));
        Bitmap cover = download(coverOf("anna"));
        assertEquals(1080, cover.getWidth());
        int red = RuntimeEnvironment.getApplication().getColor(R.color.colorPerfectRed);
        // the red text sits at the bottom of the picture
        assertTrue(hasColourInRows(cover, red, 540, 1080));
        assertFalse(hasColourInRows(cover, red, 0, 540));
    }

    @Test
    public void aGalleryPictureIsCroppedSquareBeforeItBecomesTheCover() throws Exception {
        String before = coverOf("anna");
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "beach.png");
        Bitmap landscape = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        landscape.eraseColor(Color.rgb(33, 150, 243));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            landscape.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        openCoverEditor();

        host.click(string(R.string.lyt_from_your_gallery));
        host.pickPicture(picture);
        host.touch(R.id.done);
        host.waitFor("cover customizing", () -> host.shows(FragmentCustomizeStreamCover.class));
        host.touch(R.id.done);

        host.waitFor("go-live screen", () -> host.shows(FragmentGoLive.class));
        host.waitFor("uploaded cover", () -> !coverOf("anna").equals(before));
        Bitmap cover = download(coverOf("anna"));
        assertEquals(300, cover.getWidth());
        assertEquals(300, cover.getHeight());
    }

    @Test
    public void anEmptyLibraryShowsNoPictureAndNoLoadingScreen() {
        BackendServer.clearUnsplashLibrary();
        openCoverEditor();

        host.click(string(R.string.lyt_from_the_image_library));

        assertNull(host.current.findViewById(R.id.image));
        // only the screens remain: the loading screen over them is gone
        assertEquals(1, ((ViewGroup) host.current.findViewById(android.R.id.content)).getChildCount());
    }
}
