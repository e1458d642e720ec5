/*
 * Robolectric tests of the ratings screen. Each test signs a tutor in, writes a ratingList under
 * that tutor's account in the database, opens RatingActivity and idles the main looper so the
 * database callbacks reach the views. The tests then check the list rows, the average and count
 * labels, the empty-state layout, and the database's listener count after a screen is destroyed.
 */
package com.dratelin.tutor;

import static org.junit.Assert.assertEquals;

import android.view.View;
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
public class RatingActivityTest extends TestSupport {

    /**
     * Sign-in comes first so the uid is known for the account path. The reset replaces the whole
     * database, so only this tutor's name and ratings exist.
     */
    private RatingActivity open(JSONObject ratingList) throws Exception {
        String uid = signIn("+919800000004");
        FirebaseDatabase.reset(new JSONObject().put("tutor", new JSONObject().put("account", new JSONObject()
                .put(uid, new JSONObject().put("data", new JSONObject().put("name", "Ravi")).put("ratingList", ratingList))))
                .toString());
        RatingActivity activity = Robolectric.buildActivity(RatingActivity.class).setup().get();
        idle();
        return activity;
    }

    private static JSONObject rating(String name, double rating, long dateTime) throws Exception {
        return new JSONObject().put("name", name).put("rating", rating).put("dateTime", dateTime).put("description", "Good");
    }

    @Test
    public void ratingsListNewestFirstWithAverageAndCount() throws Exception {
        // The times put Meera newest, then Zoya, then Arjun, so the expected order differs from
        // insertion order. The average is (4 + 5 + 2.5) / 3 = 3.833..., which is shown with one
        // decimal as "3.8".
        RatingActivity activity = open(new JSONObject()
                .put("r1", rating("Meera", 4, 1700300000L))
                .put("r2", rating("Arjun", 5, 1700100000L))
                .put("r3", rating("Zoya", 2.5, 1700200000L)));
        ListView list = activity.findViewById(R.id.ratingList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built straight from the adapter with no recycled view, so this reads
            // what every position would show without any scrolling.
            names.add(text(list.getAdapter().getView(i, null, list), R.id.name));
        }
        assertEquals(List.of("Meera", "Zoya", "Arjun"), names);
        assertEquals("3.8", text(activity, R.id.averageRate));
        assertEquals("3 Reviews", text(activity, R.id.reviewCount));
        assertEquals(View.GONE, activity.findViewById(R.id.noRatingLayout).getVisibility());
    }

    @Test
    public void noRatingsShowsTheEmptyLayout() throws Exception {
        RatingActivity activity = open(new JSONObject());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noRatingLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ratingList).getVisibility());
        assertEquals("0 Reviews", text(activity, R.id.reviewCount));
    }

    @Test
    public void leavingTheScreenRemovesItsListener() throws Exception {
        // The screen from open stays alive while the second one is destroyed, so a count of 1
        // means only the surviving screen's listener is still registered.
        open(new JSONObject());
        Robolectric.buildActivity(RatingActivity.class).setup().destroy();
        assertEquals(1, FirebaseDatabase.listenerCount());
    }
}
