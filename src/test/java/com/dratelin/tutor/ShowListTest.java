/*
 * Robolectric tests of ShowList, which lists a tutor's students for choice 1 and payments for
 * choice 2. open signs in, resets the database with the account and two vacancies V1 and V2,
 * starts the screen with the choice extra and idles the main looper. rows then renders every
 * adapter position and reads one text view from each. The tests cover ordering, search ranking,
 * empty states, tapping through to the next screen, and listener removal on destroy.
 */
package com.dratelin.tutor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowListTest extends TestSupport {

    /**
     * Every payment has the same amount and vacancy V1. Only the tuition name, UPI id, time and
     * screenshot link vary, so those are what ordering and search can work on.
     */
    private static JSONObject payment(String tuition, String upi, long dateTime, String screenshot) throws Exception {
        return new JSONObject().put("tuitionName", tuition).put("upiID", upi).put("amount", 1500)
                .put("dateTime", dateTime).put("vacancyID", "V1").put("screenshotLink", screenshot);
    }

    private ShowList open(int choice, JSONObject account) throws Exception {
        String uid = signIn("+919800000003");
        // Both vacancies exist in every test so each studentList entry resolves. The account
        // object is placed under the signed-in uid unchanged.
        FirebaseDatabase.reset(new JSONObject()
                .put("tutor", new JSONObject().put("account", new JSONObject().put(uid, account)))
                .put("vacancy", new JSONObject().put("bucket", new JSONObject()
                        .put("V1", DashboardTest.vacancy("V1", 1, "Indiranagar", 3, 100, "Physics"))
                        .put("V2", DashboardTest.vacancy("V2", 2, "Online", 3, 100, "Maths Physics"))))
                .toString());
        ShowList showList = Robolectric.buildActivity(ShowList.class, new Intent().putExtra("choice", choice)).setup().get();
        idle();
        return showList;
    }

    /** The text of one view in each row the list shows. */
    private static List<String> rows(ShowList showList, int textId) {
        ListView list = showList.findViewById(R.id.listOfObjects);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for each position.
            rows.add(text(adapter.getView(i, null, list), textId));
        }
        return rows;
    }

    /**
     * Times rise from Pay1 to Pay3, and only Pay3 has a screenshot link.
     */
    private static JSONObject payments() throws Exception {
        return new JSONObject().put("paymentList", new JSONObject()
                .put("-Pay1", payment("Maths Class 5", "a@upi", 1700000000L, ""))
                .put("-Pay2", payment("Physics Class 11", "b@upi", 1700100000L, ""))
                .put("-Pay3", payment("Physics Maths Class 12", "c@upi", 1700200000L, "file:///shot.png")));
    }

    @Test
    public void studentsListTheirVacancies() throws Exception {
        // The studentList keys k1 then k2 map to V2 then V1, and the rows keep that order, so the
        // list follows the stored entries and is not sorted by vacancy id.
        ShowList showList = open(1, new JSONObject().put("studentList", new JSONObject().put("k1", "V2").put("k2", "V1")));
        assertEquals(List.of("Class V2 • Maths Physics", "Class V1 • Physics"), rows(showList, R.id.classSubject));
        ListView list = showList.findViewById(R.id.listOfObjects);
        // Row 0 is V2, so the started intent must carry V2 and the student flag.
        list.getAdapter().getView(0, null, list).findViewById(R.id.mainCard).performClick();
        Intent next = shadowOf(showList).getNextStartedActivity();
        assertEquals("V2", next.getStringExtra("vacancyID"));
        assertEquals(true, next.getBooleanExtra("isStudent", false));
    }

    @Test
    public void paymentsListNewestFirst() throws Exception {
        ShowList showList = open(2, payments());
        assertEquals(List.of("Physics Maths Class 12", "Physics Class 11", "Maths Class 5"), rows(showList, R.id.tuitionName));
    }

    @Test
    public void leavingTheScreenRemovesItsListener() throws Exception {
        open(2, payments());
        // The payments screen from open stays alive, so destroying this second, students screen
        // must leave exactly one listener.
        Robolectric.buildActivity(ShowList.class, new Intent().putExtra("choice", 1)).setup().destroy();
        assertEquals(1, FirebaseDatabase.listenerCount());
    }

    @Test
    public void searchRanksByMatchedWordsAndRestores() throws Exception {
        ShowList showList = open(2, payments());
        EditText search = showList.findViewById(R.id.searchEditText);
        // Pay1 matches both words and Pay3 matches only "maths", ignoring case, while Pay2 matches
        // neither. So Pay1 ranks first, Pay3 second, and Pay2 is dropped. The keyword label of a
        // row lists the words that row matched.
        search.setText("maths a@upi");
        assertEquals(List.of("Maths Class 5", "Physics Maths Class 12"), rows(showList, R.id.tuitionName));
        assertEquals("Keywords matched: [maths, a@upi]", rows(showList, R.id.keywordText).get(0));
        // An empty query brings back all three payments.
        search.setText("");
        assertEquals(3, rows(showList, R.id.tuitionName).size());

        ShowList students = open(1, new JSONObject().put("studentList", new JSONObject().put("k1", "V1").put("k2", "V2")));
        ((EditText) students.findViewById(R.id.searchEditText)).setText("maths online");
        assertEquals(List.of("Class V2 • Maths Physics"), rows(students, R.id.classSubject));
    }

    @Test
    public void emptyListsSaySo() throws Exception {
        // An account with only a data node has no studentList or paymentList, which must give the
        // empty layout and a message for each choice.
        ShowList students = open(1, new JSONObject().put("data", new JSONObject().put("name", "Ravi")));
        assertEquals(View.VISIBLE, students.findViewById(R.id.noVacancyLayout).getVisibility());
        assertEquals("You don't have any students yet.", text(students, R.id.noVacancyText));
        ShowList payments = open(2, new JSONObject().put("data", new JSONObject().put("name", "Ravi")));
        assertEquals(View.GONE, payments.findViewById(R.id.listOfObjects).getVisibility());
        assertEquals("You don't have any payments yet.", text(payments, R.id.noVacancyText));
    }

    @Test
    public void paymentScreenshotOpensInTheViewer() throws Exception {
        ShowList showList = open(2, payments());
        ListView list = showList.findViewById(R.id.listOfObjects);
        // Row 0 is the newest payment, Pay3, which is the only one with a screenshot.
        list.getAdapter().getView(0, null, list).findViewById(R.id.letterIcon).performClick();
        Intent next = shadowOf(showList).getNextStartedActivity();
        assertEquals("file:///shot.png", next.getStringArrayListExtra("link_list").get(0));
        // The viewer is built from the captured intent, so its one-link list must show "1 of 1"
        // and hide the next button.
        ViewImage viewer = Robolectric.buildActivity(ViewImage.class, next).setup().get();
        assertEquals("1 of 1", text(viewer, R.id.imageCount));
        assertEquals(View.GONE, viewer.findViewById(R.id.next).getVisibility());
    }
}
