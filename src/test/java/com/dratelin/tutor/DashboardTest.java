/*
 * Drives the Dashboard activity under Robolectric against a seeded database: one signed-in tutor
 * profile and a bucket of eight vacancies that differ in mode, area, gender preference, state, age
 * and applied list. Each test reads rows from the three DashboardList tabs found through the
 * fragment manager, or follows the intents the screen starts. Together they cover which vacancies
 * each tab lists and in what order, search ranking and its reset, removal of the tabs' listeners
 * on destroy, the empty-tab message and share link, the vacancy link and drawer items, and the
 * no-internet redirect.
 */
package com.dratelin.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dratelin.tutor.fragment.DashboardList;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends TestSupport {

    /**
     * Fixed once in seconds, so goLiveAfter = NOW - goLive: a positive goLive makes the vacancy
     * live that many seconds ago, a negative one schedules it later.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;

    /** A live vacancy; mode 1 home, 2 online; gender 1 male, 2 female, 3 any; goLive seconds before now. */
    static JSONObject vacancy(String id, int mode, String area, int gender, long goLive, String subject) throws Exception {
        // Every vacancy starts live (status 1) in Karnataka with iso code 91, so only the fields
        // passed in set them apart.
        return new JSONObject().put("data", new JSONObject().put("vacancyID", id).put("status", 1)
                .put("tuitionMode", mode).put("area", area).put("exactLocation", "Lane 1").put("state", "Karnataka")
                .put("isoCode", "91").put("genderPref", gender).put("goLiveAfter", NOW - goLive)
                .put("classCourse", "Class " + id).put("subjectTopic", subject).put("name", "Parent " + id));
    }

    private String uid;
    private ActivityController<Dashboard> controller;

    private Dashboard start(Intent intent, String... areas) throws Exception {
        // The default tutor tutors at home and has a created profile; the second overload lets a
        // test turn either off.
        return start(intent, true, true, areas);
    }

    private Dashboard start(Intent intent, boolean home, boolean created, String... areas) throws Exception {
        // Signs in before seeding so the tutor node and F's applied list can use the returned user
        // ID.
        uid = signIn("+919800000001");
        JSONObject tutor = new JSONObject().put("name", "Ravi Kumar").put("number", "9800000001").put("upi", "ravi@upi")
                .put("isoCode", "91").put("state", "Karnataka").put("male", true).put("homeTutor", home)
                .put("profileCreated", created).put("locationPref", new JSONArray(areas));
        // Ages give the newest-first order H 50, B 100, C 200, D 300, E 400, A 500, F 600 seconds;
        // G goes live an hour from now.
        JSONObject bucket = new JSONObject()
                .put("A", vacancy("A", 1, "Indiranagar", 3, 500, "Physics"))
                .put("B", vacancy("B", 1, "Koramangala", 1, 100, "Physics Mechanics"))
                .put("C", vacancy("C", 1, "Koramangala", 2, 200, "Maths"))
                .put("D", vacancy("D", 1, "Whitefield", 3, 300, "Chemistry"))
                .put("E", vacancy("E", 2, "Online", 3, 400, "Physics"))
                .put("F", vacancy("F", 1, "Indiranagar", 3, 600, "Maths")
                        .put("appliedList", new JSONObject().put(uid, new JSONObject().put("userID", uid))))
                .put("G", vacancy("G", 1, "Indiranagar", 3, -3600, "Maths"))
                .put("H", vacancy("H", 1, "Indiranagar", 3, 50, "Maths"));
        // Moves H to another state than the tutor's Karnataka, so it matches no tab though it is
        // the newest.
        bucket.getJSONObject("H").getJSONObject("data").put("state", "Kerala");
        // Replaces the whole database, so calling start twice in one test begins each from this
        // seed.
        FirebaseDatabase.reset(new JSONObject()
                .put("tutor", new JSONObject().put("account", new JSONObject().put(uid, new JSONObject().put("data", tutor))))
                .put("vacancy", new JSONObject().put("bucket", bucket)).toString());
        controller = Robolectric.buildActivity(Dashboard.class, intent).setup();
        idle();
        return controller.get();
    }

    private static View tab(Dashboard dashboard, int tabNumber) {
        for (Fragment fragment : dashboard.getSupportFragmentManager().getFragments()) {
            // Tabs are told apart by the tabNumber argument, not by their order in the fragment
            // manager.
            if (fragment instanceof DashboardList && fragment.getArguments().getInt("tabNumber") == tabNumber) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + tabNumber);
    }

    /** The class text of each row the tab's list shows. */
    private static List<String> rows(Dashboard dashboard, int tabNumber) {
        ListView list = tab(dashboard, tabNumber).findViewById(R.id.listOfObjects);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // The row text is class and subject joined by " • ", so "Class B • Physics Mechanics"
            // gives "Class B".
            rows.add(text(row, R.id.classSubject).split(" • ")[0]);
        }
        return rows;
    }

    @Test
    public void tabsListWhatTheRulesGiveNewestFirst() throws Exception {
        Dashboard dashboard = start(new Intent(), "Indiranagar", "Koramangala");
        // B newest (male tutor, any area listed), A; C is for women, D outside the areas, E online;
        // G is scheduled and H in another state, so no tab lists them.
        assertEquals(List.of("Class B", "Class A"), rows(dashboard, 1));
        // Tab 2 lists every live, unapplied vacancy in the tutor's state, newest first: B 100, C
        // 200, D 300, E 400, A 500 seconds old.
        assertEquals(List.of("Class B", "Class C", "Class D", "Class E", "Class A"), rows(dashboard, 2));
        // Tab 3 holds only the vacancy the tutor applied to.
        assertEquals(List.of("Class F"), rows(dashboard, 3));
    }

    @Test
    public void tabOneFollowsTheProfile() throws Exception {
        // An online tutor gets the online vacancy; without a profile every one open to men.
        assertEquals(List.of("Class E"), rows(start(new Intent(), false, true), 1));
        // With no created profile, mode and area stop filtering, but C, meant for women, is still
        // left out for this male tutor.
        assertEquals(List.of("Class B", "Class D", "Class E", "Class A"), rows(start(new Intent(), true, false), 1));
    }

    @Test
    public void searchNarrowsRanksAndRestores() throws Exception {
        Dashboard dashboard = start(new Intent(), "Indiranagar", "Koramangala");
        // Searching tab 2 keeps only matching rows: B matches both words, E and A match "physics"
        // alone, and the tie keeps newest first, E at 400 before A at 500.
        Dashboard.searchEditText.setText("physics mechanics");
        assertEquals(List.of("Class B", "Class E", "Class A"), rows(dashboard, 2));
        ListView list = tab(dashboard, 2).findViewById(R.id.listOfObjects);
        TextView keywords = list.getAdapter().getView(0, null, list).findViewById(R.id.keywordText);
        assertEquals("Keywords matched: [physics, mechanics]", keywords.getText().toString());
        // The second result is E; the full list has C in that place.
        list.performItemClick(null, 1, 1);
        assertEquals("E", shadowOf(dashboard).getNextStartedActivity().getStringExtra("vacancyID"));
        Dashboard.searchEditText.setText(" ");
        // A query of only a space restores all five rows.
        assertEquals(5, rows(dashboard, 2).size());
    }

    @Test
    public void closingTheDashboardRemovesTheTabsListeners() throws Exception {
        start(new Intent(), "Indiranagar");
        // One listener per tab while the screen is open; destroy takes all three off.
        assertEquals(3, FirebaseDatabase.listenerCount());
        controller.destroy();
        assertEquals(0, FirebaseDatabase.listenerCount());
    }

    @Test
    public void emptyTabNamesTheAreasAndSharesTheReferralNumber() throws Exception {
        // None of these areas has a vacancy, so tab 1 hides its list and shows the message
        // instead.
        Dashboard dashboard = start(new Intent(), "Jayanagar", "Hebbal", "Yelahanka");
        View tab = tab(dashboard, 1);
        assertEquals(View.GONE, tab.findViewById(R.id.listOfObjects).getVisibility());
        TextView text = tab.findViewById(R.id.noVacancyText);
        // Areas are joined with commas and "and" before the last.
        assertTrue(text.getText().toString().contains("available in Jayanagar, Hebbal and Yelahanka,"));
        text.performClick();
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        // The click starts a chooser that wraps the share intent, whose text ends with the tutor's
        // number as the referral number.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("referral number: 9800000001 to get extra benefits!"));
    }

    @Test
    public void vacancyLinkAndDrawerOpenTheirScreens() throws Exception {
        // A vacancyID extra makes the Dashboard open VacancyProfile at once with the same ID.
        Dashboard dashboard = start(new Intent().putExtra("vacancyID", "A"));
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(VacancyProfile.class.getName(), next.getComponent().getClassName());
        assertEquals("A", next.getStringExtra("vacancyID"));

        int[] items = {R.id.nav_profile, R.id.nav_earning, R.id.nav_students, R.id.nav_rating, R.id.nav_faq, R.id.nav_contacts};
        Class<?>[] screens = {TutorEditProfile.class, WalletActivity.class, ShowList.class, RatingActivity.class, FAQ.class, DrateLinContact.class};
        List<Intent> started = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            // Each click's intent is consumed right away, so the next read returns the next item's
            // screen.
            dashboard.findViewById(items[i]).performClick();
            started.add(shadowOf(dashboard).getNextStartedActivity());
            assertEquals(screens[i].getName(), started.get(i).getComponent().getClassName());
        }
        assertEquals("ravi@upi", started.get(1).getStringExtra("upiID"));
        // The default passed here is true, so a false result proves the extra was sent as false.
        assertFalse(started.get(1).getBooleanExtra("isCanadian", true));
        // ShowList gets choice 1; the default 0 would show if it were missing.
        assertEquals(1, started.get(2).getIntExtra("choice", 0));
        assertEquals("9800000001", started.get(5).getStringExtra("number"));
    }

    @Test
    public void offlineScreensOpenNoInternet() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (Class<? extends Activity> screen : List.of(Dashboard.class, VacancyProfile.class, ShowList.class, RatingActivity.class)) {
            // The redirect happens during setup, so each screen has started NoInternet with both
            // task flags before any idling.
            Intent next = shadowOf(Robolectric.buildActivity(screen).setup().get()).getNextStartedActivity();
            assertEquals(NoInternet.class.getName(), next.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        }
    }
}
