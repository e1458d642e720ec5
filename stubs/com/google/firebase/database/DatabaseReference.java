// Stand-in for Firebase Realtime Database's DatabaseReference: a "/" path in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Writes change the in-memory tree at once and return an already finished task, unlike Firebase's,
 * which completes when the server confirms.
 */
public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path, null, false, null);
    }

    public DatabaseReference child(String path) {
        String joined = this.path.isEmpty() ? path : this.path + "/" + path;
        return new DatabaseReference(String.join("/", FirebaseDatabase.segments(joined)));
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    public Task<Void> setValue(Object value) {
        FirebaseDatabase.getInstance().write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
