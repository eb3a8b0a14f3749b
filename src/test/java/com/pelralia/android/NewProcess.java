package com.pelralia.android;

import com.pelralia.android.application.Playd;

import java.lang.reflect.Field;

/**
 * A new start of the app's process: Android gives it the static state its classes declare.
 * Robolectric keeps the app's and the libraries' classes loaded between the tests of one sandbox,
 * so a test that starts the app again first drops what the previous run left in them: the app's
 * graph and user, and the view model factory, which holds the application it was first made for.
 */
public final class NewProcess {

    private NewProcess() {
    }

    public static void start() {
        clear(Playd.class, "applicationGraph");
        clear(Playd.class, "myUsername");
        clear(Playd.class, "currentFragmentClassId");
        clear(androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
    }

    private static void clear(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
