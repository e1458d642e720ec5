/*
 * Robolectric tests of the tutor's profile editor. Each test signs a tutor in, writes an others
 * node of map-key settings and the tutor's data node, opens TutorEditProfile, and drives it
 * through taps, typed text, date and time dialogs and image-picker results. Outcomes are read back
 * from the saved data node as a Tutor, and from toasts, popups, the notification server of
 * ScreenTestSupport, map requests on a second local server, and files under the app's files
 * directory. The looper runs only when a helper idles, so tests can hold work such as image
 * uploads pending and inspect the screen in between.
 */
package com.dratelin.tutor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dratelin.tutor.model.Tutor;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class TutorEditProfileTest extends ScreenTestSupport {

    /**
     * Map settings with the single key K and the key list switched off.
     */
    private static final String KEY = "\"mapKey\":\"K\",\"useList\":false";
    /**
     * A complete profile with two area preferences but no verified flag and no call schedule, so
     * saving it still needs a call date and time.
     */
    private static final String PROFILE = "\"name\":\"Asha Roy\",\"number\":\"9876543210\",\"email\":\"a@b.c\",\"address\":\"12 Lake Road\","
            + "\"landmark\":\"Mall:Lake Road\",\"qualification\":\"MSc\",\"schooling\":\"St. Xavier\",\"status\":\"Teacher\",\"subjects\":\"Maths\","
            + "\"classPref\":\"8-10\",\"experience\":\"3 years\",\"homeTutor\":true,\"state\":\"West Bengal\",\"locationPref\":[\"Garia\",\"Howrah\"]";
    /**
     * The same profile marked verified, which hides the call section and lets save go through
     * without a schedule.
     */
    private static final String VERIFIED = PROFILE + ",\"verified\":true";

    private String uid;
    private TutorEditProfile a;

    /**
     * JUnit runs the superclass setups first, which reset the database and start the notification
     * server, so every test gets a fresh signed-in uid.
     */
    @Before
    public void signInTutor() {
        uid = signIn("+919876543210");
    }

    private void open(String others, String profile, String extra) {
        // extra is appended after the tutor object inside the outer braces, so a non-empty value
        // must begin with a comma; every test here passes "".
        FirebaseDatabase.reset("{\"others\":{" + others + "},\"tutor\":{\"account\":{\"" + uid + "\":{\"data\":{" + profile + "}}}}" + extra + "}");
        a = Robolectric.buildActivity(TutorEditProfile.class).setup().get();
        idle();
    }

    private Tutor stored() {
        // This reflects only the saves made so far, so a null name means nothing has been saved
        // yet.
        return read("tutor/account/" + uid + "/data").getValue(Tutor.class);
    }

    private String text(int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void clickPopup(int id) {
        popup().findViewById(id).performClick();
        idle();
    }

    /**
     * The date is counted from today, so pickDate(1) is always tomorrow whenever the test runs.
     */
    private void pickDate(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        click(R.id.callDate);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button delivers the date to the screen's listener, and the idle lets any
        // toast or label change follow.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void pickTime(int hour, int minute) {
        click(R.id.callTime);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps an image slot and hands the chooser's result back, without running the looper. */
    private void pickImage(int slot, int resultCode, File image) {
        a.findViewById(slot).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        // The result goes back against the intent the screen itself started, and the file URI
        // stands as the picked image.
        shadowOf(a).receiveResult(chooser, resultCode, new Intent().setData(Uri.fromFile(image)));
    }

    private File file(String path) {
        // Files go under the app's files directory with their parent folders created, so nested
        // paths such as firebase-storage/documents/<uid> can be written.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
        file.getParentFile().mkdirs();
        return file;
    }

    @Test
    public void firstCompletionSavesWholeProfileAndNotifiesAdmins() throws Exception {
        open(KEY, PROFILE, "");
        assertEquals("Asha Roy", text(R.id.name));
        // The second area preference fills the second location slot.
        assertEquals("Howrah", text(R.id.location2TxtView));
        ((TextView) a.findViewById(R.id.subject)).setText("Physics");
        pickDate(1);
        // 14:30 is 14 × 3600 + 30 × 60 = 52200 seconds past midnight, the scTime expected below.
        pickTime(14, 30);
        click(R.id.saveButton);

        Tutor data = stored();
        assertEquals("Physics", data.getSubjects());
        assertEquals("St. Xavier", data.getSchooling());
        // The profile has no wpNumber, so the saved one comes from number.
        assertEquals("9876543210", data.getWpNumber());
        assertEquals("[Garia, Howrah]", data.getLocationPref().toString());
        assertEquals(52200L, data.getScTime());
        assertEquals(uid, data.getUserID());
        assertTrue(data.isProfileCreated());
        // completeProfileTime is in seconds, and the 60 s window allows for run time.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000L - data.getCompleteProfileTime()) < 60);
        assertEquals("Saved profile!", toast());
        assertTrue(a.isFinishing());
        assertEquals("Great news <name>! Asha Roy just completed her profile.", fcm.request("New Tutor Signed up"));
    }

    @Test
    public void saveStopsAtEachMissingFieldInOrder() {
        // Only the number is stored, so each save fails on the next empty field.
        open(KEY, "\"number\":\"9876543210\"", "");
        Object[][] steps = {{"Please enter full name!", R.id.name}, {"Please enter email address!", R.id.email},
                {"Please enter address!", R.id.address}, {"Please enter landmark!", R.id.landmark},
                {"Please enter your achievements/qualification!", R.id.achievement}, {"Please enter your school name!", R.id.schooling},
                {"Please enter your current status!", R.id.status}, {"Please enter your subject preference!", R.id.subject},
                {"Please choose teaching mode!", R.id.homeTutorCheckBox}, {"Please enter your class preference!", R.id.classPref},
                {"Please enter your teaching experience!", R.id.experience}};
        // Each pass saves and expects the toast for the first empty field. It then fills that
        // field so the next save reaches the following check, ticking the teaching-mode check box
        // by a click instead of text.
        for (Object[] step : steps) {
            click(R.id.saveButton);
            assertEquals(step[0], toast());
            TextView field = a.findViewById((Integer) step[1]);
            if (field instanceof CheckBox) {
                field.performClick();
            } else {
                field.setText("x");
            }
        }
        click(R.id.saveButton);
        // Once every text is filled, an empty area list gives a popup instead of a toast.
        assertEquals("Location Preference", popupTitle());
        ((TextView) a.findViewById(R.id.location1TxtView)).setText("Garia");
        click(R.id.saveButton);
        assertEquals("Please schedule a call", toast());
        // The missing-call toast also opens the date picker.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        pickDate(2);
        click(R.id.saveButton);
        assertEquals("Please schedule a time", toast());
        // None of the failed saves has written to the database.
        assertNull(stored().getName());
        ((TextView) a.findViewById(R.id.wpNumber)).setText("987654321");
        pickTime(9, 0);
        click(R.id.saveButton);
        assertEquals("9876543210", stored().getWpNumber());
        assertEquals("[Garia]", stored().getLocationPref().toString());
    }

    @Test
    public void areasAddUpToTenAndSaveOnceWithoutPlaceholderOrRemovedSlots() {
        open(KEY, VERIFIED, "");
        // slots 3 to 10 from the picker's default list: Newtown, Bidhannagar, Howrah, Alipore, Garia, Kestopur, Jadavpur, Garia
        for (int position : new int[]{0, 1, 2, 3, 4, 5, 6, 4}) {
            // Each pass opens the area picker and taps a row of its default list, filling slots 3
            // to 10 in turn.
            click(R.id.addMoreLocation);
            ((ListView) popup().findViewById(R.id.locationListView)).performItemClick(null, position, position);
        }
        // With ten slots filled, the add button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.addMoreLocation).getVisibility());
        // Removing slot 1 (Garia) and slot 3 (Newtown) leaves Howrah, Bidhannagar, Howrah,
        // Alipore, Garia, Kestopur, Jadavpur, Garia. The add tap that follows picks nothing and
        // must add nothing to the saved list.
        click(R.id.removeLocation1);
        click(R.id.removeLocation3);
        click(R.id.addMoreLocation);
        click(R.id.saveButton);
        // Each duplicate keeps only its first place: Howrah, Bidhannagar, Alipore, Garia,
        // Kestopur, Jadavpur.
        assertEquals("[Howrah, Bidhannagar, Alipore, Garia, Kestopur, Jadavpur]", stored().getLocationPref().toString());
    }

    @Test
    public void pickersUseTheMapKeyOfTheDayOrTheSingleKeyAndShowAnErrorWithout() throws Exception {
        MockWebServer maps = new MockWebServer();
        // Two queued answers cover the two picker searches below, one each.
        maps.enqueue(new MockResponse().setBody("{\"status\":\"ZERO_RESULTS\"}"));
        maps.enqueue(new MockResponse().setBody("{\"status\":\"ZERO_RESULTS\"}"));
        maps.start();
        // The trailing slash is dropped from the server URL before it becomes maps.base.url.
        System.setProperty("maps.base.url", maps.url("").toString().replaceAll("/$", ""));
        try {
            StringBuilder keys = new StringBuilder("\"useList\":true,\"mapKey\":\"single\",\"mapKeyList\":[\"day0\"");
            for (int i = 1; i < 30; i++) {
                keys.append(",\"day").append(i).append('"');
            }
            // With useList on, the key list day0 to day29 holds 30 entries, so the key must come
            // from the list and not from "single".
            open(keys + "]", VERIFIED, "");
            click(R.id.stateName);
            type(popup(), R.id.locationSearch, "Bengal");
            // 30 keys give each day of the month its own key; days 30 and 31 wrap to the first
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            // For example, on the 5th the request must end with &key=day5.
            assertTrue(maps.takeRequest(5, TimeUnit.SECONDS).getPath().endsWith("&key=day" + (day < 30 ? day : 0)));

            // With useList off, the landmark picker uses the single mapKey.
            open(KEY.replace("\"K\"", "\"single\""), VERIFIED, "");
            click(R.id.landmark);
            type(popup(), R.id.locationSearch, "Mall");
            assertTrue(maps.takeRequest(5, TimeUnit.SECONDS).getPath().endsWith("&key=single"));
        } finally {
            System.clearProperty("maps.base.url");
            maps.shutdown();
        }
        // An empty others node holds no key at all, so opening a picker shows the error message.
        open("", VERIFIED, "");
        click(R.id.stateName);
        assertEquals("Map Api key not found! Please check back later!", text(popup(), R.id.message_text));
    }

    @Test
    public void callNeedsADateFromTomorrowAndATimeInOfficeHours() {
        open(KEY, PROFILE, "");
        // Today is rejected, and the date label keeps its placeholder.
        pickDate(0);
        assertEquals("Invalid time range, please take at least 1 day of gap", toast());
        assertEquals("Choose Date", text(R.id.callDate));
        pickDate(1);
        // 8:59 is refused and the label keeps Choose Time, while 9:00 and 21:59 are accepted
        // edges. 22:00 is refused too, so the label keeps the earlier 9:59 PM.
        Object[][] times = {{8, 59, "Choose Time"}, {9, 0, "9:00 AM"}, {12, 5, "12:05 PM"}, {21, 59, "9:59 PM"}, {22, 0, "9:59 PM"}};
        for (Object[] time : times) {
            pickTime((Integer) time[0], (Integer) time[1]);
            assertEquals(time[2], text(R.id.callTime));
        }
        // The latest toast comes from the refused 22:00 pick.
        assertEquals("office hours are from 9am to 9pm only.", toast());
        click(R.id.saveButton);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // This is midnight tomorrow in local time; the leftover milliseconds are dropped by the
        // division by 1000.
        tomorrow.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        assertEquals(tomorrow.getTimeInMillis() / 1000L, stored().getScDate());
        // 21:59 is 75600 + 3540 = 79140 seconds past midnight.
        assertEquals(21 * 3600 + 59 * 60, stored().getScTime());
    }

    @Test
    public void verifiedOrAlreadyCompletedProfilesSaveWithoutNewCallOrNotification() throws Exception {
        open(KEY, VERIFIED, "");
        assertEquals(View.GONE, a.findViewById(R.id.callLayout).getVisibility());
        click(R.id.saveButton);
        assertTrue(a.isFinishing());
        // A verified profile saves without being marked as newly created.
        assertFalse(stored().isProfileCreated());

        // An already-created profile with its own times: saving must leave completeProfileTime,
        // scDate and scTime as stored.
        open(KEY, PROFILE + ",\"profileCreated\":true,\"completeProfileTime\":1000,\"scDate\":1800000000,\"scTime\":36000", "");
        click(R.id.saveButton);
        assertTrue(a.isFinishing());
        assertEquals(1000L, stored().getCompleteProfileTime());
        assertEquals(1800000000L, stored().getScDate());
        assertEquals(36000L, stored().getScTime());
        // This covers both saves, since the server must receive nothing within 1 s.
        fcm.none();
    }

    @Test
    public void documentsAndProfileImageUploadAndSaveWaitsForThem() throws Exception {
        open(KEY, VERIFIED, "");
        int[] slots = {R.id.docLayout1, R.id.docLayout2, R.id.docLayout3, R.id.docLayout4, R.id.docLayout5, R.id.profileImage};
        byte[][] images = new byte[slots.length][];
        for (int i = 0; i < slots.length; i++) {
            File image = file("picked" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                // Widths of 1 to 6 pixels make each PNG's bytes differ, so a mixed-up slot fails
                // the byte comparison.
                Bitmap.createBitmap(i + 1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            images[i] = Files.readAllBytes(image.toPath());
            pickImage(slots[i], Activity.RESULT_OK, image);
            // Already copied by the upload; gone, the profile image shows no preview, which
            // Robolectric's default graphics could not decode.
            assertTrue(image.delete());
        }
        // Clicking without an idle leaves the six uploads pending, so save must show the upload
        // popup instead of saving.
        a.findViewById(R.id.saveButton).performClick();
        assertEquals("Uploading Image", popupTitle());
        idle();
        // Once the idle finishes the uploads, the second save goes through.
        click(R.id.saveButton);
        Tutor data = stored();
        String[] urls = {data.getMarksheet10(), data.getMarksheet12(), data.getCollegeDoc(), data.getGovIdFront(), data.getGovIdBack(), data.getProfileUrl()};
        for (int i = 0; i < slots.length; i++) {
            // The saved URLs are file URIs, so each uploaded copy can be read back and compared
            // with the picked bytes.
            assertArrayEquals(images[i], Files.readAllBytes(new File(URI.create(urls[i])).toPath()));
        }
        // Document names carry a suffix after marksheet_10_, while the profile image uses the
        // fixed name profile.
        assertTrue(urls[0].contains("/documents/" + uid + "/marksheet_10_"));
        assertTrue(urls[5].endsWith("/documents/" + uid + "/profile"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void removingImagesDeletesTheStoredFileAndTheProfileEntriesThatSaveKeepsRemoved() throws Exception {
        // A one-byte file at the profile image's storage path; its file URI fills three entries.
        File pic = file("firebase-storage/documents/" + uid + "/profile");
        Files.write(pic.toPath(), new byte[]{1});
        String url = Uri.fromFile(pic).toString();
        open(KEY, VERIFIED + ",\"profileUrl\":\"" + url + "\",\"marksheet10\":\"" + url + "\",\"marksheet12\":\"" + url + "\"", "");
        click(R.id.profileImage);
        assertEquals("Profile Image", popupTitle());
        // The popup's bottom button deletes the image, removing both the file and the saved
        // profileUrl.
        clickPopup(R.id.bottom_button);
        assertEquals("Profile image deleted", toast());
        assertFalse(pic.exists());
        assertNull(stored().getProfileUrl());

        click(R.id.docLayout1);
        assertEquals("Document Image", popupTitle());
        clickPopup(R.id.bottom_button);
        assertEquals("Document image deleted", toast());
        assertNull(stored().getMarksheet10());
        // Saving afterwards must not write the removed entries back, while marksheet12 and the
        // rest of the profile stay as they were.
        click(R.id.saveButton);
        assertNull(stored().getProfileUrl());
        assertNull(stored().getMarksheet10());
        assertEquals(url, stored().getMarksheet12());
        assertEquals("Asha Roy", stored().getName());
    }

    @Test
    public void theProfileListenerEndsWithTheScreen() {
        FirebaseDatabase.reset("{\"others\":{" + KEY + "},\"tutor\":{\"account\":{\"" + uid + "\":{\"data\":{" + VERIFIED + "}}}}}");
        ActivityController<TutorEditProfile> screen = Robolectric.buildActivity(TutorEditProfile.class).setup();
        idle();
        // One listener exists while the screen is open, and the full pause, stop and destroy
        // sequence must bring it to 0.
        assertEquals(1, FirebaseDatabase.listenerCount());
        screen.pause().stop().destroy();
        assertEquals(0, FirebaseDatabase.listenerCount());
    }

    @Test
    public void backAsksToSaveOrDiscard() {
        open(KEY, VERIFIED, "");
        ((TextView) a.findViewById(R.id.name)).setText("Asha Sen");
        // The bottom button exits without saving, so the stored name stays Asha Roy.
        click(R.id.back);
        assertEquals("Save & Exit?", popupTitle());
        clickPopup(R.id.bottom_button);
        assertTrue(a.isFinishing());
        assertEquals("Asha Roy", stored().getName());

        open(KEY, VERIFIED, "");
        ((TextView) a.findViewById(R.id.name)).setText("Asha Sen");
        a.onBackPressed();
        // The system back key asks the same question, and the top button saves before exiting,
        // storing the edited name.
        clickPopup(R.id.top_button);
        assertTrue(a.isFinishing());
        assertEquals("Asha Sen", stored().getName());
    }

    @Test
    public void missingProfileFailedReadsAndFailedImagesAreReported() throws Exception {
        // With no tutor account at all, the screen toasts and finishes.
        FirebaseDatabase.reset("{\"others\":{" + KEY + "}}");
        a = Robolectric.buildActivity(TutorEditProfile.class).setup().get();
        idle();
        assertEquals("Profile not found!", toast());
        assertTrue(a.isFinishing());

        // Reads under tutor fail, and the popup shows the error after "Message: ".
        FirebaseDatabase.failReads("tutor", "Permission denied");
        a = Robolectric.buildActivity(TutorEditProfile.class).setup().get();
        idle();
        assertEquals("Message: Permission denied", text(popup(), R.id.message_text));
        // with no profile read, the profile picture opens the picker
        a.findViewById(R.id.profileImage).performClick();
        assertNotNull(shadowOf(a).getNextStartedActivityForResult());

        // Only the folder is created; the file at this path is never written.
        File gone = file("firebase-storage/documents/" + uid + "/profile");
        open(KEY, VERIFIED + ",\"profileUrl\":\"" + Uri.fromFile(gone) + "\"", "");
        // A cancelled pick reports the upload failure without the looper running.
        pickImage(R.id.docLayout1, Activity.RESULT_CANCELED, gone);
        assertEquals("Failed to upload image, please check back later!", text(popup(), R.id.message_text));
        // An accepted pick of a file that does not exist fails once the idle runs the upload.
        pickImage(R.id.docLayout2, Activity.RESULT_OK, gone);
        idle();
        assertEquals("Something went wrong!", popupTitle());
        click(R.id.profileImage);
        // Deleting a profile image whose file was never written gives a failure toast.
        clickPopup(R.id.bottom_button);
        assertTrue(toast().startsWith("Failed: "));
    }
}
