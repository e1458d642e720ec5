/*
 * Drives the Authentication activity under Robolectric through sign-up, form checks, OTP failure
 * and resend, verification with no typed code, and login with or without a stored profile. Each
 * test starts the activity, clicks and types through its views, then checks toasts, popups, the
 * next started screen and the profile written under tutor/account/<uid>/data. Helpers from
 * TestSupport seed and read the database, sign in, wait and return the last sent code. The sign-up
 * test also serves the maps replies from a local MockWebServer whose URL it passes through a
 * system property, cleared after each test.
 */
package com.dratelin.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratelin.tutor.model.Tutor;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest extends TestSupport {

    private Authentication activity;
    /**
     * Only the sign-up test creates a server, so the other tests leave this null.
     */
    private MockWebServer server;

    @After
    public void stopServer() throws Exception {
        // The property is process-wide, so clearing it keeps a later test from sending maps
        // requests to this test's shut-down server.
        System.clearProperty("maps.base.url");
        if (server != null) {
            server.shutdown();
        }
    }

    private Authentication start() {
        // setup() takes the activity through create, start and resume before the test touches any
        // view.
        activity = Robolectric.buildActivity(Authentication.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Sets the text directly with no idle, so only work the text change triggers at once has run
     * when this returns.
     */
    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Sends the OTP for the number on the verification screen and types the code the stand-in logged. */
    private void sendAndVerify() {
        // The same button first sends the code and then, once a code is typed, checks it, so the
        // two clicks must come in this order.
        click(R.id.otpAction);
        type(R.id.otpNumber, lastOtp());
        click(R.id.otpAction);
    }

    private String nextScreen() {
        // Consumes the intent; if no screen was started, getNextStartedActivity returns null and
        // this throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static Tutor profile(String uid) {
        DataSnapshot data = read("tutor/account/" + uid + "/data");
        // Null when nothing is stored at that path, so tests can assert a profile was written or
        // not.
        return data.exists() ? data.getValue(Tutor.class) : null;
    }

    @Test
    public void signUpWithCurrentLocationAndLandmarkWritesProfileAndOpensDashboard() throws Exception {
        server = new MockWebServer();
        // MockWebServer answers in queue order, so the reverse geocode reply must come before the
        // place search reply, matching the order the activity asks.
        server.enqueue(new MockResponse().setBody("{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"12 Lake Road, Kolkata\"}]}"));
        server.enqueue(new MockResponse().setBody("{\"status\":\"OK\",\"results\":[{\"name\":\"City Centre\",\"formatted_address\":\"DC Block, Salt Lake\","
                + "\"types\":[\"shopping_mall\"],\"geometry\":{\"location\":{\"lat\":22.588,\"lng\":88.408}}}]}"));
        System.setProperty("maps.base.url", server.url("").toString().replaceAll("/$", ""));
        // The seeded key is what appears as key=map-key in both request paths.
        FirebaseDatabase.reset("{\"others\":{\"specialMapKey\":\"map-key\"}}");
        // Permission, an enabled GPS provider and a simulated fix at 22.57, 88.43 give the
        // activity a location; those numbers come back in the latlng query and the saved latitude
        // and longitude.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.57);
        here.setLongitude(88.43);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(here);

        start();
        click(R.id.signup);
        EditText address = activity.findViewById(R.id.userAddress);
        // The address is filled only after the geocode reply arrives, so the test waits for text
        // before reading it.
        await(() -> address.length() > 0);
        assertEquals("12 Lake Road, Kolkata", address.getText().toString());
        assertEquals("/maps/api/geocode/json?latlng=22.57,88.43&key=map-key", server.takeRequest().getPath());

        click(R.id.landmark);
        View picker = popup();
        ((EditText) picker.findViewById(R.id.locationSearch)).setText("city centre");
        ListView places = picker.findViewById(R.id.locationListView);
        await(() -> places.getAdapter().getCount() > 0);
        assertEquals("/maps/api/place/textsearch/json?query=city%20centre&key=map-key", server.takeRequest().getPath());
        // Picking the first result saves the landmark as name and address joined by ':', and its
        // geometry as latitudeA and longitudeA.
        places.performItemClick(null, 0, 0);

        type(R.id.userName, "Asha Roy");
        type(R.id.countryCode1, "91");
        type(R.id.phoneNumber1, "9876543210");
        type(R.id.userEmail, "asha@example.com");
        type(R.id.referralNumber, "9000000001");
        click(R.id.letsRock);
        // Taken in seconds before verifying, so the registration time written during verification
        // must fall between this and the time read at the end.
        long before = System.currentTimeMillis() / 1000;
        sendAndVerify();

        assertEquals(Dashboard.class.getName(), nextScreen());
        String uid = FirebaseAuth.getInstance().getUid();
        Tutor tutor = profile(uid);
        assertEquals("Asha Roy", tutor.getName());
        // Typed as "91" here; the login test below shows a leading '+' is also removed before
        // saving.
        assertEquals("91", tutor.getIsoCode());
        assertEquals("9876543210", tutor.getNumber());
        assertEquals(uid, tutor.getUserID());
        assertEquals("9000000001", tutor.getReferredBy());
        assertEquals("12 Lake Road, Kolkata", tutor.getAddress());
        assertEquals(22.57, tutor.getLatitude(), 1e-9);
        assertEquals(88.43, tutor.getLongitude(), 1e-9);
        assertEquals("City Centre:DC Block, Salt Lake", tutor.getLandmark());
        assertEquals(22.588, tutor.getLatitudeA(), 1e-9);
        assertEquals(88.408, tutor.getLongitudeA(), 1e-9);
        assertTrue(tutor.getRegistrationTime() >= before && tutor.getRegistrationTime() <= System.currentTimeMillis() / 1000);
    }

    @Test
    public void formChecksStopInOrderWithTheirToast() {
        start();
        click(R.id.signup);
        int[] fields = {R.id.userName, R.id.countryCode1, R.id.phoneNumber1, R.id.userEmail, R.id.userAddress, R.id.landmark};
        String[] toasts = {"Please enter name.", "Please enter country iso code.", "Please enter number.",
                "Please enter email.", "Please enter address.", "Please enter landmark."};
        // Each pass submits with only the fields before i filled and expects field i's toast,
        // proving the checks run in this order and stop at the first empty one.
        for (int i = 0; i < fields.length; i++) {
            click(R.id.letsRock);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // The phone number gets five digits: the sign-up form goes on to the email check, so
            // it does not reject a short number at that point.
            type(fields[i], fields[i] == R.id.phoneNumber1 ? "98765" : "x");
        }
        click(R.id.letsRock);
        // After the form passes, the OTP screen checks the country code before the number.
        type(R.id.countryCode2, "");
        click(R.id.otpAction);
        assertEquals("Please enter country iso code.", ShadowToast.getTextOfLatestToast());
        type(R.id.countryCode2, "91");
        click(R.id.otpAction);
        // This toast shows the five-digit number from the form was carried over to the OTP screen.
        assertEquals("Please enter 10 digit number.", ShadowToast.getTextOfLatestToast());
        type(R.id.phoneNumber2, "");
        click(R.id.otpAction);
        // An empty number gets its own toast, checked before the ten-digit rule.
        assertEquals("Please enter number.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCodeShowsErrorAndResentCodeVerifies() {
        start();
        click(R.id.login);
        // A leading '+' is accepted in the code box.
        type(R.id.countryCode2, "+91");
        type(R.id.phoneNumber2, "9876543210");
        click(R.id.otpAction);
        assertEquals("OTP Sent.", ShadowToast.getTextOfLatestToast());
        String first = lastOtp();
        // Picks whichever of two fixed codes differs from the one sent, so the typed code is
        // always wrong.
        type(R.id.otpNumber, first.equals("000000") ? "111111" : "000000");
        click(R.id.otpAction);
        assertEquals("Error !", popupTitle());
        // A wrong code shows the error popup and starts no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // One entry is logged under this tag for each code sent, so the count shows whether resend
        // really sent a new code.
        int codesSent = ShadowLog.getLogsForTag("FirebaseAuthStub").size();
        click(R.id.resendOtpButton);
        assertEquals(codesSent + 1, ShadowLog.getLogsForTag("FirebaseAuthStub").size());
        type(R.id.otpNumber, lastOtp());
        click(R.id.otpAction);
        // The resent code verifies, and with no profile stored for the number the activity shows
        // this toast, spelled as the activity spells it.
        assertEquals("No account fount\nCreate new account.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void numberVerifiedWithoutATypedCodeSignsIn() throws Exception {
        // The static field is replaced by reflection with an anonymous subclass, and the finally
        // block sets it back to null even when an assertion fails.
        Field provider = PhoneAuthProvider.class.getDeclaredField("instance");
        provider.setAccessible(true);
        // Completes the verification itself, as an instant verification does, instead of sending a code.
        provider.set(null, new PhoneAuthProvider() {
            @Override
            public synchronized void verifyPhoneNumber(String number, long timeout, TimeUnit unit, Activity activity,
                                                       OnVerificationStateChangedCallbacks app, ForceResendingToken token) {
                // Wraps the activity's callbacks: failures pass through, the wrapper's own
                // completion does nothing, and onCodeSent reports completion to the activity with
                // a credential from the sent code, so no code is ever typed.
                super.verifyPhoneNumber(number, timeout, unit, activity, new OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        app.onVerificationFailed(e);
                    }

                    @Override
                    public void onCodeSent(String verificationId, ForceResendingToken sent) {
                        app.onVerificationCompleted(getCredential(verificationId, lastOtp()));
                    }
                }, token);
            }
        });
        try {
            start();
            click(R.id.login);
            type(R.id.countryCode2, "91");
            type(R.id.phoneNumber2, "9876543210");
            click(R.id.otpAction);
            // With no profile stored, completing verification shows the no-account toast and
            // copies the number into the sign-up form.
            assertEquals("No account fount\nCreate new account.", toast());
            assertEquals("9876543210", text(activity, R.id.phoneNumber1));
        } finally {
            provider.set(null, null);
        }
    }

    @Test
    public void loginWithAccountOpensDashboard() {
        // signIn returns the user ID for this number; a data node holding just a name is enough
        // here for login to reach the Dashboard.
        String uid = signIn("+919876543210");
        FirebaseDatabase.getInstance().getReference().child("tutor/account/" + uid + "/data/name").setValue("Asha Roy");
        start();
        click(R.id.login);
        type(R.id.countryCode2, "91");
        type(R.id.phoneNumber2, "9876543210");
        sendAndVerify();
        assertEquals(Dashboard.class.getName(), nextScreen());
    }

    @Test
    public void loginWithoutAccountSavesPrefilledFormWithoutSecondOtp() {
        start();
        click(R.id.login);
        type(R.id.countryCode2, "91");
        type(R.id.phoneNumber2, "9876543210");
        sendAndVerify();
        // No stored profile, so no screen starts and the verified code and number are copied into
        // the sign-up form, the code with a '+'.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("+91", text(activity, R.id.countryCode1));
        assertEquals("9876543210", text(activity, R.id.phoneNumber1));

        type(R.id.userName, "Asha Roy");
        type(R.id.userEmail, "asha@example.com");
        type(R.id.userAddress, "12 Lake Road");
        type(R.id.landmark, "Park:Street");
        type(R.id.referralNumber, "9876543210");
        // Counting log entries before submitting shows that saving this form sends no second code,
        // because the number was already verified.
        int codesSent = ShadowLog.getLogsForTag("FirebaseAuthStub").size();
        click(R.id.letsRock);

        assertEquals(Dashboard.class.getName(), nextScreen());
        assertEquals(codesSent, ShadowLog.getLogsForTag("FirebaseAuthStub").size());
        Tutor tutor = profile(FirebaseAuth.getInstance().getUid());
        assertEquals("Asha Roy", tutor.getName());
        // The form showed "+91" but the saved code is "91", so the '+' is removed before saving.
        assertEquals("91", tutor.getIsoCode());
        // The referral number equals the tutor's own number, and no referrer is saved.
        assertNull(tutor.getReferredBy());
    }
}
