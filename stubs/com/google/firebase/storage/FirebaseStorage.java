// Stand-in for Firebase Storage: each object is a file under a local folder, the system property
// "stub.storage.dir" if set, else "firebase-storage" in the app's files folder; download URLs are
// the files' file:// URLs.
package com.google.firebase.storage;

import android.app.ActivityThread;

import java.io.File;
import java.net.URI;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        String dir = System.getProperty("stub.storage.dir");
        if (dir == null) {
            return new StorageReference(new File(ActivityThread.currentApplication().getFilesDir(), "firebase-storage"));
        }
        return new StorageReference(new File(dir));
    }

    // Takes a URL that getDownloadUrl answered; any other URL throws IllegalArgumentException.
    public StorageReference getReferenceFromUrl(String url) {
        return new StorageReference(new File(URI.create(url)));
    }
}
