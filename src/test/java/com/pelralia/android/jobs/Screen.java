package com.pelralia.android.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelralia.android.AppHost;
import com.pelralia.android.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * What the social job tests read and tap on the screens of the signed-in app, besides what AppHost
 * offers: views by id (icons without a text), list rows, intents delivered to the running app.
 */
final class Screen {

    private final AppHost host;

    Screen(AppHost host) {
        this.host = host;
    }

    /** Signs in through the app's login and closes the walkthrough of the first start. */
    void signIn(String spotifyCode, String password) {
        host.signIn(spotifyCode, password);
        if (host.visibleTexts().contains(text(R.string.lyt_skip))) host.click(text(R.string.lyt_skip));
    }

    /** The innermost visible screen's (or open dialog's) view with this id. */
    View view(int id) {
        List<Fragment> fragments = host.visibleFragments();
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

    String shown(int id) {
        View view = view(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    EditText field(int id) {
        return (EditText) view(id);
    }

    /** Taps a view without a text (an icon) as a user would, a second after the last tap. */
    void clickId(int id) {
        View view = view(id);
        if (view == null) throw new AssertionError("no visible view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + " in " + host.visibleTexts());
        tap(view);
    }

    void tap(View view) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
        host.follow();
    }

    /** Taps the list row that shows this text, where a touch on it lands. */
    void clickRow(String rowText) {
        View view = inList(rowText);
        while (!view.isClickable() && !(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        tap(view);
    }

    /** Taps the view showing this text in the list row that shows the row text. */
    void clickInRow(String rowText, String text) {
        View button = find(row(rowText), text);
        if (button == null) throw new AssertionError("no \"" + text + "\" in the row of " + rowText);
        tap(button);
    }

    String textInRow(String rowText, int id) {
        View view = row(rowText).findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** Whether a list on screen shows this text. */
    boolean listShows(String text) {
        return findInList(host.current.getWindow().getDecorView(), text) != null;
    }

    View inList(String text) {
        View view = findInList(host.current.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no row shows \"" + text + "\" in " + host.visibleTexts());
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

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The user scrolls the list with this id to its end. */
    void scrollToEnd(int id) {
        RecyclerView list = (RecyclerView) view(id);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.follow();
    }

    /** Android hands an intent for the running single-task activity to it through onNewIntent. */
    void deliver(Intent intent) {
        ReflectionHelpers.callInstanceMethod(Activity.class, host.current, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        host.follow();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
