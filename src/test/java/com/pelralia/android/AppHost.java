package com.pelralia.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.pelralia.android.activities.ActivityMain;
import com.pelralia.android.application.ApplicationGraph;
import com.pelralia.android.application.Playd;
import com.pelralia.android.dialogfragments.DialogFragmentRequestPermission;
import com.pelralia.android.fragments.FragmentMyPlayd;
import com.pelralia.android.fragments.loginworkflow.FragmentEnterPassword;
import com.spotify.sdk.android.auth.AuthorizationRequest;
import com.spotify.sdk.android.auth.AuthorizationResponse;
import com.spotify.sdk.android.auth.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host for the start and the tests: launches the manifest's launcher activity as the
 * launcher would, follows the activities the app starts, and reads what is on screen.
 */
public class AppHost {

    public Activity current;

    /** The app's services and jobs, run as Android runs them. */
    public final ServiceHost services = new ServiceHost();

    /** The intents the app started for other apps (a browser, the store, the system settings), oldest first. */
    public final List<Intent> startedElsewhere = new ArrayList<>();

    /** The activity below each activity opened over a running one, and the intent of those opened for a result. */
    private final Map<Activity, Activity> callers = new HashMap<>();
    private final Map<Activity, Intent> requests = new HashMap<>();

    /** Starts the manifest's content providers, as Android does when it starts the app's process. */
    public AppHost() {
        try {
            // a new process loads the app's classes afresh, but Robolectric keeps them from test to
            // test: the application class drops what it kept statically, and its object graph starts
            // anew with this application's preferences and databases (threads of an earlier test's
            // application may still reach for the graph, with that application's context)
            for (String name : new String[] {"myUsername", "currentFragmentClassId"}) {
                Field field = Playd.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            ApplicationGraph graph = new ApplicationGraph();
            graph.getSharedPreferencesMyUser(RuntimeEnvironment.getApplication());
            graph.getSharedPreferencesMyData(RuntimeEnvironment.getApplication());
            graph.getSharedPreferencesMySettings(RuntimeEnvironment.getApplication());
            graph.getSharedPreferencesMyPlaybackState();
            graph.getMessageDatabase(RuntimeEnvironment.getApplication());
            graph.getConversationDatabase(RuntimeEnvironment.getApplication());
            graph.getActivityDatabase(RuntimeEnvironment.getApplication());
            Field applicationGraph = Playd.class.getDeclaredField("applicationGraph");
            applicationGraph.setAccessible(true);
            applicationGraph.set(null, graph);
            // so do the Firebase SDKs, which the init provider below starts for this application,
            // and the view model factory, which hands its application to every view model
            FirebaseApp.clearInstancesForTest();
            Field viewModelFactory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            viewModelFactory.setAccessible(true);
            viewModelFactory.set(null, null);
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
        Activity caller = current;
        boolean forResult = caller != null && startedForResult(caller, intent);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            // as Android does, an activity that finishes in onCreate is not started
            if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
            current = controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (caller != null && !caller.isFinishing()) callers.put(current, caller);
        if (forResult) requests.put(current, intent);
        return follow();
    }

    /** Whether the caller started this intent for a result (drains the record of started activities). */
    private static boolean startedForResult(Activity caller, Intent intent) {
        boolean forResult = false;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(caller).getNextStartedActivityForResult()) != null) {
            if (started.requestCode >= 0 && started.intent.filterEquals(intent)) forResult = true;
        }
        return forResult;
    }

    /** Idles the main looper and moves to the newest activity the current one started, if any. */
    public Activity follow() {
        idle();
        // as Android does, a finished activity uncovers the one below it, handing it its result if opened for one
        while (current.isFinishing() && callers.containsKey(current)) {
            Activity finished = current;
            current = callers.remove(finished);
            Intent request = requests.remove(finished);
            if (request != null) shadowOf(current).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            idle();
        }
        Intent next = nextStartedInApp();
        while (next != null) {
            Intent after = nextStartedInApp();
            if (after == null) return open(next);
            next = after;
        }
        return current;
    }

