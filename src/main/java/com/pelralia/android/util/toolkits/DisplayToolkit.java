/*
 * Static helpers for the UI layer. They cover system bar flags, screen and status bar sizes,
 * resource URIs with placeholder fallbacks, and Fresco image loading into drawee views. They also
 * cover bitmap fetching with optional 80x80 circular thumbnails, bitmap saving, rounding and
 * blurring, compact number labels, keyboard control, dp/px conversion and snackbar styling. No
 * state is kept between calls, and several methods read resources through Playd.context(). Missing
 * image URLs are replaced by an android.resource URI built by getInternalImagePathAsUri. The two
 * bitmap fetchers share one path: a blocking cache lookup, then a Fresco pipeline fetch once the
 * network observable first emits, then a copy and optional circular crop on the given executor.
 */
package com.pelralia.android.util.toolkits;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.managers.base.IBitmapCacheManager;
import com.pelralia.android.model.ProfilePicture;
import com.pelralia.android.util.callbacks.ResultCallback;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.thekhaeng.pushdownanim.PushDownAnim;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadLocalRandom;

public class DisplayToolkit {

    /**
     * Replaces the decor view's whole system UI flag set on each call, so flags set elsewhere are
     * cleared. Every branch keeps LAYOUT_STABLE with LAYOUT_FULLSCREEN, so content lays out behind
     * the status bar.
     */
    public static void setTheme(Activity screen, int theme) {

        // theme 1 keeps the status bar icons light; other themes request dark status bar icons where supported
        if (theme == 1) {
            // The light navigation bar flag exists only from API 26, so older devices get just the
            // layout flags here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                screen.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                screen.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                screen.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                screen.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                screen.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    /**
     * Registers the click listener through PushDownAnim rather than directly on the view, so
     * presses scale the view to 90%.
     */
    public static void setPushClickListener(View view, View.OnClickListener onClickListener) {
        PushDownAnim.setPushDownAnimTo(view)
                .setScale(PushDownAnim.MODE_SCALE, 0.9f)
                .setOnClickListener(onClickListener);
    }

    public static int getStatusBarHeight(Resources resources) {
        int result = 0;
        // Looks up the platform's own status_bar_height dimension by name; getIdentifier returns 0
        // when no such resource exists, which selects the fallback.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        } else {
            result = 50; // fallback when the system dimension is not available
        }
        return result;
    }

    public static int getDisplayHeight(WindowManager manager) {
        // A null manager yields a fixed fallback height instead of throwing; getDisplayWidth
        // mirrors this with its own fallback.
        if (manager == null) {
            return 1280;
        }
        Display display = manager.getDefaultDisplay();
        Point size = new Point();
        // getSize fills the point with the display's width in x and height in y, in pixels.
        display.getSize(size);
        return size.y;
    }

    public static int getDisplayWidth(WindowManager manager) {
        if (manager == null) {
            return 720;
        }
        Display display = manager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static Uri getInternalImagePathAsUri(int resource) {

        Resources resources = Playd.context().getResources();

        Uri path = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(resources.getResourcePackageName(resource))
                .appendPath(resources.getResourceTypeName(resource))
                .appendPath(resources.getResourceEntryName(resource))
                .build();

        return path;
    }

    public static String getRandomStreamCoverUrl() {

        // The upper bound is exclusive, so index runs 0 to 7 and matches the eight covers below;
        // adding a cover means raising this bound too.
        int index = ThreadLocalRandom.current().nextInt(0, 8);

        int[] resourceList = {
                R.drawable.default_streamcover_1,
                R.drawable.default_streamcover_2,
                R.drawable.default_streamcover_3,
                R.drawable.default_streamcover_4,
                R.drawable.default_streamcover_5,
                R.drawable.default_streamcover_6,
                R.drawable.default_streamcover_7,
                R.drawable.default_streamcover_8
        };

        return getInternalImagePathAsUri(resourceList[index]).toString();
    }

    public static int getRandomLoopBackgroundColor(int alpha) {

        // The exclusive bound 13 matches the thirteen colors in the array, each picked with equal
        // chance.
        int index = ThreadLocalRandom.current().nextInt(0, 13);

        int[] colors = {
                Color.parseColor("#005B6E"),
                Color.parseColor("#04668C"),
                Color.parseColor("#3C6CA7"),
                Color.parseColor("#726EB7"),
                Color.parseColor("#A86BBA"),
                Color.parseColor("#DA66AC"),
                Color.parseColor("#FF6792"),
                Color.parseColor("#FFE1A0"),
                Color.parseColor("#FFBE91"),
                Color.parseColor("#FF999B"),
                Color.parseColor("#FF7AB8"),
                Color.parseColor("#DF6FDE"),
                Color.parseColor("#7B76FF")
        };

        return colors[index];
    }

    /**
     * Uses the placeholder URI when the picture, its URL or an empty URL is missing. Unlike the
     * String overload, a literal "null" text is returned unchanged.
     */
    public static String getProfilePicUrl(ProfilePicture profilePicture) {
        String url = null;
        if (profilePicture == null || profilePicture.getUrl() == null || profilePicture.getUrl().isEmpty()) {
            url = getInternalImagePathAsUri(R.drawable.placeholder_profileimage).toString();
        } else {
            url = profilePicture.getUrl();
        }
        return url;
    }

    public static String getProfilePicUrl(String url) {
        // The literal text "null" is treated like a missing URL.
        if (url == null || url.isEmpty() || url.equals("null")) {
            url = DisplayToolkit.getInternalImagePathAsUri(R.drawable.placeholder_profileimage).toString();
        }
        return url;
    }

    /**
     * Passes null when the picture or its URL is absent; loadImageUrl then swaps in the
     * placeholder.
     */
    public static void loadImage(ProfilePicture profilePicture, int sizeInPx, SimpleDraweeView view, ResultCallback<Void, Void> imageLoadingCallback) {
        String url = null;
        if (profilePicture != null && profilePicture.getUrl() != null) {
            url = profilePicture.getUrl();
        }
        loadImageUrl(url, sizeInPx, view, imageLoadingCallback);
    }

    public static void loadImageUrl(String url, int sizeInPx, SimpleDraweeView view, ResultCallback<Void, Void> imageLoadingCallback) {
        loadImageUrl(url, sizeInPx, view, false, imageLoadingCallback);
    }

    public static void loadImageUrl(String url, int sizeInPx, SimpleDraweeView view, boolean isBlurImage, ResultCallback<Void, Void> imageLoadingCallback) {
        try {
            // A missing URL loads the local placeholder, and -1 turns resizing off for it. Callers
            // may also pass -1 themselves to load at full size.
            if (url == null || url.isEmpty() || url.equals("null")) {
                url = DisplayToolkit.getInternalImagePathAsUri(R.drawable.placeholder_profileimage).toString();
                sizeInPx = -1;
            }

            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));

            if (sizeInPx != -1) {
                // Square resize options let Fresco decode at a reduced size, e.g. about 120 px per
                // side for sizeInPx 120, which cuts memory for large sources.
                builder.setResizeOptions(new ResizeOptions(sizeInPx, sizeInPx));
            }

            if (isBlurImage) {
                // The blur runs in Fresco's pipeline after decoding, with blur radius 7.
                builder.setPostprocessor(new IterativeBoxBlurPostProcessor(7));
            }

            GenericDraweeHierarchy hierarchy = view.getHierarchy();

            // Passing the old controller lets Fresco reuse it for this view instead of building a
            // new one.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(view.getController())
                    .setControllerListener((imageLoadingCallback == null) ? null : new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            super.onFinalImageSet(id, imageInfo, animatable);
                            imageLoadingCallback.onResult(null);
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            super.onFailure(id, throwable);
                            throwable.printStackTrace();
                            imageLoadingCallback.onError(null);
                        }
                    })
                    .setImageRequest(builder.build())
                    .build();

