/*
 * Robolectric tests of the launch screen. The database's others/version node holds a tutor version
 * code and a tutorOptional flag, and Splash either starts the next screen or shows a popup. launch
 * builds Splash from an intent, idles the main looper and returns the activity it started, or null
 * when a popup held the launch. splash is kept so tests can check whether a popup button finished
 * it. Sign-in state and an incoming link choose between Authentication, Dashboard and
 * VacancyProfile.
 */
package com.dratelin.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends TestSupport {

    /**
     * With code 11 and tutorOptional false, the launch goes straight on to the next screen.
     */
    private static final String VERSION = "{\"others\":{\"version\":{\"tutor\":11,\"tutorOptional\":false}}}";

    private Splash splash;

    private Intent launch(Intent intent) {
        splash = Robolectric.buildActivity(Splash.class, intent).setup().get();
        idle();
        // Null here means Splash started nothing, which is how these tests detect that a popup
        // stopped the launch.
        return shadowOf(splash).getNextStartedActivity();
    }

    private Intent launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
    }

    private static String version(int code, boolean optional) {
        return "{\"others\":{\"version\":{\"tutor\":" + code + ",\"tutorOptional\":" + optional + "}}}";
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

    @Test
    public void maintenanceAndMajorUpdateStopTheLaunch() {
        // Code 0 gives the maintenance popup even with tutorOptional true, and its bottom button
        // finishes Splash.
        FirebaseDatabase.reset(version(0, true));
        assertNull(launch());
        assertEquals("Maintenance", text(popup(), R.id.title_text));
        popup().findViewById(R.id.bottom_button).performClick();
        assertTrue(splash.isFinishing());

        // Code 12 with tutorOptional false is a forced update. Here a tap on the background
        // finishes Splash, not only the help button.
        FirebaseDatabase.reset(version(12, false));
        assertNull(launch());
        assertEquals("Major Update", text(popup(), R.id.title_text));
        assertEquals("Need help!", text(popup(), R.id.bottom_button));
        popup().findViewById(R.id.background).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void minorUpdateLaterCarriesOn() {
        // Code 12 with tutorOptional true lets the user go on. The bottom button resumes the
        // launch, and the idle lets the next screen start.
        FirebaseDatabase.reset(version(12, true));
        assertNull(launch());
        assertEquals("Minor Update", text(popup(), R.id.title_text));
        popup().findViewById(R.id.bottom_button).performClick();
        idle();
        assertEquals(Authentication.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionNodeLackingAChildStillOpensTheNextScreen() {
        // A version node lacking either child must not stop the launch.
        FirebaseDatabase.reset("{\"others\":{\"version\":{\"tutor\":11}}}");
        assertEquals(Authentication.class.getName(), launch().getComponent().getClassName());
        FirebaseDatabase.reset("{\"others\":{\"version\":{\"tutorOptional\":true}}}");
        assertEquals(Authentication.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void vacancyLinkOpensTheVacancyOrAuthentication() {
        FirebaseDatabase.reset(VERSION);
        // The vacancy id, v42, is the last path segment of the URL carried in the link query
        // parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tutor.page.link/?link=https://tutor-app.example/vacancy/v42"));
        Intent next = launch(link);
        assertEquals(Authentication.class.getName(), next.getComponent().getClassName());
        assertEquals("v42", next.getStringExtra("vacancyID"));

        // Sign-in lasts across launches within one test, so the same link now leads straight to
        // the vacancy.
        signIn("+919876543210");
        next = launch(link);
        assertEquals(VacancyProfile.class.getName(), next.getComponent().getClassName());
        assertEquals("v42", next.getStringExtra("vacancyID"));
    }

    @Test
    public void databaseErrorShowsItsPopup() {
        // Reads of others/version fail with this message, and the popup shows it after "Message:
        // ".
        FirebaseDatabase.failReads("others/version", "Permission denied");
        assertNull(launch());
        assertEquals("Database Error", text(popup(), R.id.title_text));
        assertEquals("Message: Permission denied", text(popup(), R.id.message_text));
    }
}
