package com.pelralia.android;

import java.lang.reflect.Field;

/**
 * A new start of the app's process: Android gives it the static state its classes declare.
 * Robolectric keeps the libraries' classes loaded between the tests of one sandbox; AppHost drops
 * what the app's own classes kept, this drops the view model factory, which holds the application
 * it was first made for (the view models of a later test would get an earlier test's application).
 */
public final class NewProcess {

    private NewProcess() {
    }

    public static void start() {
        try {
            Field instance = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
