// Stand-in for Firebase Storage's upload task: putFile answers a Task<UploadTask.TaskSnapshot>,
// so only the snapshot type is needed here.
package com.google.firebase.storage;

public class UploadTask {
    private UploadTask() {
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
