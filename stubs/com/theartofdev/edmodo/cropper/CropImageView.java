// Stand-in for the Android Image Cropper view (com.theartofdev.edmodo.cropper, not served by any registry): shows
// the image loaded with setImageUriAsync with a frame over its centre at the aspect ratio set, and
// saveCroppedImageAsync writes that centre crop (scaled down to fit the requested size with RESIZE_INSIDE) to the
// given uri. Loading and saving run off the main thread; the listeners are called on it.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The crop frame in this stub stays fixed over the centre of the image at the set aspect ratio,
 * and saveCroppedImageAsync always writes that centre crop; in the Android Image Cropper library
 * the user can drag and resize the crop window, and the chosen window is what gets saved.
 */
public class CropImageView extends FrameLayout {

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * This stub offers only RESIZE_INSIDE, unlike the library, which also has NONE, SAMPLING,
     * RESIZE_FIT and RESIZE_EXACT.
     */
    public enum RequestSizeOptions {
        /**
         * Scales the crop down, keeping its proportions, until it fits inside the requested size.
         */
        RESIZE_INSIDE
    }

    /**
     * The outcome of saveCroppedImageAsync.
     */
    public static class CropResult {
        /**
         * In this stub, the result keeps its error private and exposes only isSuccessful, unlike
         * the library's CropResult, which also gives the error, the saved uri and the bitmap.
         */
        private final Exception error;

        CropResult(Exception error) {
            this.error = error;
        }

        public boolean isSuccessful() {
            return error == null;
        }
    }

    private static final String TAG = CropImageView.class.getSimpleName();
    /**
     * Longest edge of the loaded image; bigger images are decoded sub-sampled.
     */
    private static final int MAX_DECODE_SIZE = 2048;

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        final Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ImageView imageView;
    private final ProgressBar progressBar;
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnCropImageCompleteListener onCropImageCompleteListener;
    private boolean showProgressBar = true;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private volatile Bitmap bitmap;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        dimPaint.setColor(Color.argb(119, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2f * context.getResources().getDisplayMetrics().density);
    }

    // ====================================================================================
    // Settings

    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
        if (!showProgressBar) progressBar.setVisibility(View.GONE);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        invalidate();
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        this.onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.onCropImageCompleteListener = listener;
    }

    // ====================================================================================
    // Loading

    public void setImageUriAsync(Uri uri) {
        setWorking(true);
        WORKER.execute(() -> {
            Bitmap loaded = null;
            Exception error = null;
            try {
                loaded = decode(uri);
                if (loaded == null) error = new IOException("Cannot decode an image from " + uri);
            } catch (Exception e) {
                error = e;
            }
            final Bitmap result = loaded;
            final Exception failure = error;
            mainHandler.post(() -> {
                setWorking(false);
                if (result != null) {
                    bitmap = result;
                    imageView.setImageBitmap(result);
                    invalidate();
                }
                if (onSetImageUriCompleteListener != null) onSetImageUriCompleteListener.onSetImageUriComplete(this, uri, failure);
            });
        });
    }

    /**
     * This stub decodes the image as stored and does not rotate it by its EXIF orientation, unlike
     * the library, which does turn the loaded bitmap.
     */
    private Bitmap decode(Uri uri) throws IOException {
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) options.inSampleSize *= 2;
        try (InputStream in = open(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) return new FileInputStream(new File(uri.getPath()));
        final InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("Cannot open " + uri);
        return in;
    }

    // ====================================================================================
    // Cropping

    public void saveCroppedImageAsync(Uri saveUri, Bitmap.CompressFormat saveCompressFormat, int saveCompressQuality,
                                      int reqWidth, int reqHeight, RequestSizeOptions options) {
        setWorking(true);
        final Bitmap source = bitmap;
        final int ratioX = aspectRatioX;
        final int ratioY = aspectRatioY;
        WORKER.execute(() -> {
            Exception error = null;
            try {
                if (source == null) throw new IllegalStateException("No image to crop.");
                final Rect crop = centreCrop(source.getWidth(), source.getHeight(), ratioX, ratioY);
                Bitmap cropped = Bitmap.createBitmap(source, crop.left, crop.top, crop.width(), crop.height());
                if (options == RequestSizeOptions.RESIZE_INSIDE && reqWidth > 0 && reqHeight > 0
                        && (cropped.getWidth() > reqWidth || cropped.getHeight() > reqHeight)) {
                    final float scale = Math.min((float) reqWidth / cropped.getWidth(), (float) reqHeight / cropped.getHeight());
                    cropped = Bitmap.createScaledBitmap(cropped,
                            Math.max(1, Math.round(cropped.getWidth() * scale)),
                            Math.max(1, Math.round(cropped.getHeight() * scale)), true);
                }
                try (OutputStream out = openOutput(saveUri)) {
                    cropped.compress(saveCompressFormat, saveCompressQuality, out);
                }
            } catch (Exception e) {
                Log.e(TAG, "Cropping the image failed.", e);
                error = e;
            }
            final CropResult result = new CropResult(error);
            mainHandler.post(() -> {
                setWorking(false);
                if (onCropImageCompleteListener != null) onCropImageCompleteListener.onCropImageComplete(this, result);
            });
        });
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) return new FileOutputStream(new File(uri.getPath()));
        final OutputStream out = getContext().getContentResolver().openOutputStream(uri);
        if (out == null) throw new IOException("Cannot open " + uri);
        return out;
    }

    /**
     * The largest rectangle of the given aspect ratio centred in a width x height image.
     */
    private static Rect centreCrop(int width, int height, int ratioX, int ratioY) {
        int cropWidth = width;
        int cropHeight = height;
        if ((long) width * ratioY > (long) height * ratioX) cropWidth = Math.max(1, (int) ((long) height * ratioX / ratioY));
        else cropHeight = Math.max(1, (int) ((long) width * ratioY / ratioX));
        final int left = (width - cropWidth) / 2;
        final int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    private void setWorking(boolean working) {
        progressBar.setVisibility(working && showProgressBar ? View.VISIBLE : View.GONE);
    }

    // ====================================================================================
    // Frame over the image

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        final Bitmap shown = bitmap;
        if (shown == null) return;
        // Where the image is drawn, then the crop inside it.
        final RectF image = new RectF(0, 0, shown.getWidth(), shown.getHeight());
        imageView.getImageMatrix().mapRect(image);
        image.offset(imageView.getLeft() + imageView.getPaddingLeft(), imageView.getTop() + imageView.getPaddingTop());
        final Rect crop = centreCrop(shown.getWidth(), shown.getHeight(), aspectRatioX, aspectRatioY);
        final float scale = image.width() / shown.getWidth();
        final RectF frame = new RectF(image.left + crop.left * scale, image.top + crop.top * scale,
                image.left + crop.right * scale, image.top + crop.bottom * scale);
        canvas.drawRect(image.left, image.top, image.right, frame.top, dimPaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
    }
}
