/*
 * Drives the contact-tutor screen under Robolectric against a fake phone contacts provider and a
 * seeded tutor database, then checks the rows, search, invite, permission and back behaviour it
 * shows. Before each test, seed() registers the provider and rewrites the database, so every test
 * starts from three tutor accounts of which only two match a contact number. Tests open the screen
 * through open() and read rows through names(), which settles queued work first. When the list is
 * expected to load at once, grant() is called before open().
 */
package com.dratelin.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrateLinContactTest extends TestSupport {

    /** The phone's contacts: one phone number a row. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI, projection and selection and answers the same four rows every time, in
         * mixed formats: a number with a +91 code and a dash, one with a +1 code and brackets, one
         * with a space, and 12345, which matches no seeded tutor.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String number : new String[]{"+91 98765-43210", "+1 (555) 010-2000", "98765 43210", "12345"}) {
                cursor.addRow(new Object[]{number});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void seed() {
        // Registers the provider under the contacts authority so the screen's contact queries
        // reach query() above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Asha (9876543210, seen at 100) has three ratings. Bina (code 1, seen at 200) has none.
        // Chetan (seen at 300) is the most recent but has no matching contact, so the tests expect
        // him never to appear.
        FirebaseDatabase.reset("{\"tutor\":{\"account\":{"
                + "\"u1\":{\"data\":{\"name\":\"Asha\",\"number\":\"9876543210\",\"lastSeenTime\":100},"
                + "\"ratingList\":{\"r1\":{\"rating\":4},\"r2\":{\"rating\":5},\"r3\":{\"rating\":3}}},"
                + "\"u2\":{\"data\":{\"name\":\"Bina\",\"isoCode\":\"1\",\"number\":\"5550102000\",\"lastSeenTime\":200}},"
                + "\"u3\":{\"data\":{\"name\":\"Chetan\",\"number\":\"9000000000\",\"lastSeenTime\":300}}}}}");
    }

    private DrateLinContact open() {
        // The number extra is the user's own number; the invite test expects it to be quoted as
        // the referral number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrateLinContact.class).putExtra("number", "9876543210");
        // setup() takes the activity through create, start and resume; idle() follows so queued
        // work has run before the caller inspects the screen.
        DrateLinContact activity = Robolectric.buildActivity(DrateLinContact.class, intent).setup().get();
        idle();
        return activity;
    }

    private static List<String> names(DrateLinContact activity) {
        // Settles queued updates first, so a text change or permission result made just before is
        // reflected; only laid-out child rows are counted.
        idle();
        ListView list = activity.findViewById(R.id.listOfTutors);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.name));
        }
        return names;
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @Test
    public void listsContactTutorsMostRecentFirstWithAverageRating() {
        grant();
        DrateLinContact activity = open();
        // Bina comes first because her last-seen time, 200, beats Asha's 100. Asha's two
        // local-format contacts still give a single row.
        assertEquals(List.of("Bina", "Asha"), names(activity));
        ListView list = activity.findViewById(R.id.listOfTutors);
        // Bina has no ratings, so her rating bar is hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ratingBar).getVisibility());
        // The average of ratings 4, 5 and 3 is 12 / 3 = 4.0, and the count label shows the number
        // of ratings, 3, in brackets.
        assertEquals(4.0f, ((RatingBar) list.getChildAt(1).findViewById(R.id.ratingBar)).getRating(), 0.01);
        assertEquals("(3)", text(list.getChildAt(1), R.id.ratingsCount));
    }

    @Test
    public void searchTogglesAndFilters() {
        grant();
        DrateLinContact activity = open();
        activity.findViewById(R.id.searchIcon).performClick();
        // Opening search replaces the heading, but an empty query still shows the full list.
        assertEquals(View.GONE, activity.findViewById(R.id.topHeading).getVisibility());
        assertEquals(List.of("Bina", "Asha"), names(activity));
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("asha ");
        // Lower case and a trailing space still match Asha, so the filter is expected to ignore
        // case and surrounding spaces.
        assertEquals(List.of("Asha"), names(activity));

        // A second click closes search; the query is dropped and the full list returns.
        activity.findViewById(R.id.searchIcon).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.searchEditText).getVisibility());
        assertEquals(List.of("Bina", "Asha"), names(activity));
    }

    @Test
    public void inviteSharesTextWithReferralNumber() {
        grant();
        DrateLinContact activity = open();
        activity.findViewById(R.id.invite).performClick();
        // The invite is expected to go through a share chooser that wraps a plain-text send
        // intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // The message must end with the number extra given in open().
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Use the referral number: 9876543210 to get extra benefits!"));
    }

    @Test
    public void deniedPermissionClosesWithToast() {
        // No grant() here, so the screen must ask for the contacts permission when it opens.
        DrateLinContact activity = open();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 102 is the one the screen is expected to answer for its contacts request.
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied to read contacts", ShadowToast.getTextOfLatestToast());
        // A denial ends the screen after the toast.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionGrantedOnRequestLoadsList() {
        DrateLinContact activity = open();
        // Before the grant, the list stays empty.
        assertEquals(List.of(), names(activity));
        grant();
        // A granted result for the same request code loads the list without reopening the screen.
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("Bina", "Asha"), names(activity));
    }

    @Test
    public void backLeavesSearchBeforeClosing() {
        grant();
        DrateLinContact activity = open();
        activity.findViewById(R.id.searchIcon).performClick();
        // The first back only leaves search mode, restoring the heading and keeping the screen
        // open.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topHeading).getVisibility());
        assertFalse(activity.isFinishing());
        // With search closed, back finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void readErrorShowsDatabaseErrorPopup() {
        grant();
        // Reads under tutor/account fail with the given message, which the error popup is expected
        // to quote after "Message: ".
        FirebaseDatabase.failReads("tutor/account", "Permission denied");
        open();
        assertEquals("Database Error", popupTitle());
        assertEquals("Message: Permission denied", text(popup(), R.id.message_text));
    }
}
