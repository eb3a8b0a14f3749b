/*
 * Image view that swaps images with a 300 ms cross-fade and remembers the id of the image it last
 * faded to, so asking again for the same id does nothing. The fades and release are posted to a
 * main-looper handler, so they can be requested from any thread, while releaseFading runs at once
 * and must be called on the view's UI thread. release and releaseFading clear the stored id so the
 * next image is faded in even if its id matches the old one.
 */
package com.pelralia.android.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.pelralia.android.R;
import com.pelralia.android.model.KeyValue;
import com.pelralia.android.util.toolkits.BasicToolkit;

public class FadingImageView extends AppCompatImageView {
    /**
     * Id of the image most recently requested; it is set at once on the calling thread, before the
     * posted fade runs.
     */
    private String bitmapId;

    private Handler handler;

    public FadingImageView(Context context) {
        super(context);
        init();
    }

    public FadingImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public FadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void setLoadingEnabled(boolean enabled) {
        // Both values install a spinner; the flag only picks the large or the regular drawable,
        // turned with a 500 ms interval and started by run().
        AutoRotateDrawable loadingDrawable = new AutoRotateDrawable(enabled ? BasicToolkit.getDrawable(R.drawable.circleprogressbar_large) : BasicToolkit.getDrawable(R.drawable.circleprogressbar), 500);
        loadingDrawable.run();
        setImageDrawable(loadingDrawable);
    }

    public void setFadingRoundImage(KeyValue<RoundedBitmapDrawable> bitmap) {
        if(bitmap != null && bitmap.getValue() != null && bitmap.getId() != null && !bitmap.getId().equals(bitmapId)) {
            try {
                this.bitmapId = bitmap.getId();
                // The fade starts from whatever is showing now, or from transparent if nothing is,
                // so the first image fades in from empty.
                TransitionDrawable transitionDraw = new TransitionDrawable(new Drawable[]{(this.getDrawable() == null ? new ColorDrawable(Color.TRANSPARENT) : this.getDrawable()), bitmap.getValue()});
                transitionDraw.setCrossFadeEnabled(true);

                handler.post(() -> {
                    setImageDrawable(transitionDraw);
                    invalidate();
                    transitionDraw.startTransition(300);
                });
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    /**
     * Same as setFadingRoundImage, but for plain bitmap drawables.
     */
    public void setFadingImage(KeyValue<BitmapDrawable> bitmap) {
        if(bitmap != null && bitmap.getValue() != null && bitmap.getId() != null && !bitmap.getId().equals(bitmapId)) {
            try {
                this.bitmapId = bitmap.getId();
                TransitionDrawable transitionDraw = new TransitionDrawable(new Drawable[]{(this.getDrawable() == null ? new ColorDrawable(Color.TRANSPARENT) : this.getDrawable()), bitmap.getValue()});
                transitionDraw.setCrossFadeEnabled(true);

                handler.post(() -> {
                    setImageDrawable(transitionDraw);
                    invalidate();
                    transitionDraw.startTransition(300);
                });
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    public void release(int resource) {
        if (bitmapId != null) {
            final String releasedId = bitmapId;
            handler.post(() -> {
                if (resource > 0) {
                    setImageResource(resource);
                    invalidate();
                } else {
                    setImageResource(BasicToolkit.getColor(android.R.color.transparent));
                    invalidate();
                }

                // Clears the id only if no new image was requested between the call and this
                // posted run, so a fresh fade is not forgotten.
                if (releasedId.equals(this.bitmapId)) {
                    this.bitmapId = null;
                }
            });
        }
    }

    public void releaseFading(Drawable drawable) {
        // Unlike the methods above, this runs synchronously and always clears the id, whatever it
        // was.
        TransitionDrawable transitionDraw = new TransitionDrawable(new Drawable[]{(this.getDrawable() == null ? new ColorDrawable(Color.TRANSPARENT) : this.getDrawable()), drawable});
        transitionDraw.setCrossFadeEnabled(true);

        setImageDrawable(transitionDraw);
        transitionDraw.startTransition(300);
        this.bitmapId = null;
        invalidate();
    }
}
