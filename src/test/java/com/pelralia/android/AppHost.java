package com.pelralia.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host for the start and the tests: launches the manifest's launcher activity as the
 * launcher would, follows the activities the app starts, and reads what is on screen.
 */
public class AppHost {

    public Activity current;

    /** The app's services and jobs, run as Android runs them. */
    public final ServiceHost services = new ServiceHost();

    /** Starts the manifest's content providers, as Android does when it starts the app's process. */
    public AppHost() {
        try {
            android.content.pm.PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS);
            if (info.providers == null) return;
            for (android.content.pm.ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class)).create(provider);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher activity of the manifest and follows the activities it hands over to. */
    public Activity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(launch);
    }

    /** Opens the activity an intent names, idles, then follows every activity started since. */
    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            // as Android does, an activity that finishes in onCreate is not started
            if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
            current = controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return follow();
    }

    /** Idles the main looper and moves to the newest activity the current one started, if any. */
    public Activity follow() {
        idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            Intent after = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (after == null) return open(next);
            next = after;
        }
        return current;
    }

    /** Runs what is due on the main looper, waiting a little for work of background threads. */
    public void idle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            services.run();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The visible fragments of the current activity, innermost last. */
    public List<Fragment> visibleFragments() {
        List<Fragment> result = new ArrayList<>();
        if (current instanceof FragmentActivity) collect(((FragmentActivity) current).getSupportFragmentManager().getFragments(), result);
        return result;
    }

    private static void collect(List<Fragment> fragments, List<Fragment> result) {
        for (Fragment fragment : fragments) {
            if (!fragment.isVisible()) continue;
            result.add(fragment);
            collect(fragment.getChildFragmentManager().getFragments(), result);
        }
    }

    /** The texts of the visible text views and buttons, in layout order. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        texts(current.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), texts);
        }
    }

    /** Clicks the first visible view that shows this text. */
    public void click(String text) {
        View view = find(current.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no visible view shows \"" + text + "\" in " + visibleTexts());
        view.performClick();
        follow();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Writes the screen as a PNG (needs native graphics). */
    public File screenshot(String path) throws Exception {
        View root = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(path);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }
}
