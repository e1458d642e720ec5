// Stand-in for Firebase Realtime Database's DatabaseError: a failed read and its message.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
