// Stand-in for Firebase Auth: signs in with a phone credential whose code PhoneAuthProvider issued,
// and keeps the signed-in user in memory for the life of the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String phoneNumber = PhoneAuthProvider.getInstance().phoneNumberFor(credential);
        if (phoneNumber == null) {
            return Tasks.forException(new FirebaseException("The verification code is invalid for this verification id."));
        }
        currentUser = new FirebaseUser(uidFor(phoneNumber));
        return Tasks.forResult(new AuthResult(currentUser));
    }

    // The same number always gives the same account: the first 28 hex digits of the SHA-256 of
    // its digits, e.g. "+919876543210" hashes "919876543210".
    private static String uidFor(String phoneNumber) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(phoneNumber.substring(1).getBytes(StandardCharsets.UTF_8));
            StringBuilder uid = new StringBuilder();
            for (byte b : hash) {
                uid.append(String.format("%02x", b));
            }
            return uid.substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
