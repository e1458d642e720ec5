// Stand-in for Firebase Dynamic Links: the link is the "link" query parameter of the intent's URI
// when it has one, else that URI itself.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static FirebaseDynamicLinks instance;

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    // Answers null when the intent carries no URI.
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return Tasks.forResult(null);
        }
        String link = uri.getQueryParameter("link");
        return Tasks.forResult(new PendingDynamicLinkData(link != null ? Uri.parse(link) : uri));
    }
}
