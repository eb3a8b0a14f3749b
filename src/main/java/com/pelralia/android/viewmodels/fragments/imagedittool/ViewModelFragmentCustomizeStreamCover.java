/*
 * Renders the user's stream cover: a background image, read from a content Uri or an Unsplash URL,
 * with the cover text drawn on top as a DesignState describes, and publishes it as a rounded
 * drawable. init() reads the source from the arguments, loads the base bitmap on the executor and,
 * for Unsplash, emits clickable photo credits. onLayoutChanged() re-renders that cached base
 * bitmap with a new state. save() reloads the original image, renders currentState onto it and
 * writes a JPEG. Previews and credits reach the UI through the two PublishSubjects, and save
 * results through a callback posted on the main thread.
 */
package com.pelralia.android.viewmodels.fragments.imagedittool;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.imageedittool.DesignState;
import com.pelralia.android.model.imageedittool.Font;
import com.pelralia.android.model.imageedittool.UnsplashImage;
import com.pelralia.android.repositories.UnsplashRepository;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.base.BaseViewModel;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

public class ViewModelFragmentCustomizeStreamCover extends BaseViewModel {

    private ExecutorService executorService;
    private UnsplashRepository unsplashRepository;
    /**
     * Emits each rendered preview; a PublishSubject does not replay, so a subscriber only sees
     * renders made after it subscribes.
     */
    private PublishSubject<RoundedBitmapDrawable> currentBitmap;
    private PublishSubject<SpannableString> creditText;
    /**
     * Runs save callbacks on the main thread.
     */
    private Handler mainHandler;
    /**
     * Set in onCleared and checked inside every posted save callback.
     */
    private volatile boolean cleared;

    /**
     * Source image as loaded, without text; preview renders only draw on a copy of it.
     */
    private Bitmap baseBitmap;
    private DesignState.ImageSource currentImageSource; // Unsplash or Camera
    private Uri optionalGalleryUri; // if selected from gallery
    private UnsplashImage optionalUnsplashImage; // if selected from unsplash
    public DesignState currentState; // the current text, font, color and layout

    public boolean spinnerInitialized;


    public ViewModelFragmentCustomizeStreamCover(@NonNull Application application) {
        super(application);
        executorService = Playd.graph().getExecutorService();
        unsplashRepository = Playd.graph().getUnsplashRepository(application.getApplicationContext());
        creditText = PublishSubject.create();
        currentBitmap = PublishSubject.create();
        mainHandler = new Handler(Looper.getMainLooper());
        // instantiate new designState
        currentState = new DesignState();

    }

    /**
     * Completes both subjects so their subscribers finish, sets cleared, then drops save callbacks
     * still queued on the main handler; anything posted afterwards sees cleared and does nothing.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        creditText.onComplete();
        currentBitmap.onComplete();
        cleared = true;
        mainHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Expects CATEGORY to hold the ImageSource, and VAL_KEY to hold a Uri for CAMERA or an
     * UnsplashImage for UNPLASH; a null bundle leaves the view model with no source and loads
     * nothing.
     */
    public void init(Bundle args) {
        if (args == null) return;


        currentImageSource = (DesignState.ImageSource) args.getSerializable("CATEGORY");
        currentState.setImageSource(currentImageSource);

        if (currentImageSource == DesignState.ImageSource.CAMERA) {
            optionalGalleryUri = args.getParcelable("VAL_KEY");
            currentState.setImageUri(optionalGalleryUri.toString());


        } else if (currentImageSource == DesignState.ImageSource.UNPLASH) {
            optionalUnsplashImage = args.getParcelable("VAL_KEY");
            // Reports the download of this Unsplash photo to the repository, by its id, as soon as
            // it is opened here.
            unsplashRepository.trackPhotoDownload(optionalUnsplashImage.getId());
            currentState.setImageUri(optionalUnsplashImage.getImageUrlRegular());

        }

        // Image loading and the credit text both run on the executor, off the main thread.
        executorService.submit(() -> {
            loadBaseBitmap(currentState);

            // show the photo credits when the image comes from Unsplash
            if (optionalUnsplashImage != null) {
                setCreditText(optionalUnsplashImage.getCreatorName(), optionalUnsplashImage.getCreatorLink());
            }
        });


    }

