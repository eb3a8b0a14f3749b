/*
 * Reads, through reflection on the platform's hidden android.media.AudioSystem class, whether an
 * audio stream is currently active, and returns false when the hidden class or method cannot be
 * reached.
 */
package com.pelralia.android.managers.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Helper class for the hidden android.media.AudioSystem
 * Provides access to some hidden methods via reflection
 */
public class AudioSystem {
    public static boolean isStreamActive(int stream) {
        Boolean active = false;
        try {
            Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
            Method isStreamActive = audioSystemClass.getDeclaredMethod("isStreamActive", int.class, int.class);
            // The static method is invoked on a null receiver; the second int argument is always 0
            // here.
            active = (Boolean) isStreamActive.invoke(null, stream, 0);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            // Any reflection failure is only printed, leaving active at its initial false.
            e.printStackTrace();
        }

        return active;
    }
}
