/*
 * Exercises the FAQ screen: its merged list of general questions and the signed-in tutor's own
 * questions, keyword search, answer toggling, and the popup that posts, updates or deletes a
 * question. Before each test, a tutor is signed in and the database is seeded with two answered
 * general questions, one own question and one question from another user; the screen is then
 * opened and its list view kept in list. questions() reads the adapter's items, so it sees every
 * entry, while keyword and answer checks read laid-out child rows. Tests write to the database
 * through live references, and the screen is expected to follow those writes without reopening.
 */
package com.dratelin.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dratelin.tutor.model.FAQModel;
import com.google.firebase.database.DataSnapshot;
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
public class FAQTest extends ScreenTestSupport {

    private String uid;
    private FAQ faq;
    private ListView list;

    @Before
    public void openFaq() throws Exception {
        // The returned user ID is written into q1, so that question counts as the tutor's own.
        uid = signIn("+919876543210");
        // q2 belongs to another user and is expected never to be listed.
        FirebaseDatabase.reset("{\"faq\":{\"list\":{"
                + "\"a\":{\"question\":\"How do I reset my password\",\"answer\":\"Use the OTP screen\"},"
                + "\"b\":{\"question\":\"When is the fee paid\",\"answer\":\"Monthly\"}},"
                + "\"questionList\":{"
                + "\"q1\":{\"question\":\"Can I teach online\",\"userID\":\"" + uid + "\",\"postTime\":1},"
                + "\"q2\":{\"question\":\"Question of another tutor\",\"userID\":\"other\",\"postTime\":2}}}}");
        faq = Robolectric.buildActivity(FAQ.class).setup().get();
        idle();
        list = faq.findViewById(R.id.qnaList);
    }

