// Stand-in for Firebase Storage's reference: a path under the local storage folder (see
// FirebaseStorage).
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Operations act on a local file and return already finished Tasks, unlike Firebase Storage, which
 * works asynchronously over the network; its putFile returns an UploadTask.
 */
public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    // Copies the content: or file: Uri's bytes to this path, replacing what was there.
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri)) {
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Uri> getDownloadUrl() {
        if (!file.isFile()) {
            return Tasks.forException(new FirebaseException("Object does not exist at location " + file + "."));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    public Task<Void> delete() {
        if (!file.isFile() || !file.delete()) {
            return Tasks.forException(new FirebaseException("Object does not exist at location " + file + "."));
        }
        return Tasks.forResult(null);
    }
}
