package com.dratelin.tutor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends TestSupport {

    private static final String VERSION = "{\"others\":{\"version\":{\"tutor\":11,\"tutorOptional\":false}}}";

    private Intent launch() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        idle();
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void signedOutStartReachesAuthentication() {
        FirebaseDatabase.reset(VERSION);
        assertEquals(Authentication.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void signedInStartReachesDashboard() {
        FirebaseDatabase.reset(VERSION);
        signIn("+919876543210");
        assertEquals(Dashboard.class.getName(), launch().getComponent().getClassName());
    }
}
