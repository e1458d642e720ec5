// Stand-in for Firebase Auth's phone provider: no SMS is sent; the 6-digit code goes to the log
// (tag "FirebaseAuthStub", "Verification code for +919876543210: 123456") and onCodeSent follows
// on the main looper.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static PhoneAuthProvider instance;
    private final Random random = new SecureRandom();
    // By verification id: the number the code was sent to, and the code.
    private final Map<String, String> phoneNumbers = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();

    public static synchronized PhoneAuthProvider getInstance() {
        if (instance == null) {
            instance = new PhoneAuthProvider();
        }
        return instance;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity, OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    // A resend sends a fresh code the same way, so the token changes nothing here.
    public synchronized void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity, OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]+")) {
            FirebaseException e = new FirebaseException("The phone number " + phoneNumber + " is invalid: use + and the digits of the number with its country code.");
            mainHandler.post(() -> callbacks.onVerificationFailed(e));
            return;
        }
        String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        phoneNumbers.put(verificationId, phoneNumber);
        codes.put(verificationId, code);
        Log.i("FirebaseAuthStub", "Verification code for " + phoneNumber + ": " + code);
        mainHandler.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    // The number the credential's code was sent to, or null when the code is not that one.
    synchronized String phoneNumberFor(PhoneAuthCredential credential) {
        String code = codes.get(credential.verificationId);
        if (code == null || !code.equals(credential.smsCode)) {
            return null;
        }
        return phoneNumbers.get(credential.verificationId);
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public abstract void onCodeSent(String verificationId, ForceResendingToken token);
    }
}
