package com.pelralia.android.jobs;

import com.pelralia.android.AppHost;
import com.pelralia.android.application.Playd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;

/**
 * Issue 10: sign in, sign up, password reset, sign out, each run from the launcher through the
 * app's own login against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    private AppHost host;

    @Before
    public void setUp() {
        BackendServer.start();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    // =====================================================================================
    // [2] sign in with username and password

    @Test
    public void signInWithPasswordShowsTheSignedInHome() {
        host.signIn("code-anna", "anna-pass-1");

        assertEquals("anna", Playd.myUsername());
    }
}
