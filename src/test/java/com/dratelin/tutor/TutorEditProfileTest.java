package com.dratelin.tutor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.ListView;
import android.widget.TextView;

import com.dratelin.tutor.model.Tutor;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class TutorEditProfileTest extends ScreenTestSupport {

    private static final String KEY = "\"mapKey\":\"K\",\"useList\":false";
    private static final String PROFILE = "\"name\":\"Asha Roy\",\"number\":\"9876543210\",\"email\":\"asha@example.com\","
            + "\"address\":\"12 Lake Road\",\"landmark\":\"City Mall:Lake Road\",\"qualification\":\"MSc\",\"schooling\":\"St. Xavier\","
            + "\"status\":\"Teacher\",\"subjects\":\"Maths\",\"classPref\":\"8-10\",\"experience\":\"3 years\",\"male\":false,"
            + "\"homeTutor\":true,\"state\":\"West Bengal\",\"locationPref\":[\"Garia\",\"Howrah\"]";
    private static final String VERIFIED = PROFILE + ",\"verified\":true";

    private static final String NUMBER = "+919876543210";

    private String uid;

    private File storedFile(String name, String content) throws Exception {
        uid = signIn(NUMBER);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-storage/documents/" + uid + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Before
    public void startPicasso() {
        // Robolectric does not create the manifest's content providers; Picasso.get() needs this one
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private TutorEditProfile open(String others, String profile, String extra) {
        uid = signIn(NUMBER);
        FirebaseDatabase.reset("{\"others\":{" + others + "},\"tutor\":{\"account\":{\"" + uid + "\":{\"data\":{" + profile
                + "}}}}" + extra + "}");
        TutorEditProfile activity = Robolectric.buildActivity(TutorEditProfile.class).setup().get();
        idle();
        return activity;
    }

    private Tutor stored() {
        return read("tutor/account/" + uid + "/data").getValue(Tutor.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void save(Activity activity) {
        activity.findViewById(R.id.saveButton).performClick();
        idle();
    }

    private static void pickDate(Activity activity, int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        activity.findViewById(R.id.callDate).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pickTime(Activity activity, int hour, int minute) {
        activity.findViewById(R.id.callTime).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks an area from the picker's default list. */
    private static void pickArea(int position) {
        ((ListView) popup().findViewById(R.id.locationListView)).performItemClick(null, position, position);
    }

    /** Taps a slot and hands back the image picker's result: a PNG image size pixels wide. */
    private static byte[] pickImage(Activity activity, int viewId, int size) throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), viewId + ".png");
        try (OutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(size, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(viewId).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        return Files.readAllBytes(image.toPath());
    }

    @Test
    public void firstCompletionSavesWholeProfileAndNotifiesAdmins() throws Exception {
        try (Fcm fcm = new Fcm()) {
            TutorEditProfile activity = open(KEY, PROFILE, "");
            assertEquals("Asha Roy", text(activity, R.id.name));
            assertEquals("Howrah", text(activity, R.id.location2TxtView));
            ((TextView) activity.findViewById(R.id.subject)).setText("Physics");
            pickDate(activity, 1);
            pickTime(activity, 14, 30);
            save(activity);

            Tutor data = stored();
            assertEquals("Physics", data.getSubjects());
            assertEquals("St. Xavier", data.getSchooling());
            assertEquals("9876543210", data.getWpNumber());
            assertEquals("[Garia, Howrah]", data.getLocationPref().toString());
            assertEquals(52200L, data.getScTime());
            assertEquals(uid, data.getUserID());
            assertTrue(data.isProfileCreated());
            assertTrue(Math.abs(System.currentTimeMillis() / 1000L - data.getCompleteProfileTime()) < 60);
            assertEquals("Saved profile!", toast());
            assertTrue(activity.isFinishing());
            assertTrue(fcm.request("New Tutor Signed up").contains("Asha Roy just completed her profile."));
        }
    }

    @Test
    public void saveStopsAtEachMissingFieldInOrder() {
        TutorEditProfile activity = open(KEY, "\"number\":\"9876543210\"", "");
        Object[][] steps = {
                {"Please enter full name!", R.id.name}, {"Please enter email address!", R.id.email},
                {"Please enter address!", R.id.address}, {"Please enter landmark!", R.id.landmark},
                {"Please enter your achievements/qualification!", R.id.achievement},
                {"Please enter your school name!", R.id.schooling}, {"Please enter your current status!", R.id.status},
                {"Please enter your subject preference!", R.id.subject}, {"Please choose teaching mode!", R.id.homeTutorCheckBox},
                {"Please enter your class preference!", R.id.classPref}, {"Please enter your teaching experience!", R.id.experience}};
        for (Object[] step : steps) {
            save(activity);
            assertEquals(step[0], toast());
            View field = activity.findViewById((Integer) step[1]);
            if (field instanceof android.widget.CheckBox) {
                field.performClick();
            } else {
                ((TextView) field).setText("x");
            }
        }
        save(activity);
        assertEquals("Location Preference", popupTitle());
        ((TextView) activity.findViewById(R.id.location1TxtView)).setText("Garia");
        save(activity);
        assertEquals("Please schedule a call", toast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        pickDate(activity, 2);
        save(activity);
        assertEquals("Please schedule a time", toast());
        assertNull(stored().getName());
        ((TextView) activity.findViewById(R.id.wpNumber)).setText("987654321");
        pickTime(activity, 9, 0);
        save(activity);
        assertEquals("9876543210", stored().getWpNumber());
        assertEquals("[Garia]", stored().getLocationPref().toString());
    }

    @Test
    public void areasAddUpToTenAndSaveOnceWithoutPlaceholderOrRemovedSlots() {
        TutorEditProfile activity = open(KEY, VERIFIED, "");
        View add = activity.findViewById(R.id.addMoreLocation);
        // slots 3 to 10 from the default list: Newtown, Bidhannagar, Howrah, Alipore, Garia, Kestopur, Jadavpur, Garia
        for (int position : new int[]{0, 1, 2, 3, 4, 5, 6, 4}) {
            add.performClick();
            pickArea(position);
        }
        assertEquals(View.GONE, add.getVisibility());
        activity.findViewById(R.id.removeLocation1).performClick();
        activity.findViewById(R.id.removeLocation3).performClick();
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        save(activity);
        assertEquals("[Howrah, Bidhannagar, Alipore, Garia, Kestopur, Jadavpur]", stored().getLocationPref().toString());
    }

    @Test
    public void pickersUseTheMapKeyOfTheDayOrTheSingleKeyAndShowAnErrorWithout() throws Exception {
        MockWebServer maps = new MockWebServer();
        maps.enqueue(new MockResponse().setBody("{\"status\":\"ZERO_RESULTS\"}"));
        maps.enqueue(new MockResponse().setBody("{\"status\":\"ZERO_RESULTS\"}"));
        maps.start();
        System.setProperty("maps.base.url", maps.url("").toString().replaceAll("/$", ""));
        try {
            StringBuilder keys = new StringBuilder("\"useList\":true,\"mapKey\":\"single\",\"mapKeyList\":[\"day0\"");
            for (int i = 1; i < 30; i++) {
                keys.append(",\"day").append(i).append('"');
            }
            TutorEditProfile activity = open(keys + "]", VERIFIED, "");
            activity.findViewById(R.id.stateName).performClick();
            type(popup(), R.id.locationSearch, "Bengal");
            // 30 keys give each day of the month its own key; days 30 and 31 wrap to the first
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            assertTrue(maps.takeRequest().getPath().endsWith("&key=day" + (day < 30 ? day : 0)));

            activity = open(KEY.replace("\"K\"", "\"single\""), VERIFIED, "");
            activity.findViewById(R.id.landmark).performClick();
            type(popup(), R.id.locationSearch, "Mall");
            assertTrue(maps.takeRequest().getPath().endsWith("&key=single"));
        } finally {
            System.clearProperty("maps.base.url");
            maps.shutdown();
        }
        open("", VERIFIED, "").findViewById(R.id.stateName).performClick();
        assertEquals("Map Api key not found! Please check back later!", popupText(R.id.message_text));
    }

    @Test
    public void callNeedsADateFromTomorrowAndATimeInOfficeHours() {
        TutorEditProfile activity = open(KEY, PROFILE, "");
        pickDate(activity, 0);
        assertEquals("Invalid time range, please take at least 1 day of gap", toast());
        assertEquals("Choose Date", text(activity, R.id.callDate));
        pickDate(activity, 1);
        Object[][] times = {{8, 59, "Choose Time"}, {9, 0, "9:00 AM"}, {12, 5, "12:05 PM"}, {21, 59, "9:59 PM"}, {22, 0, "9:59 PM"}};
        for (Object[] time : times) {
            pickTime(activity, (Integer) time[0], (Integer) time[1]);
            assertEquals(time[2], text(activity, R.id.callTime));
        }
        assertEquals("office hours are from 9am to 9pm only.", toast());
        save(activity);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        assertEquals(tomorrow.getTimeInMillis() / 1000L, stored().getScDate());
        assertEquals(21 * 3600 + 59 * 60, stored().getScTime());
    }

    @Test
    public void verifiedOrAlreadyCompletedProfilesSaveWithoutNewCallOrNotification() throws Exception {
        try (Fcm fcm = new Fcm()) {
            TutorEditProfile activity = open(KEY, VERIFIED, "");
            assertEquals(View.GONE, activity.findViewById(R.id.callLayout).getVisibility());
            save(activity);
            assertTrue(activity.isFinishing());
            assertFalse(stored().isProfileCreated());

            activity = open(KEY, PROFILE + ",\"profileCreated\":true,\"completeProfileTime\":1000,\"scDate\":1800000000,\"scTime\":36000", "");
            save(activity);
            assertTrue(activity.isFinishing());
            assertEquals(1000L, stored().getCompleteProfileTime());
            assertEquals(1800000000L, stored().getScDate());
            assertEquals(36000L, stored().getScTime());
            fcm.none();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void documentsAndProfileImageUploadAndSaveWaitsForThem() throws Exception {
        TutorEditProfile activity = open(KEY, VERIFIED, "");
        int[] slots = {R.id.docLayout1, R.id.docLayout2, R.id.docLayout3, R.id.docLayout4, R.id.docLayout5, R.id.profileImage};
        byte[][] images = new byte[slots.length][];
        for (int i = 0; i < slots.length; i++) {
            images[i] = pickImage(activity, slots[i], i + 1);
        }
        activity.findViewById(R.id.saveButton).performClick();
        assertEquals("Uploading Image", popupTitle());
        idle();
        save(activity);
        Tutor data = stored();
        String[] urls = {data.getMarksheet10(), data.getMarksheet12(), data.getCollegeDoc(), data.getGovIdFront(), data.getGovIdBack(), data.getProfileUrl()};
        for (int i = 0; i < slots.length; i++) {
            assertArrayEquals(images[i], Files.readAllBytes(new File(URI.create(urls[i])).toPath()));
        }
        assertTrue(urls[0].contains("/documents/" + uid + "/marksheet_10_"));
        assertTrue(urls[5].endsWith("/documents/" + uid + "/profile"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removingImagesDeletesTheStoredFileAndTheAdminEntries() throws Exception {
        File pic = storedFile("profile", "face");
        String url = Uri.fromFile(pic).toString();
        TutorEditProfile activity = open(KEY, VERIFIED + ",\"profileUrl\":\"" + url + "\",\"marksheet10\":\"" + url + "\"",
                ",\"admin\":{\"account\":{\"" + uid + "\":{\"profilePic\":\"" + url + "\",\"data\":{\"marksheet10\":\"" + url + "\",\"name\":\"Asha\"}}}}");
        activity.findViewById(R.id.profileImage).performClick();
        assertEquals("Profile Image", popupTitle());
        popup().findViewById(R.id.bottom_button).performClick();
        idle();
        assertEquals("Profile image deleted", toast());
        assertFalse(pic.exists());
        assertFalse(read("admin/account/" + uid + "/profilePic").exists());

        activity.findViewById(R.id.docLayout1).performClick();
        assertEquals("Document Image", popupTitle());
        popup().findViewById(R.id.bottom_button).performClick();
        idle();
        assertEquals("Document image deleted", toast());
        assertFalse(read("admin/account/" + uid + "/data/marksheet10").exists());
        assertEquals("Asha", read("admin/account/" + uid + "/data/name").getValue(String.class));
    }

    @Test
    public void backAsksToSaveOrDiscard() {
        TutorEditProfile activity = open(KEY, VERIFIED, "");
        ((TextView) activity.findViewById(R.id.name)).setText("Asha Sen");
        activity.findViewById(R.id.back).performClick();
        assertEquals("Save & Exit?", popupTitle());
        popup().findViewById(R.id.bottom_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("Asha Roy", stored().getName());

        activity = open(KEY, VERIFIED, "");
        ((TextView) activity.findViewById(R.id.name)).setText("Asha Sen");
        activity.onBackPressed();
        popup().findViewById(R.id.top_button).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals("Asha Sen", stored().getName());
    }

    @Test
    public void missingProfileFailedReadsAndFailedImagesAreReported() throws Exception {
        uid = signIn(NUMBER);
        FirebaseDatabase.reset("{\"others\":{" + KEY + "}}");
        TutorEditProfile activity = Robolectric.buildActivity(TutorEditProfile.class).setup().get();
        idle();
        assertEquals("Profile not found!", toast());
        assertTrue(activity.isFinishing());

        FirebaseDatabase.failReads("tutor", "Permission denied");
        Robolectric.buildActivity(TutorEditProfile.class).setup();
        idle();
        assertEquals("Message: Permission denied", popupText(R.id.message_text));

        File gone = storedFile("profile", "face");
        activity = open(KEY, VERIFIED + ",\"profileUrl\":\"" + Uri.fromFile(gone) + "\"", "");
        assertTrue(gone.delete());
        activity.findViewById(R.id.docLayout1).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals("Failed to upload image, please check back later!", popupText(R.id.message_text));
        activity.findViewById(R.id.docLayout2).performClick();
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        idle();
        assertEquals("Something went wrong!", popupTitle());
        activity.findViewById(R.id.profileImage).performClick();
        popup().findViewById(R.id.bottom_button).performClick();
        idle();
        assertTrue(toast().startsWith("Failed: "));
    }
}
