/*
 * Checks how screens behave with no active network. The splash and sign-in screens are expected to
 * redirect to the no-internet screen. That screen's refresh button returns to the splash only once
 * a network is present, and its back button asks before closing. goOffline() saves the active
 * network from the shadowed connectivity manager and then clears it.
 */
package com.dratelin.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoInternetTest extends TestSupport {

    private ConnectivityManager connectivity;
    private NetworkInfo network;

    @Before
    public void goOffline() {
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so a test can restore it to simulate coming back online.
        network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @Test
    public void refreshReturnsToSplashOnceOnline() {
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(NoInternet.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        NoInternet noInternet = Robolectric.buildActivity(NoInternet.class).setup().get();
        noInternet.findViewById(R.id.refreshButton).performClick();
        // While still offline, refresh shows the No Internet popup and starts nothing.
        assertEquals("No Internet", popupTitle());
        assertNull(shadowOf(noInternet).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the saved network back, refresh starts the splash screen.
        noInternet.findViewById(R.id.refreshButton).performClick();
        assertEquals(Splash.class.getName(), shadowOf(noInternet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void authenticationOfflineGoesToNoInternet() {
        Activity authentication = Robolectric.buildActivity(Authentication.class).setup().get();
        assertEquals(NoInternet.class.getName(), shadowOf(authentication).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOfflineAsksBeforeLeaving() {
        NoInternet noInternet = Robolectric.buildActivity(NoInternet.class).setup().get();
        // Back first asks with an Exit? popup and keeps the screen open; the popup's bottom button
        // confirms.
        noInternet.onBackPressed();
        assertEquals("Exit?", popupTitle());
        assertFalse(noInternet.isFinishing());
        popup().findViewById(R.id.bottom_button).performClick();
        assertTrue(noInternet.isFinishing());
    }
}