    private List<String> questions() {
        idle();
        List<String> texts = new ArrayList<>();
        // Goes through the adapter rather than child views, so items that are not laid out are
        // still counted.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((FAQModel) list.getAdapter().getItem(i)).getQuestion());
        }
        return texts;
    }

    /**
     * Returns null once the latest popup has been dismissed, which lets tests assert that a dialog
     * closed.
     */
    public static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window.isShowing() ? window.getContentView() : null;
    }

    private void search(String text) {
        ((EditText) faq.findViewById(R.id.searchEditText)).setText(text);
        idle();
    }

    @Test
    public void showsGeneralListThenOwnQuestionsLive() {
        // General questions come first (a, then b), followed by the tutor's own; q2 is left out.
        assertEquals(List.of("How do I reset my password", "When is the fee paid", "Can I teach online"), questions());

        FirebaseDatabase.getInstance().getReference().child("faq/list/c/question").setValue("How do I apply");
        // A general question added live lands after the existing general ones but ahead of the
        // tutor's own question.
        assertEquals(List.of("How do I reset my password", "When is the fee paid", "How do I apply", "Can I teach online"), questions());
        // q3 gets its question before its user ID. Once both are set, it is expected at index 4,
        // after all four earlier items.
        FirebaseDatabase.getInstance().getReference().child("faq/questionList/q3/question").setValue("Is travel paid");
        FirebaseDatabase.getInstance().getReference().child("faq/questionList/q3/userID").setValue(uid);
        assertEquals("Is travel paid", questions().get(4));
    }

    @Test
    public void searchRanksByMatchedWordsAndEmptyBoxRestores() {
        // Each question is scored by how many of the query's words it contains.
        search("fee paid password");
        assertEquals(List.of("When is the fee paid", "How do I reset my password"), questions());
        // Matched words are listed in query order.
        assertEquals("Keywords matched: [fee, paid]", text(list.getChildAt(0), R.id.keywordText));
        assertEquals("Keywords matched: [password]", text(list.getChildAt(1), R.id.keywordText));

        // A blank query counts as empty: all three items return and the keyword line is hidden.
        search(" ");
        assertEquals(3, questions().size());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.keywordText).getVisibility());
    }

    @Test
    public void answeredQuestionExpandsAndCollapsesUnansweredOpensEditor() {
        questions();
        View row = list.getChildAt(0);
        // Row 0 is the first general question, which has an answer, so each click toggles its
        // answer panel.
        row.findViewById(R.id.questionText).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.answerLayout).getVisibility());
        assertEquals("Use the OTP screen", text(row, R.id.answerText));
        row.findViewById(R.id.questionText).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.answerLayout).getVisibility());

        // Row 2 is the tutor's own unanswered question. A click opens the editor prefilled, with
        // its buttons relabelled for updating and deleting.
        list.getChildAt(2).findViewById(R.id.questionText).performClick();
        assertEquals("Can I teach online", text(popup(), R.id.questionEditText));
        assertEquals("Update", text(popup(), R.id.submit));
        assertEquals("Delete", text(popup(), R.id.cancel));
    }

    @Test
    public void postedQuestionIsSavedAndNotifiesAdmins() throws Exception {
        // Post times are stored in whole seconds, so the time window is taken in seconds too.
        long before = System.currentTimeMillis() / 1000L;
        // The question-not-found link opens an empty editor for a new question.
        faq.findViewById(R.id.questionNotFound).performClick();
        ((EditText) popup().findViewById(R.id.questionEditText)).setText("  Do I need a degree  ");
        popup().findViewById(R.id.submit).performClick();
        idle();

        assertEquals("Question posted!", ShadowToast.getTextOfLatestToast());
        // A successful post closes the editor.
        assertNull(popup());
        DataSnapshot posted = null;
        // The new question has a generated key, so it is found by its trimmed text.
        for (DataSnapshot child : read("faq/questionList").getChildren()) {
            if ("Do I need a degree".equals(child.child("question").getValue(String.class))) {
                posted = child;
            }
        }
        assertEquals(uid, posted.child("userID").getValue(String.class));
        // Must fall between the second before posting and now.
        long postTime = posted.child("postTime").getValue(Long.class);
        assertTrue(postTime >= before && postTime <= System.currentTimeMillis() / 1000L);
        assertTrue(questions().contains("Do I need a degree"));

        // Admins are notified by a message titled "Question posted by Tutor", whose body keeps the
        // <name> placeholder unfilled.
        assertEquals("Dear <name>! A tutor has posted new question in FAQ activity, please provide the answer asap!",
                fcm.request("Question posted by Tutor"));
    }

    @Test
    public void ownQuestionIsUpdatedThenDeleted() {
        questions();
        // Opens the editor on q1, the tutor's own question at row 2.
        list.getChildAt(2).findViewById(R.id.questionText).performClick();
        ((EditText) popup().findViewById(R.id.questionEditText)).setText("Can I teach two subjects");
        popup().findViewById(R.id.submit).performClick();
        idle();
        assertEquals("Question updated!", ShadowToast.getTextOfLatestToast());
        // The update rewrites q1 in place and leaves its owner unchanged.
        assertEquals("Can I teach two subjects", read("faq/questionList/q1/question").getValue(String.class));
        assertEquals(uid, read("faq/questionList/q1/userID").getValue(String.class));
        assertEquals("Can I teach two subjects", questions().get(2));

        list.getChildAt(2).findViewById(R.id.questionText).performClick();
        // The cancel button, labelled Delete in edit mode, removes q1.
        popup().findViewById(R.id.cancel).performClick();
        idle();
        assertEquals("Query deleted!", ShadowToast.getTextOfLatestToast());
        assertFalse(read("faq/questionList/q1").exists());
        // Only the two general questions remain.
        assertEquals(2, questions().size());
    }

    @Test
    public void emptyQuestionIsRefusedWhenPostingAndUpdating() throws Exception {
        // Three spaces trim to empty, which must be refused.
        faq.findViewById(R.id.questionNotFound).performClick();
        ((EditText) popup().findViewById(R.id.questionEditText)).setText("   ");
        popup().findViewById(R.id.submit).performClick();
        idle();
        assertEquals("Please enter your query!", ShadowToast.getTextOfLatestToast());
        // No question is added and no notification is sent.
        assertEquals(2, read("faq/questionList").getChildrenCount());
        fcm.none();
        // Tapping the background dismisses the editor before the update case.
        popup().findViewById(R.id.background).performClick();

        questions();
        list.getChildAt(2).findViewById(R.id.questionText).performClick();
        ((EditText) popup().findViewById(R.id.questionEditText)).setText("");
        popup().findViewById(R.id.submit).performClick();
        idle();
        // A second refusal toast brings the count to 2, and q1 keeps its text.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Can I teach online", read("faq/questionList/q1/question").getValue(String.class));
    }

    @Test
    public void newSearchForgetsOldMatchesAndTiesKeepListOrder() {
        search("fee paid");
        // Each item matches one word of the new query (password, fee, can), so all tie and keep
        // list order. The fee row shows only fee, not paid from the earlier search.
        search("can fee password");
        assertEquals(List.of("How do I reset my password", "When is the fee paid", "Can I teach online"), questions());
        assertEquals("Keywords matched: [fee]", text(list.getChildAt(1), R.id.keywordText));
    }

    @Test
    public void leavingTheScreenRemovesBothListeners() {
        // The open screen holds two database listeners.
        assertEquals(2, FirebaseDatabase.listenerCount());
        // A second screen that is created and destroyed must leave the count at 2, so destroying
        // it removes both of its listeners.
        Robolectric.buildActivity(FAQ.class).setup().destroy();
        assertEquals(2, FirebaseDatabase.listenerCount());
    }

    @Test
    public void readErrorShowsDatabaseErrorPopup() {
        // Only reads of the own-questions node fail, and the error popup quotes the given message.
        FirebaseDatabase.failReads("faq/questionList", "Permission denied");
        Robolectric.buildActivity(FAQ.class).setup();
        idle();
        assertEquals("Database Error", text(popup(), R.id.title_text));
        assertEquals("Message: Permission denied", text(popup(), R.id.message_text));
    }
}
