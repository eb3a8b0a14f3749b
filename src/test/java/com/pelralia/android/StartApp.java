package com.pelralia.android;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The start: runs the app as Android would, under Robolectric against the backend replacement,
 * and shows what is on screen. Not a test (surefire's patterns don't match it); run it with
 * {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void backend() {
        System.out.println("backend replacement: " + BackendServer.start());
    }

    @AfterClass
    public static void noBackend() {
        BackendServer.stop();
    }

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Activity activity = host.launch();
        System.out.println("activity: " + activity.getClass().getName());
        for (Fragment fragment : host.visibleFragments()) System.out.println("fragment: " + fragment.getClass().getName());
        for (String text : host.visibleTexts()) System.out.println("text: " + text);
        System.out.println("screenshot: " + host.screenshot("target/screenshots/start.png").getAbsolutePath());
    }
}
