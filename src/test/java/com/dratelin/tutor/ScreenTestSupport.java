package com.dratelin.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Reads the database, the latest popup and toast, and serves the FCM send endpoint locally. */
public abstract class ScreenTestSupport extends TestSupport {

    public static DataSnapshot read(String path) {
        DataSnapshot[] snapshot = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshot[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return snapshot[0];
    }

    /** The content of the popup window shown last. */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    public static String popupTitle() {
        return popupText(R.id.title_text);
    }

    public static String popupText(int id) {
        return ((TextView) popup().findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void type(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    /** A local FCM send endpoint, set as the app's "fcm.base.url" with the server key "test-key". */
    public static class Fcm implements AutoCloseable {
        private final MockWebServer server = new MockWebServer();

        public Fcm() throws IOException {
            server.enqueue(new MockResponse().setBody("{}"));
            server.start();
            System.setProperty("fcm.base.url", server.url("/").toString());
            System.setProperty("fcm.server.key", "test-key");
        }

        /** Checks the send request that reached the server and returns its JSON body. */
        public String request(String title) throws Exception {
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull("no notification sent", request);
            assertEquals("/fcm/send", request.getPath());
            assertEquals("key=test-key", request.getHeader("Authorization"));
            String body = request.getBody().readUtf8();
            assertEquals(title, new org.json.JSONObject(body).optJSONObject("data").optString("title"));
            return body;
        }

        public void none() throws InterruptedException {
            assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        }

        @Override
        public void close() throws IOException {
            System.clearProperty("fcm.base.url");
            System.clearProperty("fcm.server.key");
            server.shutdown();
        }
    }
}
