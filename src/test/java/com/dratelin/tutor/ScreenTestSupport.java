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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Reads the database, the latest popup and toast, and serves the FCM send endpoint locally. */
public abstract class ScreenTestSupport extends TestSupport {

    protected Fcm fcm;

    @Before
    public void startFcm() throws IOException {
        fcm = new Fcm();
    }

    @After
    public void stopFcm() throws IOException {
        fcm.close();
    }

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
        return text(popup(), R.id.title_text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void type(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    /** The FCM send endpoint on a local server, with the server key "test-key". */
    public static class Fcm {
        private final MockWebServer server = new MockWebServer();

        Fcm() throws IOException {
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return new MockResponse().setBody("{}");
                }
            });
            server.start();
            System.setProperty("fcm.base.url", server.url("/").toString());
            System.setProperty("fcm.server.key", "test-key");
        }

        /** Checks the admins' notification that reached the server and returns its message. */
        public String request(String title) throws Exception {
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull("no notification sent", request);
            assertEquals("/fcm/send", request.getPath());
            assertEquals("key=test-key", request.getHeader("Authorization"));
            JSONObject body = new JSONObject(request.getBody().readUtf8());
            assertEquals("/topics/classeraadmin", body.getString("to"));
            assertEquals(title, body.getJSONObject("data").getString("title"));
            return body.getJSONObject("data").getString("message");
        }

        public void none() throws InterruptedException {
            assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        }

        void close() throws IOException {
            System.clearProperty("fcm.base.url");
            System.clearProperty("fcm.server.key");
            server.shutdown();
        }
    }
}
