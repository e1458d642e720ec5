/*
 * Robolectric tests for the VacancyProfile activity. Each test first calls seed, which signs in
 * and gives FirebaseDatabase.reset one JSON tree holding the tutor's account data and a single
 * vacancy "V1". It then opens the screen through open and drives clicks, checking what was written
 * back, which intents started, the latest toast and view text. seed has to come before open,
 * because the screen reads the seeded vacancy and account while it is being set up. The cases are
 * applying, listener cleanup, the redirect for a tutor without a profile, sharing and the syllabus
 * viewer, what each viewer role sees, and an unknown vacancy id.
 */
package com.dratelin.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.dratelin.tutor.model.ApplyModel;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VacancyProfileTest extends TestSupport {

    private String uid;

    /**
     * profileCreated goes into the account data and decides whether applying proceeds or redirects
     * to TutorEditProfile. The vacancy starts from the data object of DashboardTest.vacancy and
     * adds call and WhatsApp numbers, two fees, a month flag, a syllabus link and coordinates,
     * which the share and student-view tests assert on.
     */
    private void seed(boolean profileCreated) throws Exception {
        uid = signIn("+919800000002");
        JSONObject v = DashboardTest.vacancy("V1", 1, "Indiranagar", 3, 100, "Physics").getJSONObject("data")
                .put("number", "9876500001").put("wpNumber", "9876500002").put("fees1", 6000).put("fees2", 6000)
                .put("monthFeesType", true).put("syllabusLink", "file:///syllabus.png").put("latitude", 12.9716).put("longitude", 77.5946);
        FirebaseDatabase.reset(new JSONObject()
                .put("tutor", new JSONObject().put("account", new JSONObject().put(uid, new JSONObject()
                        .put("data", new JSONObject().put("name", "Ravi").put("profileCreated", profileCreated)))))
                .put("vacancy", new JSONObject().put("bucket", new JSONObject().put("V1", new JSONObject().put("data", v))))
                .toString());
    }

    /**
     * The three extras select the vacancy and the viewer role. setup runs create, start and
     * resume, and idle runs before returning so that assertions see the screen after the seeded
     * data has been read.
     */
    private VacancyProfile open(String vacancyID, boolean isStudent, boolean isPastStudent) {
        Intent intent = new Intent().putExtra("vacancyID", vacancyID)
                .putExtra("isStudent", isStudent).putExtra("isPastStudent", isPastStudent);
        VacancyProfile profile = Robolectric.buildActivity(VacancyProfile.class, intent).setup().get();
        idle();
        return profile;
    }

    @Test
    public void applyWritesTheChosenModeAndASecondVisitSaysApplied() throws Exception {
        seed(true);
        VacancyProfile profile = open("V1", false, false);
        profile.findViewById(R.id.applyButton).performClick();
        idle();
        // The popup that the apply click showed is the latest one the application shadow recorded;
        // radio and submit views are looked up inside its content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.offlineRadio).performClick();
        popup.getContentView().findViewById(R.id.submit_button).performClick();
        idle();

        ApplyModel applied = read("vacancy/bucket/V1/appliedList/" + uid).getValue(ApplyModel.class);
        assertEquals(uid, applied.getUserID());
        // Choosing the offline radio is stored as tuition mode 2 in the ApplyModel under
        // appliedList, keyed by the signed-in uid.
        assertEquals(2, applied.getTuitionMode());
        assertFalse(applied.isHidden());
        assertFalse(popup.isShowing());
        assertEquals("Applied successfully!", ShadowToast.getTextOfLatestToast());
        // The applicants label counts the entry just written, so it moves to 1.
        assertEquals("1 Applicants", text(profile, R.id.applicants));

        // A new screen on the same vacancy finds this uid in appliedList, labels the button
        // Applied, and a click then only shows a toast.
        VacancyProfile again = open("V1", false, false);
        assertEquals("Applied", text(again, R.id.applyButton));
        again.findViewById(R.id.applyButton).performClick();
        assertEquals("You have already applied for this vacancy!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheScreenRemovesItsListener() throws Exception {
        seed(true);
        open("V1", false, false);
        // A second screen on V1 is built and destroyed. A count of 1 means only the first, still
        // open screen keeps a listener, so destroy removed the second screen's listener.
        Robolectric.buildActivity(VacancyProfile.class, new Intent().putExtra("vacancyID", "V1")).setup().destroy();
        assertEquals(1, FirebaseDatabase.listenerCount());
    }

    @Test
    public void tutorWithoutProfileIsSentToEditIt() throws Exception {
        seed(false);
        VacancyProfile profile = open("V1", false, false);
        profile.findViewById(R.id.applyButton).performClick();
        idle();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(TutorEditProfile.class.getName(), next.getComponent().getClassName());
        assertEquals("V1", next.getStringExtra("vacancyID"));
        // The redirect happens before anything is written, so appliedList never exists.
        assertFalse(read("vacancy/bucket/V1/appliedList").exists());
    }

    @Test
    public void shareSendsTheVacancyTextAndSyllabusOpensTheViewer() throws Exception {
        seed(true);
        VacancyProfile profile = open("V1", false, false);
        profile.findViewById(R.id.shareButton).performClick();
        // The share click starts a chooser, and the actual share intent sits in its EXTRA_INTENT.
        Intent share = shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(" Home Tutor required in Lane 1, Indiranagar\nClass: Class V1\n"));
        assertTrue(text, text.contains("Fees: 6000/Month"));
        assertTrue(text, text.contains("Apply Link: https://tutorapp.example/vacancy/?link=https://tutorapp.example/vacancy/V1&"));
        // A device language that writes decimals with a comma keeps the map link's points.
        Locale locale = Locale.getDefault();
        // Under Locale.GERMANY a default-locale number format would write 12,971600; the finally
        // block restores the previous default even if the click throws, so later tests keep it.
        Locale.setDefault(Locale.GERMANY);
        try {
            profile.findViewById(R.id.shareButton).performClick();
            share = shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        } finally {
            Locale.setDefault(locale);
        }
        text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The coordinates come out with six decimals (12.9716 as 12.971600) and points, and the
        // spaces in the label are written as %20.
        assertTrue(text, text.contains("maps?q=loc:12.971600,77.594600(Lane%201,%20Indiranagar)"));

        profile.findViewById(R.id.syllabusLayout).performClick();
        Intent viewer = shadowOf(profile).getNextStartedActivity();
        assertEquals(ViewImage.class.getName(), viewer.getComponent().getClassName());
        assertEquals("file:///syllabus.png", viewer.getStringArrayListExtra("link_list").get(0));
    }

    @Test
    public void onlyTheStudentViewShowsTheContact() throws Exception {
        seed(true);
        // isStudent true with isPastStudent false shows the contact block and hides apply.
        VacancyProfile student = open("V1", true, false);
        assertEquals(View.VISIBLE, student.findViewById(R.id.studentLayout).getVisibility());
        assertEquals(View.GONE, student.findViewById(R.id.applyButton).getVisibility());
        assertEquals("Parent V1", text(student, R.id.name));
        // The WhatsApp number is displayed with a "+91-" prefix, while the call intent below uses
        // "tel:+91" with no dash.
        assertEquals("+91-9876500002", text(student, R.id.wpNumber));
        student.findViewById(R.id.callIcon).performClick();
        assertEquals("tel:+919876500001", shadowOf(student).getNextStartedActivity().getDataString());

        // A past student sees neither the contact block nor the apply button.
        VacancyProfile past = open("V1", true, true);
        assertEquals(View.GONE, past.findViewById(R.id.studentLayout).getVisibility());
        assertEquals(View.GONE, past.findViewById(R.id.applyButton).getVisibility());

        VacancyProfile other = open("V1", false, false);
        assertEquals(View.GONE, other.findViewById(R.id.studentLayout).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.applyButton).getVisibility());
        assertEquals("Lane 1, Indiranagar", text(other, R.id.location));
    }

    @Test
    public void unknownVacancyClosesWithAToast() throws Exception {
        seed(true);
        // No node exists for "NOPE", so the screen finishes itself and shows a toast.
        VacancyProfile profile = open("NOPE", false, false);
        assertTrue(profile.isFinishing());
        assertEquals("Vacancy not found!", ShadowToast.getTextOfLatestToast());
    }
}
