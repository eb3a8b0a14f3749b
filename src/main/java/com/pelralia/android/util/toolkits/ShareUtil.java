/*
 * Builds intents that share a link or a generated story video. A link goes either straight to one
 * package or into a system chooser, which lists messaging and mail apps and an in-app copy-link
 * entry ahead of other text targets. The story path fetches a cover and a preview audio URL
 * through the repository and draws a darkened 1080x1920 frame with the logo and an @name tag. It
 * encodes that frame to a temp MP4 and lets MuxingHelper make the final video, which it wraps in
 * an ADD_TO_STORY intent; on failure it deletes the temp files and returns null. This path does
 * network and file work synchronously, so it must run off the main thread, where HttpURLConnection
 * would throw.
 */
package com.pelralia.android.util.toolkits;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.pelralia.android.Globals;
import com.pelralia.android.R;
import com.pelralia.android.activities.util.ActivityCopyToClipboard;
import com.pelralia.android.application.Playd;
import com.pelralia.android.spotify.model.PlaylistTrack;
import com.pelralia.android.spotify.model.TrackPreview;
import com.pelralia.android.spotify.repositories.SpotifyAnonymusWebApiRepository;
import com.pelralia.android.spotify.util.SpotifyHelper;
import com.pelralia.android.util.Tuple;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.muxing.ImagesToVideoHelper;
import com.pelralia.android.util.muxing.MuxingHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil {

    /**
     * Starting this intent throws ActivityNotFoundException when that package is not installed, so
     * callers need to check or catch.
     */
    public static Intent shareWithWhatsapp(String link) {
        Intent waIntent = new Intent();
        waIntent.setAction(Intent.ACTION_SEND);
        waIntent.putExtra(Intent.EXTRA_TEXT, link);
        waIntent.setType("text/plain");
        waIntent.setPackage("com.whatsapp");

        return waIntent;
    }

    /**
     * No action, type or component is set; the intent only carries the link as plain-text ClipData
     * labelled with the app name.
     */
    public static Intent shareWithPlayd(String link) {
        Intent clipboardIntent = new Intent();

        ClipData clip = ClipData.newPlainText(BasicToolkit.getString(R.string.app_name), link);
        clipboardIntent.setClipData(clip);
        return clipboardIntent;
    }

    public static void shareWithThirdPartyApps(Activity activity, String link) {
        shareWithThirdPartyApps(activity, link, link);
    }

    public static void shareWithThirdPartyApps(Activity activity, String link, String linkToCopyToClipboard) {

        List<Intent> targetedShareIntents = new ArrayList<>();
        List<Intent> instantMessages = new ArrayList<>();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Uses the application context from Playd. With flags 0, every matching activity is
        // returned, so an app with two share activities yields two intents for one package.
        List<ResolveInfo> resInfos = Playd.context().getPackageManager().queryIntentActivities(shareIntent, 0);

        for (ResolveInfo resInfo : resInfos) {
            String packageName = resInfo.activityInfo.packageName;

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, link);
            intent.setPackage(packageName);

            // These are plain substring tests, so any package whose name merely contains a
            // fragment such as "mail" or "chat" counts as messaging.
            if (packageName.contains("instagram") ||
                    packageName.contains("whatsapp") ||
                    packageName.contains("facebook") ||
                    packageName.contains("snap") ||
                    packageName.contains("telegram") ||
                    packageName.contains("tencent") || // WeChat
                    packageName.contains("tiktok") ||
                    packageName.contains("signal") ||
                    packageName.contains("chat") ||
                    packageName.contains("mail")) {
                instantMessages.add(intent);
            } else {
                targetedShareIntents.add(intent);
            }
        }

        Intent copyIntent = new Intent(activity, ActivityCopyToClipboard.class);
        copyIntent.putExtra(Intent.EXTRA_TEXT, linkToCopyToClipboard);
        // Adds an entry that opens ActivityCopyToClipboard inside this app with
        // linkToCopyToClipboard, labelled with the copyLink string and icon resource 0.
        LabeledIntent labeledIntent = new LabeledIntent(copyIntent,
                activity.getPackageName(), BasicToolkit.getString(R.string.copyLink), 0);

        // When BatteryOptimizationToolkit's device check is true, the order is other apps,
        // messaging apps, copy entry; otherwise it is copy entry, messaging apps, other apps. With
        // others [A] and messaging [M], that gives [A, M, copy] versus [copy, M, A].
        if(BatteryOptimizationToolkit.isHuawei()) {
            targetedShareIntents.addAll(instantMessages);
            targetedShareIntents.add(labeledIntent);
        } else {
            targetedShareIntents.addAll(0, instantMessages);
            targetedShareIntents.add(0, labeledIntent);
        }

        // user chooses app to share with
        Intent launchChooserIntent = Intent.createChooser(targetedShareIntents.remove(0), BasicToolkit.getString(R.string.share));
        launchChooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));

        // Any failure to start the chooser is dropped without feedback.
        try {
            activity.startActivity(launchChooserIntent);
        } catch (Exception ignored) {
        }
    }


    /**
     * The tuple's value is the cover URL and its key is the track whose preview URL becomes the
     * audio. Returns null when the background video can't be built.
     */
    public static Intent shareLoopWithInstagramStory(SpotifyAnonymusWebApiRepository mSpotifyAnonymusWebApiRepository, String playlistId, long hashtagId, String promotedByName, SimpleCallback<String> progressCallback) {
        Tuple<PlaylistTrack, String> result = mSpotifyAnonymusWebApiRepository.getPlaylistPreviewSync(playlistId, hashtagId);

        Tuple<File, Bitmap> video = ShareUtil.createBasicShareVideo(result.getValue(), promotedByName);
        if (video == null) return null;

        String trackPreview = result.getKey().getPreviewUrl();
        return createInstagramStoryVideo(video, trackPreview, progressCallback);
    }

    public static Intent shareLiveWithInstagramStory(SpotifyAnonymusWebApiRepository mSpotifyAnonymusWebApiRepository, String trackId, String coverImageUrl, String promotedByName, SimpleCallback<String> progressCallback) {
        TrackPreview trackPreview = null;
        if (trackId != null)
            trackPreview = mSpotifyAnonymusWebApiRepository.getSingleTrackSync(SpotifyHelper.trimTrackId(trackId));

        // A null or malformed http coverImageUrl makes the URL constructor throw, and a cover the
        // content resolver cannot open throws too, so this returns null.
        Tuple<File, Bitmap> video = ShareUtil.createBasicShareVideo(coverImageUrl, promotedByName);
        if (video == null) return null;

        // With no trackId, or with a null lookup result, MuxingHelper receives a null preview URL.
        String trackPreviewUrl = (trackPreview != null) ? trackPreview.getPreview_url() : null;
        return createInstagramStoryVideo(video, trackPreviewUrl, progressCallback);
    }

    /**
     * Joins the background video with the preview audio, then exposes the result MP4 and the
     * unprocessed cover through this app's FileProvider, under the authority package name plus
     * ".provider".
     */
    private static Intent createInstagramStoryVideo(Tuple<File, Bitmap> video, String trackPreviewUrl, SimpleCallback<String> progressCallback) {
        File resultVideo = MuxingHelper.createShareVideo(trackPreviewUrl, video.getKey(), progressCallback);

        if (resultVideo == null) {
            /* NULL -> there was something wrong, therefore we delete the CUT video */
            BasicToolkit.deleteFileFromInternalStorageByFile(new File(Environment.getExternalStorageDirectory(), Globals.SHARE_INSTAGRAM_FILEPATH_TEMPCOVER));
            BasicToolkit.deleteFileFromInternalStorageByFile(new File(Environment.getExternalStorageDirectory(), Globals.SHARE_INSTAGRAM_FILEPATH_VIDEORESULT));
            return null;
        }

        // Saves the undarkened original cover as a PNG. getUriForFile throws
        // IllegalArgumentException if the provider's configured paths don't include that file.
        Uri backgroundShareTempFile =
                FileProvider.getUriForFile(Playd.context(),
                        Playd.context().getPackageName() + ".provider",
                        DisplayToolkit.saveBitmapToStorage(video.getValue(), Globals.INTERNAL_STORAGE_PATH + "playd_instagram_share_tempcover.png"));

        Uri stickerAsset =
                FileProvider.getUriForFile(Playd.context(),
                        Playd.context().getPackageName() + ".provider",
                        resultVideo);

        Intent storiesIntent = new Intent("com.instagram.share.ADD_TO_STORY");
        storiesIntent.setDataAndType(stickerAsset, "video/mp4");
        storiesIntent.putExtra("interactive_asset_uri", backgroundShareTempFile);
        // setFlags replaces all flags. The read grant covers the data URI only, not URIs in
        // extras, which is why the cover URI gets an explicit grant to the receiving package
        // below.
        storiesIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Playd.context().grantUriPermission("com.instagram.android", backgroundShareTempFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // resolveActivity returns null when no installed app handles ADD_TO_STORY; the temp files
        // are then removed and null returned, just as after a mux failure.
        if (Playd.context().getPackageManager().resolveActivity(storiesIntent, 0) != null) {
            return storiesIntent;
        }

        /* NULL -> there was something wrong, therefore we delete the CUT video */
        BasicToolkit.deleteFileFromInternalStorageByFile(new File(Environment.getExternalStorageDirectory(), Globals.SHARE_INSTAGRAM_FILEPATH_TEMPCOVER));
        BasicToolkit.deleteFileFromInternalStorageByFile(new File(Environment.getExternalStorageDirectory(), Globals.SHARE_INSTAGRAM_FILEPATH_VIDEORESULT));

        return null;
    }

    /**
     * Returns the temp video file paired with the decoded cover, or null if loading, decoding or
     * creating the playd directory fails.
     */
    private static Tuple<File, Bitmap> createBasicShareVideo(String urlBackground, String promotedByName) {

        URL url;
        HttpURLConnection connection = null;
        Bitmap originalBitmap = null;
        InputStream input = null;
        try {
            // The default covers are android.resource:// uris, which the content resolver reads.
            if (urlBackground != null && !urlBackground.startsWith("http")) {
                input = Playd.context().getContentResolver().openInputStream(Uri.parse(urlBackground));
            } else {
                url = new URL(urlBackground);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                input = connection.getInputStream();
            }
            // decodeStream returns null for data it cannot decode; that case is checked after the
            // stream is closed.
            originalBitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) connection.disconnect();
        }
        if (originalBitmap == null) return null;

        // Makes a mutable copy, because a Canvas can draw only into a mutable bitmap; this copy is
        // darkened while originalBitmap stays as decoded.
        Bitmap centerledSquareBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
        Canvas canvas = new Canvas(centerledSquareBitmap);
        Paint paint = new Paint(Color.RED);
        // Multiplies each colour channel by 0x7F/0xFF, about one half, and adds nothing, so
        // drawing the copy over itself darkens it: a channel of 200 becomes about 100.
        ColorFilter filter = new LightingColorFilter(0xFF7F7F7F, 0x00000000);
        paint.setColorFilter(filter);
        canvas.drawBitmap(centerledSquareBitmap, new Matrix(), paint);

        Bitmap bitmapLogo = BitmapFactory.decodeResource(Playd.context().getResources(), R.drawable.img_playd_white_logo);
        // The logo is scaled to 216 by 70 pixels, since the cast truncates 70.2 to 70.
        bitmapLogo = Bitmap.createScaledBitmap(bitmapLogo, 216, (int) 70.2f, false);

        Bitmap bitmap = DisplayToolkit.blur(centerledSquareBitmap, 25.0f);

        // Scales and centre-crops to exactly 1080x1920, whatever the cover's shape: a 640x640
        // cover is scaled by 3 to 1920x1920, then its middle 1080 columns are kept.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 1080, 1920);

        String promotedText = "@" + promotedByName;

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        int textSize1 = 13;
        float scale = Playd.context().getResources().getDisplayMetrics().density;
        // Text size follows screen density while the frame stays 1080 wide, so the tag's size in
        // the video differs by device: density 3.0 gives 39 px.
        textSize1 = (int) (textSize1 * scale);
        textPaint.setTextSize(textSize1);
        textPaint.setTypeface(ResourcesCompat.getFont(Playd.context(), R.font.nunito_regular));
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(1, 0, 1, Color.BLACK);

        // The layout width is 1080, the frame width. ALIGN_OPPOSITE right-aligns left-to-right
        // text, and the 0.8 spacing multiplier tightens wrapped lines.
        StaticLayout textLayoutPromotedBy = new StaticLayout(promotedText, textPaint, 1080, Layout.Alignment.ALIGN_OPPOSITE, 0.8f, 0f, false);

        // Only this bitmap's width and height are read, to place the logo and the text.
        Bitmap textLayoutPromotedByBitmap = Bitmap.createBitmap(textLayoutPromotedBy.getWidth(), textLayoutPromotedBy.getHeight(), Bitmap.Config.ARGB_8888);


        Canvas canvas1 = new Canvas(bitmap);
        canvas1.save();
        // The logo sits 50 px from the right edge with its bottom 10 px above the text block: for
        // text height h, its top is at 1920 − (50 + 70 + 10 + h).
        canvas1.drawBitmap(bitmapLogo, (bitmap.getWidth() - (bitmapLogo.getWidth() + 50)), bitmap.getHeight() - (50 + bitmapLogo.getHeight() + 10 + textLayoutPromotedByBitmap.getHeight()), null);
        canvas1.restore();

        Canvas canvas2 = new Canvas(bitmap);
        canvas2.save();
        // The layout width is 1080, so x = 1080 − (50 + 1080) = −50. With right-aligned lines, the
        // text ends 50 px inside the right edge, lined up with the logo, and its bottom sits 50 px
        // above the frame bottom.
        canvas2.translate(bitmap.getWidth() - (50 + textLayoutPromotedByBitmap.getWidth()), bitmap.getHeight() - (50 + textLayoutPromotedByBitmap.getHeight()));
        textLayoutPromotedBy.draw(canvas2);
        canvas2.restore();


        // Find the SD Card path
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard, "playd");
        // Returns null if the directory is missing and cannot be created, before any encoding.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }

        File rawPath = new File(Environment.getExternalStorageDirectory(), Globals.INTERNAL_STORAGE_PATH + "playd_instagram_share_tempvideo.mp4");

        // The file name is fixed, so each share writes to the same temp path.
        new ImagesToVideoHelper().encode(rawPath.getPath(), bitmap);

        // Pairs the video with originalBitmap, the decoded cover before darkening, which
        // createInstagramStoryVideo saves as the cover PNG.
        return new Tuple<>(rawPath, originalBitmap);
    }

}
