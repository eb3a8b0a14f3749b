package com.pelralia.android.util.blurredfragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.pelralia.android.util.toolkits.DisplayToolkit;

/**
 * A DialogFragment that shows a blurred copy of the activity's screen behind itself while it is
 * shown. The copy is taken when the dialog starts and removed when it is dismissed.
 */
public class BlurredDialogFragment extends DialogFragment {

    /**
     * The screen is drawn at 1/8 of its size before blurring, which keeps the blur cheap and makes
     * it stronger once scaled back up.
     */
    private static final int DOWNSCALE_FACTOR = 8;
    private static final float BLUR_RADIUS = 8f;
    private static final long FADE_DURATION = 300L;

    private ImageView blurredBackground;

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again when the app comes back to the foreground; the copy is still there.
        if (blurredBackground == null) addBlurredBackground();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        removeBlurredBackground();
    }

    private void addBlurredBackground() {
        Activity activity = getActivity();
        if (activity == null) return;
        View decorView = activity.getWindow().getDecorView();
        if (!(decorView instanceof ViewGroup) || decorView.getWidth() == 0 || decorView.getHeight() == 0) return;

        Bitmap screenshot = Bitmap.createBitmap(
                Math.max(1, decorView.getWidth() / DOWNSCALE_FACTOR),
                Math.max(1, decorView.getHeight() / DOWNSCALE_FACTOR),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);
        canvas.scale(1f / DOWNSCALE_FACTOR, 1f / DOWNSCALE_FACTOR);
        decorView.draw(canvas);

        blurredBackground = new ImageView(activity);
        blurredBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        blurredBackground.setImageBitmap(DisplayToolkit.blur(screenshot, BLUR_RADIUS));
        blurredBackground.setAlpha(0f);
        ((ViewGroup) decorView).addView(blurredBackground, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        blurredBackground.animate().alpha(1f).setDuration(FADE_DURATION).start();
    }

    private void removeBlurredBackground() {
        if (blurredBackground == null) return;
        ViewGroup parent = (ViewGroup) blurredBackground.getParent();
        if (parent != null) parent.removeView(blurredBackground);
        blurredBackground = null;
    }
}