            // Attaches the view's current hierarchy to the new controller, so the view keeps its
            // configured placeholder and scaling.
            controller.setHierarchy(hierarchy);

            view.setController(controller);
        } catch (Exception e) {
            e.printStackTrace();
            view.setImageURI(DisplayToolkit.getInternalImagePathAsUri(R.drawable.placeholder_profileimage));
        }
    }

    /**
     * Delegates with a null name so that a timestamped default name is generated.
     */
    public static File saveBitmapToStorage(Bitmap bitmapImage) {
        return saveBitmapToStorage(bitmapImage, null);
    }

    public static File saveBitmapToStorage(Bitmap bitmapImage, String imageName) {

        if (imageName == null) {
            // The millisecond timestamp gives a new name for saves in different milliseconds; a
            // repeated name overwrites the existing file.
            imageName = "playd_image_" + System.currentTimeMillis() + ".png";
        }

        // Files go to the root of external storage, not an app folder.
        File directory = Environment.getExternalStorageDirectory();
        File file = new File(directory, imageName);
        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so compress ignores the quality value 100.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            // Returns the file only after compress, flush and close all finished; any exception
            // gives null instead.
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the stream when compress, flush or close threw before it was closed; closing
            // an already closed FileOutputStream has no effect.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static RoundedBitmapDrawable roundBitmap(Bitmap bitmap, boolean circular) {

        RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(Playd.context().getResources(), bitmap);

        if (circular) {
            // The radius comes from the longer side and is always more than half of either side;
            // e.g. a 200x160 bitmap gets 200 / 1.25 = 160.
            imageDrawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 1.25f);
        } else {
            // Non-circular drawables get a fixed corner radius from a dimension resource.
            imageDrawable.setCornerRadius(BasicToolkit.getDimen(R.dimen.roundedcornervalueAlbumArt));
        }

        imageDrawable.setAntiAlias(true);

        return imageDrawable;
    }

    /**
     * Overload without a cache, so every call goes to the image pipeline.
     */
    public static void getBitmapFromUrl(String url, boolean extractRoundThumbnail, ExecutorService executorService, SimpleCallback<Bitmap> callback) {
        getBitmapFromUrl(url, extractRoundThumbnail, executorService, null, callback);
    }

    /**
     * Tries the cache first and returns right after a successful lookup. A miss, or a lookup that
     * throws, falls through to a pipeline fetch.
     */
    public static void getBitmapFromUrl(String imageUrl, boolean extractRoundThumbnail, ExecutorService executorService, IBitmapCacheManager cacheManager, SimpleCallback<Bitmap> callback) {

        if (cacheManager != null) {
            try {
                // cacheManager.get returns a future whose get blocks the calling thread until the
                // lookup finishes. A hit calls back on this calling thread, before any network
                // wait.
                Bitmap bitmap = cacheManager.get(imageUrl).get();
                if (bitmap != null) {
                    callback.onResult(bitmap);
                    return;
                }
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The fetch starts only after the network observable emits its first value, and it then
        // runs on RxJava's io scheduler.
        Playd.observeEnabledNetwork().take(1).observeOn(Schedulers.io()).subscribe(isNetworkEnabled -> {

            ImageRequest imageRequest = ImageRequest.fromUri(imageUrl);

            DataSource<CloseableReference<CloseableImage>> bitmapRef = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);

            // Subscriber callbacks run on executorService, so the callback fires from that
            // executor rather than the calling thread.
            bitmapRef.subscribe(new BaseBitmapDataSubscriber() {

                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    // Fresco releases the decoded bitmap after onNewResultImpl returns. It is
                    // therefore copied into an immutable ARGB_8888 bitmap before being handed off
                    // or processed in another task.
                    final Bitmap ownBitmap = bitmap != null ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
                    if (extractRoundThumbnail) {
                        // The crop runs as a separate executor task. drawARGB(0,0,0,0) leaves the
                        // corners transparent, and SRC_IN keeps thumbnail pixels only where the
                        // opaque circle was drawn.
                        executorService.submit(() -> {

                            // extract the thumbnail from the given bitmap
                            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(ownBitmap, 80, 80);

                            // create a resulting bitmap and mask the thumbnail with a circle
                            Bitmap resultBitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(resultBitmap);
                            Paint paint = new Paint();
                            Rect rect = new Rect(0, 0, 80, 80);
                            paint.setAntiAlias(true);
                            canvas.drawARGB(0, 0, 0, 0);
                            paint.setColor(0xff424242);
                            // A radius of 40 centred at (40,40) makes the circle touch all four
                            // edges of the 80x80 square.
                            canvas.drawCircle(80 / 2, 80 / 2, 80 / 2, paint);
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                            canvas.drawBitmap(thumbnail, rect, rect, paint);

                            callback.onResult(resultBitmap);
                        });
                    } else {
                        callback.onResult(ownBitmap);
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    // A failed fetch reports null through the same callback, so callers must treat
                    // null as failure.
                    callback.onResult(null);
                }
            }, executorService);
        }, Throwable::printStackTrace);
    }

    /**
     * Follows the same path as the callback version but emits instead. take(1) ends the stream
     * after the first bitmap, and a failed fetch completes it with no value.
     */
    public static Observable<Bitmap> observeBitmapFromUrl(String imageUrl, boolean extractRoundThumbnail, ExecutorService executorService, IBitmapCacheManager cacheManager) {
        return Observable.<Bitmap>create(emitter -> {

            // As in the callback version, a cache miss (null bitmap) falls through to a network
            // fetch.
            if (cacheManager != null) {
                try {
                    // Blocks the subscribing thread until the cache lookup finishes.
                    Bitmap bitmap = cacheManager.get(imageUrl).get();
                    if (bitmap != null) {
                        emitter.onNext(bitmap);
                        return;
                    }
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }

            Playd.observeEnabledNetwork().take(1).observeOn(Schedulers.io()).subscribe(isNetworkEnabled -> {

                ImageRequest imageRequest = ImageRequest.fromUri(imageUrl);

                DataSource<CloseableReference<CloseableImage>> bitmapRef = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);

                bitmapRef.subscribe(new BaseBitmapDataSubscriber() {

                    @Override
                    protected void onNewResultImpl(Bitmap bitmap) {
                        final Bitmap ownBitmap = bitmap != null ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
                        if (extractRoundThumbnail) {
                            executorService.submit(() -> {

                                // extract the thumbnail from the given bitmap
                                Bitmap thumbnail = ThumbnailUtils.extractThumbnail(ownBitmap, 80, 80);

                                // create a resulting bitmap and mask the thumbnail with a circle
                                Bitmap resultBitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(resultBitmap);
                                Paint paint = new Paint();
                                Rect rect = new Rect(0, 0, 80, 80);
                                paint.setAntiAlias(true);
                                canvas.drawARGB(0, 0, 0, 0);
                                paint.setColor(0xff424242);
                                canvas.drawCircle(80 / 2, 80 / 2, 80 / 2, paint);
                                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                canvas.drawBitmap(thumbnail, rect, rect, paint);

                                // Emits from the executor thread that ran the crop.
                                emitter.onNext(resultBitmap);
                            });
                        } else {
                            emitter.onNext(ownBitmap);
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        // Completes without a value, so subscribers see an empty stream rather
                        // than an error.
                        emitter.onComplete();
                    }
                }, executorService);
            }, Throwable::printStackTrace);
        }).take(1);
    }

    /**
     * Rounds down to the leading digit and adds a suffix from string resources. Examples: 999 →
     * "999", 1500 → "1"+k, 25000 → "20"+k, 250000 → "200"+k, 2500000 → "2"+million, 25000000 →
     * "20"+million.
     */
    public static String getNumberAsDisplayString(long number) {

        if (number < 1000) {
            return Long.toString(number);
        }

        char firstDigit = Long.toString(number).charAt(0);

        if (number < 10000) {
            return firstDigit + BasicToolkit.getString(R.string.amount_k);
        }
        if (number < 100000) {
            return firstDigit + "0" + BasicToolkit.getString(R.string.amount_k);
        }
        if (number < 1000000) {
            return firstDigit + "00" + BasicToolkit.getString(R.string.amount_k);
        }

        // Turns the count of millions into zero padding after the first digit. For 25000000:
        // 25000000 / 1000000 = 25, "25".substring(1) = "5", which becomes "0", giving
        // "2"+"0"+million.
        String zeros = Long.toString(number / 1000000).substring(1).replaceAll("[0-9]", "0");
        return firstDigit + zeros + BasicToolkit.getString(R.string.amount_million);
    }

    /**
     * Same as getNumberAsDisplayString but keeps every digit below 10000, e.g. 1500 → "1500" while
     * 25000 → "20"+k.
     */
    public static String getNumberAsDisplayStringDetail(long number) {

        if (number < 1000) {
            return Long.toString(number);
        }

        char firstDigit = Long.toString(number).charAt(0);

        if (number < 10000) {
            return "" + number;
        }
        if (number < 100000) {
            return firstDigit + "0" + BasicToolkit.getString(R.string.amount_k);
        }
        if (number < 1000000) {
            return firstDigit + "00" + BasicToolkit.getString(R.string.amount_k);
        }

        String zeros = Long.toString(number / 1000000).substring(1).replaceAll("[0-9]", "0");
        return firstDigit + zeros + BasicToolkit.getString(R.string.amount_million);
    }

    public static void showKeyboard(Activity activity) {

        if (activity == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();

        // With nothing focused, a new unattached View is passed so that showSoftInput receives a
        // non-null view.
        if (view == null) {
            view = new View(activity);
        }

        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void hideKeyboard(Activity activity) {

        if (activity == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = activity.getCurrentFocus();

        // A fresh View avoids a null dereference; it is not attached, so its window token is null.
        if (view == null) {
            view = new View(activity);
        }

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * applyDimension multiplies dp by the display density and the cast truncates: 10 dp at density
     * 2.625 gives 26.25, returned as 26.
     */
    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Playd.context().getResources().getDisplayMetrics());
    }

    public static float pxToDp(float px) {
        // densityDpi / 160 is the scale factor, e.g. 420 dpi gives 2.625, so 26 px becomes about
        // 9.9 dp. Because dpToPx truncates, the two are not exact inverses.
        float density = Playd.context().getResources().getDisplayMetrics().densityDpi / 160f;
        return px / density;
    }

    /**
     * text and actionText are string resource ids; the action color, message color and background
     * are applied from color resources after make.
     */
    public static Snackbar createSnackBar(View view, int text, int actionText, int duration, View.OnClickListener listener) {

        Snackbar snackbar = Snackbar.make(view, text, duration).setAction(actionText, listener);

        snackbar.setActionTextColor(BasicToolkit.getColor(R.color.colorPrimaryFirst));

        View sbView = snackbar.getView();
        // snackbar_text is the id of the message TextView inside the material Snackbar layout.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(BasicToolkit.getColor(R.color.colorBlack));
        sbView.setBackgroundColor(BasicToolkit.getColor(R.color.colorLightestGrey));

        return snackbar;
    }

    @Nullable
    public static Bitmap blur(@Nullable Bitmap image, float radius) {

        if (image == null) {
            return null;
        }

        // The output is a mutable ARGB_8888 copy, so the RenderScript result can be copied into it
        // while the input image stays unchanged.
        Bitmap outputBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
        // A new RenderScript context is created on each call and destroyed at the end, together
        // with the allocations and the script.
        final RenderScript renderScript = RenderScript.create(Playd.context());
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, image);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);

        // Intrinsic Gaussian blur filter
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25; other values throw.
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        // forEach writes the blurred pixels into tmpOut, and copyTo then moves them back into
        // outputBitmap.
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        renderScript.destroy();
        return outputBitmap;
    }

}