    /** The newest intent with this action that the app started for other apps, once it has started one. */
    public Intent startedElsewhere(String action) {
        waitFor(action, () -> startedElsewhere.stream().anyMatch(intent -> action.equals(intent.getAction())));
        for (int i = startedElsewhere.size() - 1; ; i--) if (action.equals(startedElsewhere.get(i).getAction())) return startedElsewhere.get(i);
    }

    /** The next activity the app started among its own, recording those it started for other apps. */
    private Intent nextStartedInApp() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && (next.getComponent() == null || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))) {
            startedElsewhere.add(next);
        }
        return next;
    }

    /** Presses the back key: an open dialog that may be cancelled takes it, otherwise the activity. */
    public void back() {
        List<Fragment> fragments = visibleFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof DialogFragment && ((DialogFragment) fragments.get(i)).getDialog() != null
                    && ((DialogFragment) fragments.get(i)).getDialog().isShowing()) {
                if (((DialogFragment) fragments.get(i)).isCancelable()) ((DialogFragment) fragments.get(i)).getDialog().cancel();
                follow();
                return;
            }
        }
        current.onBackPressed();
        follow();
    }

    /** Whether a view with this id is visible on the screen or in an open dialog. */
    public boolean showsId(int id) {
        if (findShown(current.getWindow().getDecorView(), id) != null) return true;
        for (View dialog : dialogWindows()) if (findShown(dialog, id) != null) return true;
        return false;
    }

    private static View findShown(View view, int id) {
        return first(view, shown -> shown.getId() == id);
    }

    /** The first visible view, in layout order, that matches. */
    public static View first(View view, Predicate<View> matches) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (matches.test(view)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = first(group.getChildAt(i), matches);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets this much time pass on the main looper's clock (delayed posts, animations), running the app's services meanwhile, then follows. */
    public Activity pass(long millis) {
        for (long passed = 0; passed < millis; passed += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            services.run();
        }
        return follow();
    }

    /** Lets time pass until the condition holds, for at most 30 rounds of a quarter second on the looper's clock and a second of work of background threads. */
    public void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) pass(250);
        if (!condition.getAsBoolean()) throw new AssertionError("no " + what + ": " + current.getClass().getSimpleName() + " " + visibleTexts());
    }

    /** Clicks the visible view with this id, in the newest dialog if one is open. */
    public void clickId(int id) {
        List<View> dialogs = dialogWindows();
        View view = findShown(dialogs.isEmpty() ? current.getWindow().getDecorView() : dialogs.get(dialogs.size() - 1), id);
        if (view == null) throw new AssertionError("no visible view " + current.getResources().getResourceEntryName(id) + " in " + visibleTexts());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
        follow();
    }

    /** Signs in through the app's login and closes the walkthrough of the first start. */
    public void signInAndSkip(String spotifyCode, String password) {
        signIn(spotifyCode, password);
        if (visibleTexts().contains(text(R.string.lyt_skip))) click(text(R.string.lyt_skip));
    }

    /** The innermost visible screen's (or open dialog's) view with this id. */
    public View view(int id) {
        List<Fragment> fragments = visibleFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            View root = fragments.get(i).getView();
            if (fragments.get(i) instanceof DialogFragment && ((DialogFragment) fragments.get(i)).getDialog() != null) {
                root = ((DialogFragment) fragments.get(i)).getDialog().getWindow().getDecorView();
            }
            View view = root == null ? null : root.findViewById(id);
            if (view != null && view.isShown()) return view;
        }
        return null;
    }

    public String shown(int id) {
        View view = view(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    public EditText field(int id) {
        return (EditText) view(id);
    }

    /** Taps this view as a user would, a second after the last tap. */
    public void tap(View view) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
        follow();
    }

    /** Taps the list row that shows this text, where a touch on it lands. */
    public void clickRow(String rowText) {
        View view = inList(rowText);
        while (!view.isClickable() && !(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        tap(view);
    }

    /** Taps the view showing this text in the list row that shows the row text. */
    public void clickInRow(String rowText, String text) {
        View button = find(row(rowText), text);
        if (button == null) throw new AssertionError("no \"" + text + "\" in the row of " + rowText);
        tap(button);
    }

    public String textInRow(String rowText, int id) {
        View view = row(rowText).findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** Whether a list on screen shows this text. */
    public boolean listShows(String text) {
        return findInList(current.getWindow().getDecorView(), text) != null;
    }

    public View inList(String text) {
        View view = findInList(current.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no row shows \"" + text + "\" in " + visibleTexts());
        return view;
    }

    private View row(String rowText) {
        View view = inList(rowText);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private static View findInList(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof RecyclerView) return find(view, text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findInList(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The user scrolls the list with this id to its end. */
    public void scrollToEnd(int id) {
        RecyclerView list = (RecyclerView) view(id);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        follow();
    }

    /** Android hands an intent for the running single-task activity to it through onNewIntent. */
    public void deliver(Intent intent) {
        ReflectionHelpers.callInstanceMethod(Activity.class, current, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        follow();
    }

    public static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Fresco's native memory has no build for the JVM the host runs on, so its image pipeline
     * fetches nothing: it is set up again as the app sets it up, keeping image bytes in Java memory.
     */
    public void useJavaImageMemory() {
        Fresco.shutDown();
        Fresco.initialize(RuntimeEnvironment.getApplication(), ImagePipelineConfig.newBuilder(RuntimeEnvironment.getApplication())
                .setDownsampleEnabled(true)
                .setHttpConnectionTimeout(240000)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build());
    }

    /** Touches the middle of the visible view with this id, in the newest dialog if one is open: the touch goes to what lies on top there. */
    public void touch(int id) {
        View root = root();
        View view = topmost(root, id);
        if (view == null) throw new AssertionError("no visible view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + " in " + visibleTexts());
        touch(root, view);
    }

    /** Touches the middle of the item at this position of the list on top of the screen. */
    public void touchItem(int position) {
        View root = root();
        RecyclerView list = topmostList(root);
        RecyclerView.ViewHolder item = list == null ? null : list.findViewHolderForAdapterPosition(position);
        if (item == null) throw new AssertionError("no visible list item " + position + " in " + visibleTexts());
        touch(root, item.itemView);
    }

    /** Swipes across the screen from right to left, as a finger flicks a pager to its next page. */
    public void swipeLeft() {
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
        follow();
    }

    /** Clicks the link shown as this text inside a visible text, as a touch on it does. */
    public void clickLink(String linkText) {
        TextView view = linkText(root(), linkText);
        if (view == null) throw new AssertionError("no visible link \"" + linkText + "\" in " + visibleTexts());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        link((Spanned) view.getText(), linkText).onClick(view);
        follow();
    }

    /** Picks this entry, as the drop-down shows it, in the first visible drop-down that offers it. */
    public void selectShown(String entry) {
        Spinner spinner = spinner(root(), entry);
        if (spinner == null) throw new AssertionError("no visible drop-down offers \"" + entry + "\"");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        spinner.setSelection(position(spinner, entry));
        follow();
    }

    /** The user picks this picture in the picker (the gallery) the current activity opened for a result. */
    public void pickPicture(File picture) {
        ShadowActivity.IntentForResult started, picker = null;
        while ((started = shadowOf(current).getNextStartedActivityForResult()) != null) {
            Intent asked = Intent.ACTION_CHOOSER.equals(started.intent.getAction()) ? started.intent.getParcelableExtra(Intent.EXTRA_INTENT) : started.intent;
            if (asked != null && (Intent.ACTION_GET_CONTENT.equals(asked.getAction()) || Intent.ACTION_PICK.equals(asked.getAction()))) picker = started;
        }
        if (picker == null) throw new AssertionError("no picture picker was opened");
        shadowOf(current).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        follow();
    }

    /** The user opens this link outside the app (a browser, a chat): Android hands it to the app's activity that takes it. */
    public Activity openUrl(String url) {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(packageName);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (target == null) throw new AssertionError("no activity opens " + url);
        return open(intent.setComponent(new ComponentName(packageName, target.activityInfo.name)));
    }

    /** The user taps the app's notification with this title. */
    public Activity tapNotification(String title) {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if (title.contentEquals(notification.extras.getCharSequence(Notification.EXTRA_TITLE))) {
                return open(shadowOf(notification.contentIntent).getSavedIntent());
            }
        }
        throw new AssertionError("no notification \"" + title + "\"");
    }

    /** Time passes until the app's alarms go off: every alarm it set fires. */
    public void ringAlarms() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(shadowOf(alarms).getScheduledAlarms())) shadowOf(alarms).fireAlarm(alarm);
        idle();
    }

    /** The newest open dialog's window, else the current activity's. */
    private View root() {
        List<View> dialogs = dialogWindows();
        return dialogs.isEmpty() ? current.getWindow().getDecorView() : dialogs.get(dialogs.size() - 1);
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
        follow();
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

    public static RecyclerView topmostList(View view) {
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
        return (TextView) first(view, shown -> shown instanceof TextView && ((TextView) shown).getText() instanceof Spanned && link((Spanned) ((TextView) shown).getText(), linkText) != null);
    }

    private static ClickableSpan link(Spanned text, String linkText) {
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (linkText.contentEquals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)))) return span;
        }
        return null;
    }

    private static Spinner spinner(View view, String entry) {
        return (Spinner) first(view, shown -> shown instanceof Spinner && ((Spinner) shown).getAdapter() != null && position((Spinner) shown, entry) >= 0);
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

    /** Lets a second pass, on the main looper's clock as on the wall clock, running what falls due and waiting for work of background threads. */
    public void idle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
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

    /** The texts of the visible text views and buttons, in layout order, those of open dialogs last. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        texts(current.getWindow().getDecorView(), texts);
        for (View dialog : dialogWindows()) texts(dialog, texts);
        return texts;
    }

    /** The windows of the open dialog fragments of the current activity, newest last. */
    private List<View> dialogWindows() {
        List<View> windows = new ArrayList<>();
        for (Fragment fragment : visibleFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                windows.add(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
            }
        }
        return windows;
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
        tap(text);
        follow();
    }

    /** Taps the first visible view that shows this text, a second after the last tap as a user would, and idles. */
    private void tap(String text) {
        // an open dialog takes the taps
        List<View> dialogs = dialogWindows();
        View view = find(dialogs.isEmpty() ? current.getWindow().getDecorView() : dialogs.get(dialogs.size() - 1), text);
        if (view == null) throw new AssertionError("no visible view shows \"" + text + "\" in " + visibleTexts());
        // the touch goes to the innermost clickable view under the finger
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
        idle();
    }

    /** Types the text into the first visible field that shows this hint, in the newest dialog if one is open. */
    public void type(String hint, String text) {
        List<View> dialogs = dialogWindows();
        EditText field = findField(dialogs.isEmpty() ? current.getWindow().getDecorView() : dialogs.get(dialogs.size() - 1), hint);
        if (field == null) throw new AssertionError("no visible field hints \"" + hint + "\"");
        field.setText(text);
        idle();
    }

    /** The error the first visible field that shows this hint shows, or null. */
    public String fieldError(String hint) {
        EditText field = findField(current.getWindow().getDecorView(), hint);
        if (field == null) throw new AssertionError("no visible field hints \"" + hint + "\"");
        return field.getError() == null ? null : field.getError().toString();
    }

    /** Picks this entry in the first visible drop-down that offers it. */
    public void select(String entry) {
        Spinner spinner = findSpinner(current.getWindow().getDecorView(), entry);
        if (spinner == null) throw new AssertionError("no visible drop-down offers \"" + entry + "\"");
        spinner.setSelection(item(spinner, entry));
        idle();
    }

    private static Spinner findSpinner(View view, String entry) {
        return (Spinner) first(view, shown -> shown instanceof Spinner && ((Spinner) shown).getAdapter() != null && item((Spinner) shown, entry) >= 0);
    }

    /** The position of the entry whose item is this text, or -1. */
    private static int item(Spinner spinner, String entry) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(spinner.getAdapter().getItem(i)))) return i;
        }
        return -1;
    }

    private static EditText findField(View view, String hint) {
        return (EditText) first(view, shown -> shown instanceof EditText && ((EditText) shown).getHint() != null && hint.contentEquals(((EditText) shown).getHint()));
    }

    /** Whether a fragment of this type is visible in the current activity. */
    public boolean shows(Class<? extends Fragment> type) {
        for (Fragment fragment : visibleFragments()) if (type.isInstance(fragment)) return true;
        return false;
    }

    // =====================================================================================
    /** Makes the Spotify app count as installed: the package manager knows its package. */
    public void installSpotify() {
        PackageInfo spotify = new PackageInfo();
        spotify.packageName = "com.spotify.music";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(spotify);
    }

    /**
     * Taps the welcome screen's "Log in with Spotify" and hands the login activity the result the
     * Spotify SDK's LoginActivity returns once the user has logged in at Spotify with this auth code.
     */
    public Activity logInWithSpotify(String spotifyCode) {
        tap(RuntimeEnvironment.getApplication().getString(R.string.lyt_log_in_with_spotify));
        Intent request = null;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(current).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() != null && started.intent.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                request = started.intent;
            }
        }
        // the SDK's LoginActivity runs on Spotify's behalf; the user's login there is what this host plays
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drained
        }
        if (request == null) throw new AssertionError("the Spotify login did not start: " + visibleTexts());
        Bundle response = new Bundle();
        AuthorizationRequest asked = request.getBundleExtra("EXTRA_AUTH_REQUEST").getParcelable("request");
        response.putParcelable("response", AuthorizationResponse.fromUri(Uri.parse("com.pelralia.android://callback?code=" + spotifyCode + "&state=" + asked.getState())));
        Intent result = new Intent();
        result.putExtra("EXTRA_AUTH_RESPONSE", response);
        shadowOf(current).receiveResult(request, Activity.RESULT_OK, result);
        return follow();
    }

    /**
     * Signs in through the app's own login: the launcher, the Spotify login with this auth code,
     * then the password on the enter-password screen, until the signed-in home shows.
     */
    public Activity signIn(String spotifyCode, String password) {
        installSpotify();
        launch();
        logInWithSpotify(spotifyCode);
        waitFor("password screen", () -> shows(FragmentEnterPassword.class));
        type(RuntimeEnvironment.getApplication().getString(R.string.lyt_password), password);
        click(RuntimeEnvironment.getApplication().getString(R.string.lyt_log_in));
        return reachHome();
    }

    /** Follows the signed-in app to its home, allowing the location it asks for on its first start. */
    public Activity reachHome() {
        waitFor("signed-in app", () -> current instanceof ActivityMain);
        // the first start asks for the location: the user allows it and the device finds itself
        if (shows(DialogFragmentRequestPermission.class)) {
            click(RuntimeEnvironment.getApplication().getString(R.string.okGotIt));
            allowPermissions();
            locate(52.52, 13.405);
        }
        waitFor("signed-in home", () -> current instanceof ActivityMain && shows(FragmentMyPlayd.class));
        return current;
    }

    /** Answers the system's permission prompt the current activity opened last: the user allows all it asks for. */
    public void allowPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
        if (request == null) throw new AssertionError("no permission was requested");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // as Android does, the answer ends the activity's request, so it may ask again later
        ReflectionHelpers.setField(current, "mHasCurrentPermissionsRequest", false);
        current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        follow();
    }

    /**
     * Opens a dynamic link the way Google Play services hands it to the app: a VIEW intent for its
     * deep link, resolved to the app's activity, with the link's data in the extra Firebase Dynamic
     * Links reads.
     */
    public Activity openLink(String deepLink) {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).setPackage(packageName);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (target == null) throw new AssertionError("no activity opens " + deepLink);
        intent.setComponent(new ComponentName(packageName, target.activityInfo.name));
        DynamicLinkData link = new DynamicLinkData(null, deepLink, 0, System.currentTimeMillis(), new Bundle(), null);
        SafeParcelableSerializer.serializeToIntentExtra(link, intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        // a single-task activity that runs already gets the link as a new intent
        if (target.activityInfo.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK && current != null
                && !current.isFinishing() && current.getClass().getName().equals(target.activityInfo.name)) {
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(current, intent);
            return follow();
        }
        return open(intent);
    }

    /** The device's GPS reports this fix once the app asks for one (waits at most 20 seconds for the request). */
    public void locate(double latitude, double longitude) {
        ShadowLocationManager device = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        waitFor("location request", () -> !device.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        device.simulateLocation(location);
        follow();
    }

    /** The first visible view, in layout order, that shows this text. */
    public static View find(View view, String text) {
        return first(view, shown -> shown instanceof TextView && text.contentEquals(((TextView) shown).getText()));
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
