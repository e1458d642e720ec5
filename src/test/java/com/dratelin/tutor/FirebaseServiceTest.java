/*
 * Feeds data messages to the push message service and checks the notifications it posts. The tests
 * cover filling the <name> placeholder from the stored tutor name, which screen each intent type
 * opens, the update prompt that replaces a message when a newer mandatory version is stored, and
 * the opt-out preference. receive() seeds the version node, builds the message from key, value
 * pairs, hands it to a newly created service and returns every notification the shadow manager
 * holds. Notifications accumulate within a test, so each test reads the latest or the first one as
 * its case needs.
 */
package com.dratelin.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dratelin.tutor.notification.FirebaseService;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseServiceTest extends TestSupport {

    /**
     * The tests treat version 11, not optional, as needing no update; NEWER raises it to 12.
     */
    private static final String CURRENT = "{\"others\":{\"version\":{\"tutor\":11,\"tutorOptional\":false}}}";
    private static final String NEWER = "{\"others\":{\"version\":{\"tutor\":12,\"tutorOptional\":false}}}";

    @Before
    public void nameTheTutor() {
        // The service is expected to replace <name> in the title and text with this stored name.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("tutorName", "Asha").commit();
    }

    /** Hands a data message of key, value pairs to the service and returns the notifications posted. */
    private static List<Notification> receive(String version, String... data) {
        FirebaseDatabase.reset(version);
        Bundle bundle = new Bundle();
        // Pairs are read two at a time, so data must have an even length.
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        // idle() follows so queued work has finished before the notifications are read.
        Robolectric.buildService(FirebaseService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        idle();
        return manager().getAllNotifications();
    }

    private static ShadowNotificationManager manager() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Returns the intent saved in the notification's pending intent, which is what a tap opens.
     */
    private static Intent opened(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void dataMessagePostsOneNotificationOpeningItsScreenWithTheTutorsName() {
        // Both <name> placeholders become Asha, and paymentList opens the list screen with choice
        // 2.
        List<Notification> posted = receive(CURRENT, "title", "Hi <name>", "message", "Your fee is paid, <name>.", "intentType", "paymentList");
        assertEquals(1, posted.size());
        assertEquals("Hi Asha", title(posted.get(0)));
        assertEquals("Your fee is paid, Asha.", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent intent = opened(posted.get(0));
        assertEquals(ShowList.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("choice", 0));
    }

    @Test
    public void eachIntentTypeOpensItsScreenAndOthersOpenTheDashboard() {
        // tutorProfile is expected to open the dashboard, as any type without a screen of its own
        // does.
        String[][] cases = {{"studentList", ShowList.class.getName()}, {"ratingList", RatingActivity.class.getName()},
                {"faqActivity", FAQ.class.getName()}, {"tutorProfile", Dashboard.class.getName()}};
        for (String[] type : cases) {
            List<Notification> posted = receive(CURRENT, "title", "T", "message", "M", "intentType", type[0]);
            // Earlier rounds of the loop have left their notifications, so each round's
            // notification is read from the end.
            assertEquals(type[1], opened(posted.get(posted.size() - 1)).getComponent().getClassName());
        }
        // studentList opens the same list screen as paymentList, but with choice 1.
        assertEquals(1, opened(receive(CURRENT, "title", "T", "message", "M", "intentType", "studentList").get(0)).getIntExtra("choice", 0));
        // With no intentType at all, the dashboard opens.
        assertEquals(Dashboard.class.getName(), opened(receive(CURRENT, "title", "T", "message", "M").get(0)).getComponent().getClassName());
    }

    @Test
    public void newerMandatoryVersionPostsTheUpdatePromptInstead() {
        // A stored version of 12 marked mandatory replaces the message with an update prompt: a
        // view intent whose URI ends with the app's package id.
        List<Notification> posted = receive(NEWER, "title", "T", "message", "M", "intentType", "faqActivity");
        assertEquals(1, posted.size());
        assertEquals("New update available.", title(posted.get(0)));
        Intent intent = opened(posted.get(0));
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().endsWith("id=com.dratelin.tutor"));

        // Marking 12 as optional lets the ordinary message through.
        posted = receive(NEWER.replace("false", "true"), "title", "T", "message", "M", "intentType", "faqActivity");
        assertEquals("T", title(posted.get(0)));
    }

    @Test
    public void laterVersionChangesRepostNothing() {
        receive(CURRENT, "title", "T", "message", "M");
        // The version is read once per message, so a later rise to 12 must not add an update
        // prompt.
        FirebaseDatabase.getInstance().getReference().child("others/version/tutor").setValue(12);
        idle();
        assertEquals("T", title(manager().getAllNotifications().get(0)));
    }

    @Test
    public void versionNodeWithoutEitherValueStillShowsTheMessage() {
        // A version node missing either field does not block the message.
        assertEquals("T", title(receive("{\"others\":{\"version\":{\"tutor\":11}}}", "title", "T", "message", "M").get(0)));
        assertEquals("U", title(receive("{\"others\":{\"version\":{\"tutorOptional\":true}}}", "title", "U", "message", "M").get(0)));
    }

    @Test
    public void eachMessageOpensItsOwnList() {
        // Two messages arrive back to back. The notification at index 0 must carry the second
        // message's choice, 2 for paymentList, not 1 for studentList.
        receive(CURRENT, "title", "T", "message", "M", "intentType", "studentList");
        List<Notification> posted = receive(CURRENT, "title", "T", "message", "M", "intentType", "paymentList");
        assertEquals(2, opened(posted.get(0)).getIntExtra("choice", 0));
    }

    @Test
    public void pictureThatFailsToLoadStillPostsTheMessage() throws Exception {
        // The picture link points to port 1 on the local host, where the load is expected to fail.
        // The notification may only come after that attempt, hence await().
        receive(CURRENT, "title", "T", "message", "M", "picLink", "http://127.0.0.1:1/picture.png");
        await(() -> !manager().getAllNotifications().isEmpty());
        assertEquals("T", title(manager().getAllNotifications().get(0)));
    }

    @Test
    public void notificationOnFalsePostsNothing() {
        // With notifications switched off, neither an ordinary message nor an update prompt is
        // posted.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("notificationOn", false).commit();
        assertTrue(receive(CURRENT, "title", "T", "message", "M").isEmpty());
        assertTrue(receive(NEWER, "title", "T", "message", "M").isEmpty());
    }
}