    /**
     * Reads the source image, keeps it in baseBitmap, renders currentState onto a copy and emits
     * the rounded preview. CAMERA reads the Uri directly through MediaStore on the calling thread;
     * UNPLASH passes the URL to DisplayToolkit.getBitmapFromUrl and does the same work in its
     * callback.
     */
    private void loadBaseBitmap(DesignState usedDesignState) {
        switch (usedDesignState.getImageSource()) {
            case CAMERA:
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(Playd.context().getContentResolver(), Uri.parse(usedDesignState.getImageUri()));
                    // Stored before rendering so onLayoutChanged can reuse it without reading the
                    // image again.
                    baseBitmap = bitmap;
                    DesignState designState = currentState;
                    Bitmap designedBitmap = createBitmapFromDesignState(bitmap, designState);
                    currentBitmap.onNext(createRoundedBitmapDrawableFromBitmap(designedBitmap));

                } catch (IOException e) {
                    // A read failure is only printed; no preview is emitted and baseBitmap stays
                    // unset.
                    e.printStackTrace();
                }


                break;
            case UNPLASH:
                DisplayToolkit.getBitmapFromUrl(usedDesignState.getImageUri(), false, executorService, bitmap1 -> {
                    baseBitmap = bitmap1;
                    DesignState designState = currentState;
                    Bitmap designedBitmap = createBitmapFromDesignState(bitmap1, designState);
                    currentBitmap.onNext(createRoundedBitmapDrawableFromBitmap(designedBitmap));

                });
                break;
        }

    }


    /**
     * Re-renders the cached base image with newState on the executor. Until the base image has
     * loaded, baseBitmap is null and the request is dropped. newState is used for this render only
     * and is not stored in currentState.
     */
    public void onLayoutChanged(DesignState newState) {
        executorService.submit(() -> {
            Bitmap newBaseBitmap = baseBitmap;
            if (newBaseBitmap == null) return;
            DesignState newDesignState = newState;
            Bitmap newDesignedBitmap = createBitmapFromDesignState(newBaseBitmap, newDesignState);
            currentBitmap.onNext(createRoundedBitmapDrawableFromBitmap(newDesignedBitmap));
        });

    }


    /**
     * Reloads the image from its source rather than using baseBitmap, renders currentState onto it
     * and writes the file; the callback receives the path, or null, on the main thread.
     */
    public void save(SimpleCallback<String> callback) {
        executorService.submit(() -> {
            switch (currentState.getImageSource()) {
                case CAMERA:
                    try {
                        Bitmap cameraBitmap = MediaStore.Images.Media.getBitmap(Playd.context().getContentResolver(), Uri.parse(currentState.getImageUri()));
                        saveDesignStateToStorage(cameraBitmap, currentState, callback);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case UNPLASH:
                    DisplayToolkit.getBitmapFromUrl(currentState.getImageUri(), false, executorService, bitmap ->
                            saveDesignStateToStorage(bitmap, currentState, callback));
                    break;
            }
        });
    }


    /**
     * Wraps the rendered bitmap in a drawable with corners rounded by a 20 dp radius, converted to
     * pixels by DisplayToolkit.dpToPx.
     */
    private RoundedBitmapDrawable createRoundedBitmapDrawableFromBitmap(Bitmap bitmap) {
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(Playd.context().getResources(), bitmap);
        roundedBitmapDrawable.setCornerRadius(DisplayToolkit.dpToPx(20.0f));
        return roundedBitmapDrawable;
    }


    /**
     * Returns a mutable copy of the input with the cover text drawn on it; the input bitmap is
     * only read, which keeps baseBitmap reusable for later renders.
     */
    private Bitmap createBitmapFromDesignState(Bitmap bitmap, DesignState designState) {
        try {

            int textSize = designState.getUIFontSize();

            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            Bitmap.Config config = bitmap.getConfig();
            // getConfig() returns null for some bitmap formats; the copy then uses ARGB_8888.
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }

            bitmap = bitmap.copy(config, true);
            Canvas canvas = new Canvas(bitmap);
            Typeface typeface = ResourcesCompat.getFont(Playd.context(), designState.getFontResId());
            textPaint.setTypeface(typeface);
            textPaint.setTextSize(textSize);
            textPaint.setColor(designState.getColor());
            // A white shadow of radius 1, offset 1 px downward, sits under the text.
            textPaint.setShadowLayer(1.0f, 0.0f, 1.0f, Color.WHITE);
            // Calculate the maximum width that can be used for text

            int textWidth;
            // Leaves 100 px free on each side, so a 1080 px wide bitmap gives 880 px of text
            // width.
            textWidth = canvas.getWidth() - 200;


            Layout.Alignment alignment;
            // The form sets the alignment inside the text box: CENTER centers, RIGHT uses
            // ALIGN_OPPOSITE (right-aligned for left-to-right text), and any other form aligns to
            // the start.
            switch (designState.getForm()) {
                case CENTER:
                    alignment = Layout.Alignment.ALIGN_CENTER;
                    break;
                case RIGHT:
                    alignment = Layout.Alignment.ALIGN_OPPOSITE;
                    break;
                default:
                    alignment = Layout.Alignment.ALIGN_NORMAL;
                    break;
            }
            // Text wraps at textWidth, and a spacing multiplier of 0.8 draws lines closer together
            // than the font's normal line height.
            StaticLayout textLayout = new StaticLayout(designState.getCoverText(), textPaint, textWidth, alignment, 0.8f, 0f, false);


            int textHeight = textLayout.getHeight();
            // Always 100 px, because textWidth is the canvas width minus 200; this centers the box
            // horizontally.
            float x = (bitmap.getWidth() - textWidth) / 2.0f;
            // Top placement, 100 px down, is the default. For a 1080 px tall bitmap with 200 px of
            // text, CENTER gives y = 440 and BOTTOM gives y = 780, leaving 100 px below.
            float y = 100;
            switch (designState.getAlignment()) {
                case CENTER:
                    y = (bitmap.getHeight() - textHeight) / 2.0f;
                    break;
                case BOTTOM:
                    y = bitmap.getHeight() - textHeight - 100;
                    break;
            }

            canvas.save();
            canvas.translate(x, y);
            textLayout.draw(canvas);
            canvas.restore();


        } catch (IllegalStateException e) {
        }
        return bitmap;
    }


    /**
     * Renders designState onto the bitmap and writes it as a JPEG at quality 100, with a
     * millisecond timestamp name, under the external storage root. It then posts the file path, or
     * null if any step throws, to the main thread.
     */
    private void saveDesignStateToStorage(Bitmap bitmap, DesignState designState, SimpleCallback<String> callback) {
        Bitmap designedBitmap = createBitmapFromDesignState(bitmap, designState);
        String fileName = "playd_streamcover_" + System.currentTimeMillis() + ".jpg";
        File root = Environment.getExternalStorageDirectory();
        File myDir = new File(root, fileName);

        try {
            try (FileOutputStream out = new FileOutputStream(myDir)) {
                designedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            }
            // The result is delivered only while the view model has not been cleared.
            mainHandler.post(() -> {
                if (!cleared) callback.onResult(myDir.getPath());
            });
        } catch (Exception e) {
            e.printStackTrace();
            mainHandler.post(() -> {
                if (!cleared) callback.onResult(null);
            });
        }
    }


    /**
     * Formats the localized credit string with the creator name and makes the first occurrence of
     * that name a clickable span, dark blue and not underlined, then emits it on creditText.
     */
    public void setCreditText(String creatorName, String creatorLink) {

        String creditTextString = String.format(BasicToolkit.getString(R.string.photo_by_x_on_unsplash), creatorName);
        SpannableString spannableString = new SpannableString(creditTextString);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(BasicToolkit.getColor(R.color.colorPerfectDarkBlue));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                String link = creatorLink;
                if (!link.startsWith("http://") && !link.startsWith("https://")) {
                    link = "http://" + link;
                }
                Bundle bundle = new Bundle();
                bundle.putString("VAL_KEY", link);
                navigateToScreen(NavDirections.OPEN_LINK, bundle, false, null);
            }
        }, creditTextString.indexOf(creatorName), creditTextString.indexOf(creatorName) + creatorName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        creditText.onNext(spannableString);
    }

    /**
     * Builds a new array of 18 entries on each call, each pairing a display name with a font
     * resource.
     */
    public Font[] getFontData() {
        return new Font[]{
                new Font("Anton", R.font.anton_regular),
                new Font("Nunito", R.font.nunito_light),
                new Font("Josefin", R.font.josefin_sans),
                new Font("Lobster", R.font.lobster_regular),
                new Font("Michroma", R.font.michroma_regular),
                new Font("Oleo", R.font.oleo_script_bold),
                new Font("Open Sans", R.font.open_sans_condensed_bold),
                new Font("Oswald", R.font.oswald_variable),
                new Font("Play Fair", R.font.playfair_display),
                new Font("Quicksand", R.font.quicksand_variable),
                new Font("Aclonica", R.font.aclonica_regular),
                new Font("Bangers", R.font.bangers_regular),
                new Font("Bebas Neue", R.font.bebas_neue_regular),
                new Font("Days One", R.font.days_one_regular),
                new Font("Homemade Apple", R.font.homemade_apple_regular),
                new Font("Rozha One", R.font.rozha_one_regular),
                new Font("Sacramento", R.font.sacramento_regular),
                new Font("Unica One", R.font.unica_one_regular)
        };
    }


    /**
     * Errors that reach a subscriber are printed and then passed on.
     */
    public Observable<RoundedBitmapDrawable> observeBitmap() {
        return currentBitmap.subscribeOn(Schedulers.io()).doOnError(Throwable::printStackTrace);
    }

    public Observable<SpannableString> observeUnsplashCredits() {
        return creditText.subscribeOn(Schedulers.computation()).doOnError(Throwable::printStackTrace);
    }


}
