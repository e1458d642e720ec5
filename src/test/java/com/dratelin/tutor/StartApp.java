/*
 * Starts Splash with whatever the database holds, then builds and idles each activity the current
 * one starts, until a screen starts none. It prints that last screen's name and the texts of its
 * visible views. It does not extend TestSupport, so none of that class's per-test reset runs; only
 * its idle helper is used.
 */
package com.dratelin.tutor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: launches Splash, follows the screens it opens, and prints the screen it
 * reaches with its visible texts. Run on its own with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(Splash.class).setup().get();
        TestSupport.idle();
        Intent next;
        // Each screen is built from the very intent the previous one started, so extras such as
        // ids carry through.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, next).setup().get();
            TestSupport.idle();
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not shown ends the walk for its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Only non-empty texts are printed, each indented two spaces, in depth-first layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
