package com.pelralia.android.jobs;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.pelralia.android.AppHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the loop and stream cover tests do on the device besides what AppHost offers: touches where
 * a finger lands (icons without a text, list items), a swipe, a link inside a text, a font from a
 * drop-down, the gallery's answer, a link opened from outside, notifications and alarms.
 */
final class Device {

    private final AppHost host;

    Device(AppHost host) {
        this.host = host;
    }

    /**
     * Fresco's native memory has no build for the JVM the host runs on, so its image pipeline
     * fetches nothing: it is set up again as the app sets it up, keeping image bytes in Java memory.
     */
    void useJavaImageMemory() {
        Fresco.shutDown();
        Fresco.initialize(RuntimeEnvironment.getApplication(), ImagePipelineConfig.newBuilder(RuntimeEnvironment.getApplication())
                .setDownsampleEnabled(true)
                .setHttpConnectionTimeout(240000)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build());
    }

    // =====================================================================================
    /** Touches the middle of the visible view with this id, in the newest dialog if one is open: the touch goes to what lies on top there. */
    void touch(int id) {
        View root = root();
        View view = topmost(root, id);
        if (view == null) throw new AssertionError("no visible view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + " in " + host.visibleTexts());
        touch(root, view);
    }

    /** Touches the middle of the item at this position of the list on top of the screen. */
    void touchItem(int position) {
        View root = root();
        RecyclerView list = topmostList(root);
        RecyclerView.ViewHolder item = list == null ? null : list.findViewHolderForAdapterPosition(position);
        if (item == null) throw new AssertionError("no visible list item " + position + " in " + host.visibleTexts());
        touch(root, item.itemView);
    }

    /** Swipes across the screen from right to left, as a finger flicks a pager to its next page. */
    void swipeLeft() {
        View root = root();
        float y = root.getHeight() / 2f, from = root.getWidth() * 0.8f, to = root.getWidth() * 0.2f;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        long start = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            root.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to, y, 0));
        host.follow();
    }

    /** Clicks the link shown as this text inside a visible text, as a touch on it does. */
    void clickLink(String linkText) {
        TextView view = linkText(root(), linkText);
        if (view == null) throw new AssertionError("no visible link \"" + linkText + "\" in " + host.visibleTexts());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        link((Spanned) view.getText(), linkText).onClick(view);
        host.follow();
    }

    /** Picks this entry, as the drop-down shows it, in the first visible drop-down that offers it. */
    void select(String entry) {
        Spinner spinner = spinner(root(), entry);
        if (spinner == null) throw new AssertionError("no visible drop-down offers \"" + entry + "\"");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        spinner.setSelection(position(spinner, entry));
        host.follow();
    }

    // =====================================================================================
    /** The user picks this picture in the picker (the gallery) the current activity opened for a result. */
    void pickPicture(File picture) {
        ShadowActivity.IntentForResult started, picker = null;
        while ((started = shadowOf(host.current).getNextStartedActivityForResult()) != null) {
            Intent asked = Intent.ACTION_CHOOSER.equals(started.intent.getAction()) ? started.intent.getParcelableExtra(Intent.EXTRA_INTENT) : started.intent;
            if (asked != null && (Intent.ACTION_GET_CONTENT.equals(asked.getAction()) || Intent.ACTION_PICK.equals(asked.getAction()))) picker = started;
        }
        if (picker == null) throw new AssertionError("no picture picker was opened");
        shadowOf(host.current).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        host.follow();
    }

    /** The user opens this link outside the app (a browser, a chat): Android hands it to the app's activity that takes it. */
    Activity openUrl(String url) {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(packageName);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (target == null) throw new AssertionError("no activity opens " + url);
        return host.open(intent.setComponent(new ComponentName(packageName, target.activityInfo.name)));
    }

    /** The user taps the app's notification with this title. */
    Activity tapNotification(String title) {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if (title.contentEquals(notification.extras.getCharSequence(Notification.EXTRA_TITLE))) {
                return host.open(shadowOf(notification.contentIntent).getSavedIntent());
            }
        }
        throw new AssertionError("no notification \"" + title + "\"");
    }

    /** Time passes until the app's alarms go off: every alarm it set fires. */
    void ringAlarms() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(shadowOf(alarms).getScheduledAlarms())) shadowOf(alarms).fireAlarm(alarm);
        host.idle();
    }

    // =====================================================================================
    /** The newest open dialog's window, else the current activity's. */
    private View root() {
        View root = host.current.getWindow().getDecorView();
        for (Fragment fragment : host.visibleFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
                root = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        return root;
    }

    /** A finger down and up on the middle of the view, scrolled to first as the user does, dispatched from the root as the screen does. */
    private void touch(View root, View view) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.follow();
    }

    /** The visible view with this id drawn last, so on top of the others. */
    private static View topmost(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = topmost(group.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return view.getId() == id ? view : null;
    }

    static RecyclerView topmostList(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                RecyclerView found = topmostList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static TextView linkText(View view, String linkText) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned && link((Spanned) ((TextView) view).getText(), linkText) != null) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = linkText(group.getChildAt(i), linkText);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static ClickableSpan link(Spanned text, String linkText) {
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (linkText.contentEquals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)))) return span;
        }
        return null;
    }

    private static Spinner spinner(View view, String entry) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof Spinner && ((Spinner) view).getAdapter() != null && position((Spinner) view, entry) >= 0) return (Spinner) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Spinner found = spinner(group.getChildAt(i), entry);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The position of the entry whose drop-down row shows this text, or -1. */
    private static int position(Spinner spinner, String entry) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (entry.equals(rowText(spinner.getAdapter().getDropDownView(i, null, spinner)))) return i;
        }
        return -1;
    }

    private static String rowText(View row) {
        if (row instanceof TextView) return ((TextView) row).getText().toString();
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                String text = rowText(((ViewGroup) row).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }
}
