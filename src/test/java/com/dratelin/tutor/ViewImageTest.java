/*
 * Robolectric tests for ViewImage. open builds matching link and name lists plus a start index and
 * starts the activity. click performs a click and then advances the main looper by one second, so
 * that work posted by the click has run before the document name, the "n of m" counter or the
 * image rotation is read. The cases are paging forward and back, rotation returning to 0 on a page
 * change, toasts at both ends of the list, and hidden arrows when there is only one image.
 */
package com.dratelin.tutor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewImageTest extends TestSupport {

    private ViewImage open(int index, String... names) {
        ArrayList<String> links = new ArrayList<>(), nameList = new ArrayList<>(List.of(names));
        for (String name : names) {
            links.add("file:///tmp/" + name + ".png");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewImage.class)
                .putExtra("link_list", links).putExtra("name_list", nameList).putExtra("index", index);
        return Robolectric.buildActivity(ViewImage.class, intent).setup().get();
    }

    private static void click(ViewImage activity, int id) {
        activity.findViewById(id).performClick();
        // Advancing the looper by a second, instead of only idling it, also lets delayed work from
        // the click finish before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void showsIndexedImageAndPagesAndRotates() {
        ViewImage activity = open(1, "Marksheet", "Aadhaar", "Degree");
        assertEquals("Aadhaar", text(activity, R.id.docName));
        assertEquals("2 of 3", text(activity, R.id.imageCount));

        click(activity, R.id.rotateRight);
        // rotateRight adds 90 degrees to the image's rotation and rotateLeft subtracts 90.
        assertEquals(90f, activity.findViewById(R.id.image).getRotation(), 0);
        click(activity, R.id.next);
        assertEquals("Degree", text(activity, R.id.docName));
        assertEquals("3 of 3", text(activity, R.id.imageCount));
        // Paging resets the rotation to 0, so the 90 set on the previous image is gone.
        assertEquals(0f, activity.findViewById(R.id.image).getRotation(), 0);
        click(activity, R.id.rotateLeft);
        assertEquals(-90f, activity.findViewById(R.id.image).getRotation(), 0);
        // From index 2, two previous clicks reach index 0.
        click(activity, R.id.previous);
        click(activity, R.id.previous);
        assertEquals("Marksheet", text(activity, R.id.docName));
        assertEquals("1 of 3", text(activity, R.id.imageCount));
    }

    @Test
    public void pagingStopsAtBothEndsWithToasts() {
        ViewImage activity = open(0, "Marksheet", "Aadhaar");
        // At index 0, previous shows a toast and leaves the counter at "1 of 2".
        click(activity, R.id.previous);
        assertEquals("No previous image!", ShadowToast.getTextOfLatestToast());
        assertEquals("1 of 2", text(activity, R.id.imageCount));
        click(activity, R.id.next);
        // The first next reaches the last image; the second only shows a toast, and the name and
        // counter stay on it.
        click(activity, R.id.next);
        assertEquals("No next image!", ShadowToast.getTextOfLatestToast());
        assertEquals("Aadhaar", text(activity, R.id.docName));
        assertEquals("2 of 2", text(activity, R.id.imageCount));
    }

    @Test
    public void singleImageHidesBothArrows() {
        ViewImage activity = open(0, "Screenshot");
        assertEquals("1 of 1", text(activity, R.id.imageCount));
        assertEquals(View.GONE, activity.findViewById(R.id.previous).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.next).getVisibility());
    }
}
