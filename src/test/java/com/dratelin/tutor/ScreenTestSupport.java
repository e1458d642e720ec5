/*
 * Runs a local HTTP server for each test and points the fcm.base.url and fcm.server.key system
 * properties at it, so tests can check the admin notification a screen sends. JUnit runs startFcm
 * before and stopFcm after every test of a subclass. request and none then inspect what the server
 * received, in arrival order.
 */
package com.dratelin.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Serves the FCM send endpoint locally. */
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

    /** The FCM send endpoint on a local server, with the server key "test-key". */
    public static class Fcm {
        private final MockWebServer server = new MockWebServer();

        Fcm() throws IOException {
            // Every request gets a 200 with an empty JSON object whatever its path, so only the
            // checks in request decide whether the notification was right.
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
            // takeRequest removes the oldest unread request, so consecutive calls check successive
            // notifications. The 5 s wait covers sends made on another thread.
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
            // Passes only if nothing arrives within 1 s, including requests from earlier in the
            // test that request has not taken.
            assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        }

        void close() throws IOException {
            // The properties are cleared before shutdown so no later test sees this server's
            // address or key.
            System.clearProperty("fcm.base.url");
            System.clearProperty("fcm.server.key");
            server.shutdown();
        }
    }
}
