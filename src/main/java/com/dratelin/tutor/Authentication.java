/*
 * Handles phone-number sign-up and login for a tutor, with three stacked layouts (main, signup
 * form, number verification) that slide in and out by animating translationX. The signup form
 * fills a Tutor object, and a one-time code sent through Firebase PhoneAuthProvider signs the user
 * in. The record is then read or written under the "account/<uid>" child of the "tutor" node
 * before Dashboard opens. Click handlers share state through isLogin, isActionVerify,
 * isVerifiedNumber and activeLayoutNumber, and the back key walks activeLayoutNumber back one step
 * at a time. A location path asks for permission, turns on GPS, takes one fix and reverse-geocodes
 * it into the address field, using a map key that getMapApi reads from the database.
 */
package com.dratelin.tutor;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dratelin.tutor.model.Tutor;
import com.dratelin.tutor.popup.BottomPopup;
import com.dratelin.tutor.popup.LocationSetter;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Authentication extends AppCompatActivity {

    /**
     * All three layouts stay in the hierarchy. Which one is in view depends only on its
     * translationX: 0 shows it, while plus or minus 1100 parks it to one side.
     */
    private ConstraintLayout main_layout, signup_layout, number_verification_layout;
    private TextView otpAction, landmark;
    /**
     * The country code and number fields come in two pairs: the "1" pair sits on the signup form
     * and the "2" pair on the verification screen. Submitting the signup form copies the "1"
     * values into the "2" pair, and sendOTP and resendOTP read only the "2" pair.
     */
    private EditText countryCode1, userName, phoneNumber1, userEmail, userAddress, countryCode2, phoneNumber2, otpNumber, referralNumber;
    private RadioButton maleRadio;
    private ProgressBar progressBar;
    private LinearLayout otpSubLayout;
    private FirebaseAuth auth;
    private DatabaseReference databaseReference;
    private Intent nextActivity;
    /**
     * After normalising, countryCode always starts with "+". The send methods set mobileNumber,
     * onCodeSent sets verificationID, and mapAPI stays null until the asynchronous read in
     * getMapApi returns.
     */
    private String countryCode, mobileNumber, verificationID, mapAPI;
    /**
     * Holds the token from the latest onCodeSent, and resendOTP passes it to force a new code.
     * While it is null, resendOTP falls back to sendOTP.
     */
    private PhoneAuthProvider.ForceResendingToken token;
    /**
     * Set only when automatic verification delivers a credential. The otpAction handler uses it in
     * place of a typed code and then clears it.
     */
    private PhoneAuthCredential verifiedCredential;
    /**
     * resent guards the single retry after a failed send, and only onCreate sets it to false.
     * isActionVerify switches otpAction between sending and verifying. isVerifiedNumber means this
     * session already signed in with the number on the form. isLogin starts as the Java default
     * false, so sign-in is treated as signup unless the login button set it.
     */
    private boolean resent, isActionVerify, isVerifiedNumber, isLogin;
    /**
     * Collects the form values, the location and, after sign-in, the number and user id. The same
     * object is handed to LocationSetter and written to the database as the account data.
     */
    private Tutor tutor;
    /**
     * 0 is the main layout, 1 the signup form and 2 the verification screen. backToPreviousLayout
     * reads it to decide where back leads.
     */
    private int activeLayoutNumber;
    private TextView resendOtpButton;
    /**
     * Written by the location callback, but copied into tutor only when reverse geocoding returns
     * status "OK".
     */
    private double latitude, longitude;
    private LocationRequest locationRequest;
    /**
     * One request code is used both for the location permission request and for the GPS settings
     * resolution. Both results therefore come back checked against this value.
     */
    private final int LOCATION_CODE = 32;
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));

        // With no network the activity only starts NoInternet, with flags that clear the task. No
        // views, listeners or fields are set up in that branch.
        if (!isNetworkConnected()) {
            Intent noInternet = new Intent(Authentication.this, NoInternet.class);
            noInternet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(noInternet);

        } else {
            // The optional vacancy id is passed on to Dashboard, but only when it is present and
            // not empty.
            String vacancyID = getIntent().getStringExtra("vacancyID");
            auth = FirebaseAuth.getInstance();
            // Every database read and write below goes under this "tutor" node, except the map key
            // read.
            databaseReference = FirebaseDatabase.getInstance().getReference().child("tutor");

            main_layout = findViewById(R.id.main_layout);
            signup_layout = findViewById(R.id.signup_layout);
            number_verification_layout = findViewById(R.id.number_verification_layout);

            TextView signupButton = findViewById(R.id.signup);
            TextView loginButton = findViewById(R.id.login);
            TextView letsRockButton = findViewById(R.id.letsRock);
            TextView termsButton = findViewById(R.id.termsAndConditions);
            TextView privacyButton = findViewById(R.id.privacyPolicy);
            otpAction = findViewById(R.id.otpAction);
            landmark = findViewById(R.id.landmark);
            userName = findViewById(R.id.userName);
            countryCode1 = findViewById(R.id.countryCode1);
            phoneNumber1 = findViewById(R.id.phoneNumber1);
            userEmail = findViewById(R.id.userEmail);
            userAddress = findViewById(R.id.userAddress);
            countryCode2 = findViewById(R.id.countryCode2);
            phoneNumber2 = findViewById(R.id.phoneNumber2);
            otpNumber = findViewById(R.id.otpNumber);
            resendOtpButton = findViewById(R.id.resendOtpButton);
            referralNumber = findViewById(R.id.referralNumber);
            maleRadio = findViewById(R.id.maleRadio);
            progressBar = findViewById(R.id.progressBar);
            otpSubLayout = findViewById(R.id.otpSubLayout);

            // Parks the signup layout 1100 pixels to the left and the verification layout 1100
            // pixels to the right. The buttons later animate one of them back to 0 to bring it
            // into view.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(signup_layout, "translationX", -1100);
            objectAnimator.setDuration(500);
            objectAnimator.start();

            objectAnimator = ObjectAnimator.ofFloat(number_verification_layout, "translationX", 1100);
            objectAnimator.setDuration(500);
            objectAnimator.start();

            // countryCode gets a starting value here. The signup submit and the send methods
            // replace it with the typed code before any number is sent.
            countryCode = "+91";
            tutor = new Tutor();
            resent = false;
            isActionVerify = false;
            isVerifiedNumber = false;
            activeLayoutNumber = 0;

            // One intent is built once and reused by every path that reaches the dashboard. Its
            // NEW_TASK and CLEAR_TASK flags leave this activity out of the back stack.
            nextActivity = new Intent(Authentication.this, Dashboard.class);
            if (vacancyID != null && !vacancyID.isEmpty())
                nextActivity.putExtra("vacancyID", vacancyID);
            nextActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // The map key fetch starts here. Until it returns, the landmark picker only logs, and
            // getAddress does nothing.
            mRequestQueue = Volley.newRequestQueue(Authentication.this);
            getMapApi();

            signupButton.setOnClickListener(v -> {
                // A fresh signup clears isVerifiedNumber, so submitting the form goes through
                // phone verification unless the login branch has just set it again.
                isVerifiedNumber = false;
                ObjectAnimator objectAnimator12 = ObjectAnimator.ofFloat(main_layout, "translationX", 1100);
                objectAnimator12.setDuration(500);
                objectAnimator12.start();

                signup_layout.setVisibility(View.VISIBLE);
                objectAnimator12 = ObjectAnimator.ofFloat(signup_layout, "translationX", 0);
                objectAnimator12.setDuration(500);
                objectAnimator12.start();
                activeLayoutNumber = 1;

                // getCurrentLocation checks the permission itself: it requests it when missing,
                // turns on GPS when needed, or starts the single location fix.
                getCurrentLocation();

                if (ContextCompat.checkSelfPermission(Authentication.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Authentication.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_CODE);
                }
            });

            // Slides the main layout left and brings the verification screen in, reset to send
            // mode with the code entry hidden and emptied.
            loginButton.setOnClickListener(v -> {
                ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(main_layout, "translationX", -1100);
                objectAnimator1.setDuration(500);
                objectAnimator1.start();

                number_verification_layout.setVisibility(View.VISIBLE);

                otpSubLayout.setVisibility(View.GONE);
                otpNumber.setText("");
                otpAction.setText("Send OTP");
                isActionVerify = false;

                objectAnimator1 = ObjectAnimator.ofFloat(number_verification_layout, "translationX", 0);
                objectAnimator1.setDuration(500);
                objectAnimator1.start();

                // isLogin decides what a successful sign-in leads to: an existing account goes to
                // the dashboard, and a missing one sends the user back to the signup form.
                isLogin = true;
                activeLayoutNumber = 2;
            });

            landmark.setOnClickListener(v -> {
                // The picker needs the map key read by getMapApi. Before that read returns, or if
                // the key is absent, a tap only writes a log line.
                if (mapAPI != null && !mapAPI.isEmpty()) {
                    LocationSetter locationSetter = new LocationSetter(Authentication.this, landmark, mapAPI, 1);
                    locationSetter.setTutor(tutor);
                    locationSetter.show(v);
                } else {
                    Log.d("myapp_tutor", "Map API key not found in database");
                }
            });

            letsRockButton.setOnClickListener(v -> {
                // Fields are checked in order: name, country code, number, email, address,
                // landmark. The first empty one shows a toast and stops the submit, and the fields
                // already passed have been copied into tutor by then.
                if (userName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(Authentication.this, "Please enter name.", Toast.LENGTH_SHORT).show();
                } else {
                    tutor.setName(userName.getText().toString().trim());
                    String code1 = countryCode1.getText().toString().trim();
                    if (code1.isEmpty()) {
                        Toast.makeText(Authentication.this, "Please enter country iso code.", Toast.LENGTH_SHORT).show();
                    } else {
                        // Normalises to a leading plus, so "91" becomes "+91" and "+91" stays as
                        // it is.
                        if (code1.contains("+")) countryCode = code1;
                        else countryCode = "+" + code1;

                        // The raw text, without the added plus, is copied to the verification
                        // screen. sendOTP normalises it again there.
                        countryCode2.setText(code1);
                        if (phoneNumber1.getText().toString().trim().isEmpty()) {
                            Toast.makeText(Authentication.this, "Please enter number.", Toast.LENGTH_SHORT).show();
                        } else {
                            phoneNumber2.setText(phoneNumber1.getText().toString().trim());
                            // tutor.getNumber is set only after a sign-in. If the form number now
                            // differs, for example "9876543210" was verified and the form holds
                            // "9876543211", the number has to be verified again.
                            if (tutor.getNumber() != null && (phoneNumber1.getText().toString().trim().compareTo(tutor.getNumber()) != 0))
                                isVerifiedNumber = false;

                            // The plus sign is dropped, e.g. "+91" and "91" both give "91", to
                            // compare with the stored iso code.
                            if (tutor.getIsoCode() != null && (code1.replaceAll("\\+", "").compareTo(tutor.getIsoCode()) != 0))
                                isVerifiedNumber = false;

                            if (userEmail.getText().toString().trim().isEmpty()) {
                                Toast.makeText(Authentication.this, "Please enter email.", Toast.LENGTH_SHORT).show();
                            } else {
                                tutor.setEmail(userEmail.getText().toString().trim());
                                // Gender is stored as a boolean that is true only when the male
                                // radio button is checked.
                                tutor.setMale(maleRadio.isChecked());

                                if (userAddress.getText().toString().trim().isEmpty()) {
                                    Toast.makeText(Authentication.this, "Please enter address.", Toast.LENGTH_SHORT).show();
                                } else {
                                    tutor.setAddress(userAddress.getText().toString().trim());
                                    if (landmark.getText().toString().isEmpty()) {
                                        Toast.makeText(Authentication.this, "Please enter landmark.", Toast.LENGTH_SHORT).show();
                                    } else {
                                        tutor.setLandmark(landmark.getText().toString());

                                        // The referral is stored unless it equals the tutor's own
                                        // number. An empty field with no number on record still
                                        // stores "", because "".equals(null) is false.
                                        String referred = referralNumber.getText().toString().trim();
                                        if (!referred.equals(tutor.getNumber())) {
                                            tutor.setReferredBy(referred);
                                        }

                                        // Every account saved from this screen starts with no
                                        // profile, unverified and not blocked.
                                        tutor.setProfileCreated(false);
                                        tutor.setVerified(false);
                                        tutor.setBlocked(false);

                                        // This branch runs only after a login sign-in that found
                                        // no account, so auth.getUid() already belongs to the
                                        // signed-in number. The record is written and the
                                        // dashboard opens without sending another code.
                                        if (isVerifiedNumber) {
                                            progressBar.setVisibility(View.GONE);
                                            databaseReference.child("account").child(auth.getUid()).child("data").setValue(tutor);

                                            Log.d("myapp_tutor", "Changing activity to dashboard");
                                            startActivity(nextActivity);
                                        } else {
                                            // An unverified number goes to the verification screen
                                            // in send mode. isLogin is still false there, so the
                                            // sign-in that follows is handled as a new signup.
                                            ObjectAnimator objectAnimator13 = ObjectAnimator.ofFloat(signup_layout, "translationX", -1100);
                                            objectAnimator13.setDuration(500);
                                            objectAnimator13.start();

                                            number_verification_layout.setVisibility(View.VISIBLE);

                                            otpSubLayout.setVisibility(View.GONE);
                                            otpNumber.setText("");
                                            otpAction.setText("Send OTP");
                                            isActionVerify = false;

                                            objectAnimator13 = ObjectAnimator.ofFloat(number_verification_layout, "translationX", 0);
                                            objectAnimator13.setDuration(500);
                                            objectAnimator13.start();

                                            activeLayoutNumber = 2;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });

            termsButton.setOnClickListener(v -> {
                // The terms and privacy buttons each open a fixed web page in whatever app handles
                // ACTION_VIEW.
                Uri uri = Uri.parse("https://tutor-app.example/terms/");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            });

            privacyButton.setOnClickListener(v -> {
                Uri uri = Uri.parse("https://tutor-app.example/privacy_policy/");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            });

            otpAction.setOnClickListener(v -> {
                // One button does two jobs. It sends the code until onCodeSent sets
                // isActionVerify, then it verifies. Opening the verification screen resets it to
                // sending. A number verified without a typed code is signed in at once.
                if (!isActionVerify && verifiedCredential == null) sendOTP(v);
                else {
                    String otp = otpNumber.getText().toString();
                    if (otp.isEmpty() && verifiedCredential == null) {
                        Toast.makeText(Authentication.this, "Please enter OTP.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The progress bar is hidden in each sign-in outcome except an existing
                        // account, where the dashboard intent replaces this task.
                        progressBar.setVisibility(View.VISIBLE);

                        // The typed code is only verified after onCodeSent, so verificationID
                        // holds the id from the latest send or resend.
                        PhoneAuthCredential phoneAuthCredential = verifiedCredential != null ? verifiedCredential : PhoneAuthProvider.getCredential(verificationID, otp);
                        // Cleared before signing in, so a later tap cannot reuse an automatic
                        // credential and goes back to using the typed code.
                        verifiedCredential = null;
                        auth.signInWithCredential(phoneAuthCredential).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                            @Override
                            public void onSuccess(AuthResult authResult) {
                                // Number fields are filled from the values used to send the code,
                                // not from the signup form. "+91" is stored as "91", and the
                                // WhatsApp-style number starts equal to the phone number.
                                tutor.setIsoCode(countryCode.replaceAll("\\+", ""));
                                tutor.setNumber(mobileNumber);
                                tutor.setWpNumber(mobileNumber);
                                tutor.setUserID(auth.getUid());
                                tutor.setAppVersion(BuildConfig.VERSION_NAME);
                                // Registration time is in whole seconds since the epoch, and the
                                // last-seen time starts equal to it.
                                tutor.setRegistrationTime(System.currentTimeMillis() / 1000);
                                tutor.setLastSeenTime(tutor.getRegistrationTime());

                                // One read of the account node picks among three outcomes: the
                                // account exists, login found no account, or a signup creates the
                                // account.
                                databaseReference.child("account").child(auth.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        // An existing account is never overwritten here. A signup
                                        // attempt only gets a toast, and both flows continue to
                                        // the dashboard.
                                        if (snapshot.exists()) {
                                            if (!isLogin) {
                                                Toast.makeText(Authentication.this, "Already registered!", Toast.LENGTH_SHORT).show();
                                            }

                                            Log.d("myapp_tutor", "Changing activity to dashboard");
                                            startActivity(nextActivity);
                                        } else if (isLogin) {
                                            progressBar.setVisibility(View.GONE);
                                            Toast.makeText(Authentication.this, "No account fount\nCreate new account.", Toast.LENGTH_SHORT).show();

                                            // Clearing isLogin makes back from the verification
                                            // screen return to the signup form, and makes a later
                                            // sign-in count as a signup.
                                            isLogin = false;
                                            isActionVerify = false;
                                            Log.d("myapp_tutor", "No account found");
                                            isVerifiedNumber = true;
                                            // Prefilled with a leading "+", which the comparison
                                            // on submit drops to match the stored iso code.
                                            countryCode1.setText("+" + tutor.getIsoCode());
                                            phoneNumber1.setText(tutor.getNumber());

                                            // Slides the verification screen out to the right and
                                            // the signup form in from the left, which is the
                                            // reverse of the submit path.
                                            ObjectAnimator objectAnimator13 = ObjectAnimator.ofFloat(number_verification_layout, "translationX", 1100);
                                            objectAnimator13.setDuration(500);
                                            objectAnimator13.start();

                                            signup_layout.setVisibility(View.VISIBLE);
                                            objectAnimator13 = ObjectAnimator.ofFloat(signup_layout, "translationX", 0);
                                            objectAnimator13.setDuration(500);
                                            objectAnimator13.start();
                                            activeLayoutNumber = 1;
                                        } else {
                                            progressBar.setVisibility(View.GONE);

                                            // A new signup with no existing record writes the
                                            // collected tutor and opens the dashboard.
                                            databaseReference.child("account").child(auth.getUid()).child("data").setValue(tutor);

                                            Log.d("myapp_tutor", "Changing activity to dashboard");
                                            startActivity(nextActivity);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {
                                        // A read that is cancelled or denied leaves the user
                                        // signed in but still on this screen, with the error
                                        // shown.
                                        progressBar.setVisibility(View.GONE);
                                        Toast.makeText(Authentication.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                                        Log.d("myapp_tutor", "Database error from authentication message: " + error.getMessage());
                                    }
                                });
                            }
                        }).addOnFailureListener(e -> {
                            // Any sign-in failure, such as a wrong or expired code, shows the
                            // exception message in a popup and leaves the screen as it was.
                            progressBar.setVisibility(View.GONE);

                            BottomPopup bottomPopup = new BottomPopup(Authentication.this);
                            bottomPopup.setTitle("Error !");
                            bottomPopup.setMessage("Message: " + e.getMessage());
                            bottomPopup.setTopText("Okay");
                            bottomPopup.show(findViewById(android.R.id.content).getRootView());
                        });
                    }
                }
            });


            // High accuracy, with a 5 second interval and a 2 second fastest interval. It is built
            // at the end of onCreate but read only from handlers and callbacks that run after
            // onCreate returns, by both getCurrentLocation and turnOnGPS.
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(5 * 1000);
            locationRequest.setFastestInterval(2 * 1000);
        }
    }


    /**
     * Sends a code to the number on the verification screen. It validates the fields, normalises
     * the code and calls verifyPhoneNumber with a 60 second timeout bound to this activity. Three
     * callbacks then either sign in at once, retry, or switch the screen to code entry.
     */
    private void sendOTP(View v) {
        String code2 = countryCode2.getText().toString().trim();
        if (code2.isEmpty()) {
            Toast.makeText(Authentication.this, "Please enter country iso code.", Toast.LENGTH_SHORT).show();
        } else {
            if (code2.contains("+")) countryCode = code2;
            else countryCode = "+" + code2;

            mobileNumber = phoneNumber2.getText().toString().trim();
            if (mobileNumber.isEmpty()) {
                Toast.makeText(Authentication.this, "Please enter number.", Toast.LENGTH_SHORT).show();
            } else if (mobileNumber.length() < 10) {
                Toast.makeText(Authentication.this, "Please enter 10 digit number.", Toast.LENGTH_SHORT).show();
            } else {
                progressBar.setVisibility(View.VISIBLE);

                // The number sent is the code followed by the digits, so "+91" and "9876543210"
                // give "+919876543210".
                PhoneAuthProvider.getInstance().verifyPhoneNumber(countryCode + mobileNumber, 60, TimeUnit.SECONDS, Authentication.this, new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {
                        progressBar.setVisibility(View.GONE);
                        verifiedCredential = phoneAuthCredential;
                        otpAction.performClick();
                    }

                    @Override
                    public void onVerificationFailed(@NonNull FirebaseException e) {
                        progressBar.setVisibility(View.GONE);

                        // Retry once before reporting the failure
                        if (!resent) {
                            resent = true;
                            // The retry calls sendOTP again with the same view, so it rereads the
                            // fields. resent is already true by then, so a second failure shows
                            // the popup.
                            sendOTP(v);
                        } else {
                            Toast.makeText(Authentication.this, "Failed to send OTP", Toast.LENGTH_SHORT).show();

                            BottomPopup bottomPopup = new BottomPopup(Authentication.this);
                            bottomPopup.setTitle("Failed to send OTP");
                            bottomPopup.setMessage("Message: " + e.getMessage());
                            bottomPopup.setTopText("Okay");
                            bottomPopup.show(v);
                            Log.d("myapp_tutor", "Failed to send otp, error: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onCodeSent(@NonNull String s, @NonNull PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                        progressBar.setVisibility(View.GONE);
                        verificationID = s;

                        Toast.makeText(Authentication.this, "OTP Sent.", Toast.LENGTH_SHORT).show();
                        otpNumber.requestFocus();

                        resendOtpButton.setVisibility(View.VISIBLE);
                        resendOtpButton.setOnClickListener(v1 -> resendOTP(v1));

                        otpSubLayout.setVisibility(View.VISIBLE);
                        otpAction.setText("Verify OTP");
                        isActionVerify = true;
                        token = forceResendingToken;
                        Log.d("myapp_tutor", "Otp sent to " + countryCode + "-" + mobileNumber);
                    }
                });
            }
        }
    }


    /**
     * Works like sendOTP but passes the stored token so a new code is forced. With no token yet,
     * it falls back to a plain send.
     */
    private void resendOTP(View v) {
        if (token == null) sendOTP(v);
        else {
            String code2 = countryCode2.getText().toString().trim();
            if (code2.isEmpty()) {
                Toast.makeText(Authentication.this, "Please enter country iso code.", Toast.LENGTH_SHORT).show();
            } else {
                if (code2.contains("+")) countryCode = code2;
                else countryCode = "+" + code2;

                mobileNumber = phoneNumber2.getText().toString().trim();
                if (mobileNumber.isEmpty()) {
                    Toast.makeText(Authentication.this, "Please enter number.", Toast.LENGTH_SHORT).show();
                } else if (mobileNumber.length() < 10) {
                    Toast.makeText(Authentication.this, "Please enter 10 digit number.", Toast.LENGTH_SHORT).show();
                } else {
                    progressBar.setVisibility(View.VISIBLE);

                    PhoneAuthProvider.getInstance().verifyPhoneNumber(countryCode + mobileNumber, 60, TimeUnit.SECONDS, Authentication.this, new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                        @Override
                        public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {
                            progressBar.setVisibility(View.GONE);
                            verifiedCredential = phoneAuthCredential;
                            otpAction.performClick();
                        }

                        @Override
                        public void onVerificationFailed(@NonNull FirebaseException e) {
                            progressBar.setVisibility(View.GONE);

                            // Shares the resent flag with sendOTP. Once either path has used its
                            // retry, a failure in either one goes straight to the popup.
                            if (!resent) {
                                resent = true;
                                resendOTP(v);
                            } else {
                                Toast.makeText(Authentication.this, "Failed to send OTP", Toast.LENGTH_SHORT).show();
                                BottomPopup bottomPopup = new BottomPopup(Authentication.this);
                                bottomPopup.setTitle("Failed to send OTP");
                                bottomPopup.setMessage("Message: " + e.getMessage());
                                bottomPopup.setTopText("Okay");
                                bottomPopup.show(v);
                                Log.d("myapp_tutor", "Failed to send otp, error: " + e.getMessage());
                            }
                        }

                        @Override
                        public void onCodeSent(@NonNull String s, @NonNull PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                            progressBar.setVisibility(View.GONE);
                            // A resend replaces verificationID, so only the code from the newest
                            // message will verify.
                            verificationID = s;

                            Toast.makeText(Authentication.this, "OTP Sent.", Toast.LENGTH_SHORT).show();
                            otpNumber.requestFocus();

                            resendOtpButton.setVisibility(View.VISIBLE);
                            resendOtpButton.setOnClickListener(v1 -> resendOTP(v1));

                            otpSubLayout.setVisibility(View.VISIBLE);
                            otpAction.setText("Verify OTP");
                            isActionVerify = true;
                            token = forceResendingToken;
                            Log.d("myapp_tutor", "Otp sent to " + countryCode + "-" + mobileNumber + " with old token");
                        }
                    }, token);
                }
            }
        }
    }


    /**
     * Back from the main layout finishes the activity, and back from the signup form returns to
     * main. From the verification screen, back returns to main in the login flow and to the signup
     * form otherwise.
     */
    private void backToPreviousLayout() {
        if (activeLayoutNumber == 0) {
            finish();
        } else if (activeLayoutNumber == 1) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(signup_layout, "translationX", -1100);
            objectAnimator.setDuration(500);
            objectAnimator.start();

            objectAnimator = ObjectAnimator.ofFloat(main_layout, "translationX", 0);
            objectAnimator.setDuration(500);
            objectAnimator.start();

            activeLayoutNumber = 0;
        } else {
            // isLogin tells which layout led to the verification screen, so it picks which one
            // slides back in.
            if (isLogin) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(main_layout, "translationX", 0);
                objectAnimator.setDuration(500);
                objectAnimator.start();

                objectAnimator = ObjectAnimator.ofFloat(number_verification_layout, "translationX", 1100);
                objectAnimator.setDuration(500);
                objectAnimator.start();

                isLogin = false;
                activeLayoutNumber = 0;
            } else {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(number_verification_layout, "translationX", 1100);
                objectAnimator.setDuration(500);
                objectAnimator.start();

                objectAnimator = ObjectAnimator.ofFloat(signup_layout, "translationX", 0);
                objectAnimator.setDuration(500);
                objectAnimator.start();

                activeLayoutNumber = 1;
            }
        }
    }

    @Override
    public void onBackPressed() {
        backToPreviousLayout();
    }


    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return connectivityManager.getActiveNetworkInfo() != null && activeNetInfo.isConnected();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the GPS settings dialog started in turnOnGPS. Accepting it retries the
        // location fix.
        if (requestCode == LOCATION_CODE && resultCode == RESULT_OK) {
            getCurrentLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With permission granted, the fix is taken directly if GPS is on, or the user is asked to
        // turn it on. A denied or empty result does nothing.
        if (requestCode == LOCATION_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (isGPSEnabled()) {
                getCurrentLocation();
            } else {
                turnOnGPS();
            }
        }
    }

    /**
     * Checks the device settings against locationRequest, with the dialog forced to show. If a fix
     * is needed, the system dialog opens and its answer comes back to onActivityResult under
     * LOCATION_CODE.
     */
    private void turnOnGPS() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(getApplicationContext()).checkLocationSettings(builder.build());
        result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    // getResult throws ApiException when the settings do not meet the request, and
                    // its status code picks the branch below.
                    task.getResult(ApiException.class);
                    Toast.makeText(Authentication.this, "GPS is already turned on", Toast.LENGTH_SHORT).show();
                } catch (ApiException e) {
                    switch (e.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                                resolvableApiException.startResolutionForResult(Authentication.this, LOCATION_CODE);
                            } catch (IntentSender.SendIntentException ex) {
                                ex.printStackTrace();
                            }
                            break;
                        // Any status other than these two is ignored without a message.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Log.d("myapp_tutor", "Device does not have location");
                            break;
                    }
                }
            }
        });
    }

    private boolean isGPSEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    @SuppressLint("MissingPermission")
    private void getCurrentLocation() {
        if (ContextCompat.checkSelfPermission(Authentication.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (isGPSEnabled()) {
                LocationServices.getFusedLocationProviderClient(Authentication.this).requestLocationUpdates(locationRequest, new LocationCallback() {
                    @Override
                    public void onLocationResult(@NonNull LocationResult locationResult) {
                        super.onLocationResult(locationResult);
                        // Only a single fix is needed
                        LocationServices.getFusedLocationProviderClient(Authentication.this).removeLocationUpdates(this);
                        if (locationResult.getLocations().size() > 0) {
                            // The locations in a result run from oldest to newest, so the last
                            // entry is the newest fix.
                            int lastIndex = locationResult.getLocations().size() - 1;
                            latitude = locationResult.getLocations().get(lastIndex).getLatitude();
                            longitude = locationResult.getLocations().get(lastIndex).getLongitude();
                            Log.d("myapp_tutor", "Latitude: " + latitude);
                            Log.d("myapp_tutor", "Longitude: " + longitude);

                            // Geocoding runs only after a fix, so the address field is prefilled
                            // only when location access and GPS both succeed.
                            getAddress();
                        }
                    }
                }, Looper.getMainLooper());
            } else {
                turnOnGPS();
            }
        } else {
            ActivityCompat.requestPermissions(Authentication.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_CODE);
        }
    }


    private void getMapApi() {
        // One-time read of the map key from "others/specialMapKey". A missing node leaves mapAPI
        // null, which turns off both the landmark picker and geocoding.
        FirebaseDatabase.getInstance().getReference().child("others").child("specialMapKey").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    mapAPI = snapshot.getValue(String.class);
                } else {
                    Log.d("myapp_tutor", "Map API key not found in database");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d("myapp_tutor", "Database error: " + error.getMessage());
            }
        });
    }


    // Reverse-geocodes the current coordinates into the address field
    private void getAddress() {
        // Does nothing without the map key, so the address field then stays as the user typed it.
        if (mapAPI != null && !mapAPI.isEmpty()) {
            // The cache is cleared so repeated lookups are fetched again rather than served from
            // Volley's cache.
            mRequestQueue.getCache().clear();
            // The base can be replaced through the "maps.base.url" system property. For latitude
            // 12.5 and longitude 77.1 the query reads "latlng=12.5,77.1" followed by the key.
            String url = System.getProperty("maps.base.url", "https://maps.googleapis.com") + "/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&key=" + mapAPI;

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NonNull JSONObject response) {
                            try {
                                // Only status "OK" is used, taking the formatted_address of the
                                // first result. Any other status, or a malformed body, leaves both
                                // the field and the tutor coordinates unchanged.
                                if (response.getString("status").equals("OK")) {
                                    String address = response.getJSONArray("results").getJSONObject(0).getString("formatted_address");
                                    userAddress.setText(address);
                                    // The coordinates reach tutor only together with a resolved
                                    // address, so a failed lookup saves none.
                                    tutor.setLatitude(latitude);
                                    tutor.setLongitude(longitude);
                                }
                            } catch (JSONException e) {
                                Log.d("myapp_tutor", "JSON error: " + e.getMessage());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            Log.d("myapp_tutor", "VolleyError: " + error.getMessage());
                        }
                    });
            mRequestQueue.add(jsonObjectRequest);
        }
    }

}
