/*
 * Tests the location picker popup, which sends typed text to a Places text search and lists the
 * results, filtered by place type according to the zoom level it was opened with. A MockWebServer
 * answers for the maps host; the picker reads the host's base URL from a system property that is
 * set before and cleared after each test. search() types a query and waits until the server has
 * been hit and the picker shows either rows or a warning; shown() and warning() then read the
 * outcome. Other tests cover the adapter on its own, the default areas, and that quick typing
 * reuses one request queue whose threads end when the picker closes.
 */
package com.dratelin.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.dratelin.tutor.adapter.LocationAdapter;
import com.dratelin.tutor.popup.LocationSetter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LocationSetterTest extends TestSupport {

    /**
     * Four results whose types decide what each zoom level keeps: a sublocality, a state-level
     * administrative area, a shopping mall and a post office.
     */
    private static final String PLACES = "{\"status\":\"OK\",\"results\":["
            + place("Salt Lake, Sector V", "\"sublocality\",\"locality\"") + ","
            + place("West Bengal", "\"administrative_area_level_1\",\"political\"") + ","
            + place("City Centre", "\"shopping_mall\"") + ","
            + place("Kolkata GPO", "\"post_office\"") + "]}";

    private MockWebServer server;
    private Authentication activity;
    private TextView target;
    private View picker;

    private static String place(String name, String types) {
        return "{\"name\":\"" + name + "\",\"formatted_address\":\"" + name + ", India\",\"types\":[" + types + "],"
                + "\"geometry\":{\"location\":{\"lat\":22.5,\"lng\":88.3}}}";
    }

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        // The trailing slash is stripped so the request paths, which begin with a slash, join
        // without a double slash.
        System.setProperty("maps.base.url", server.url("").toString().replaceAll("/$", ""));
        activity = Robolectric.buildActivity(Authentication.class).setup().get();
        // The chosen place's name is written into this view.
        target = new TextView(activity);
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty("maps.base.url");
        server.shutdown();
    }

    private void open(int zoom) {
        // Each call builds a new picker on the same activity, and popup() then returns the latest
        // one.
        new LocationSetter(activity, target, "map-key", zoom).show(activity.findViewById(android.R.id.content));
        picker = popup();
    }

    private ListView list() {
        return picker.findViewById(R.id.locationListView);
    }

    /** Types a query into the open picker and waits for the server's answer to reach the screen. */
    private void search(String answer) throws Exception {
        server.enqueue(new MockResponse().setBody(answer));
        int requests = server.getRequestCount();
        TextView warning = picker.findViewById(R.id.locationWarning);
        ((EditText) picker.findViewById(R.id.locationSearch)).setText("kolkata");
        // Waits for a new request and then for either rows or a visible warning, since the answer
        // arrives on a network thread.
        await(() -> server.getRequestCount() > requests && (list().getAdapter().getCount() > 0 || warning.getVisibility() == View.VISIBLE));
    }

    private List<String> shown() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            names.add((String) list().getAdapter().getItem(i));
        }
        return names;
    }

    private String warning() {
        TextView warning = picker.findViewById(R.id.locationWarning);
        // Empty when the warning is hidden.
        return warning.getVisibility() == View.VISIBLE ? warning.getText().toString() : "";
    }

    @Test
    public void resultsAreFilteredByTypeForEachZoomLevel() throws Exception {
        // Zoom 1 keeps every type.
        open(1);
        search(PLACES);
        assertEquals("[Salt Lake, Sector V, West Bengal, City Centre, Kolkata GPO]", shown().toString());
        open(2);
        search(PLACES);
        // Zoom 2 drops the shopping mall.
        assertEquals("[Salt Lake, Sector V, West Bengal, Kolkata GPO]", shown().toString());
        // Choosing a result writes its name up to the first comma, here "Salt Lake".
        list().performItemClick(null, 0, 0);
        assertEquals("Salt Lake", target.getText().toString());
        open(3);
        search(PLACES);
        // Zoom 3 keeps only the state-level area.
        assertEquals("[West Bengal]", shown().toString());
        // takeRequest() returns the earliest request, the one from zoom 1, showing the query and
        // key that were sent.
        assertEquals("/maps/api/place/textsearch/json?query=kolkata&key=map-key", server.takeRequest().getPath());
    }

    /**
     * Returns the live Volley network dispatcher threads; comparing two snapshots shows which ones
     * a picker started.
     */
    private static Set<Thread> volleyThreads() {
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(thread -> !(thread instanceof NetworkDispatcher));
        return threads;
    }

    @Test
    public void quickTypingShowsOnlyTheNewestAnswerFromThePickersOneQueue() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The & anchors the match to the exact query kol. Only that request is delayed 500
                // ms and answers Kolkata; the earlier ones answer Kochi at once.
                boolean newest = request.getPath().contains("query=kol&");
                return new MockResponse().setBodyDelay(newest ? 500 : 0, TimeUnit.MILLISECONDS)
                        .setBody("{\"status\":\"OK\",\"results\":[" + place(newest ? "Kolkata" : "Kochi", "\"locality\"") + "]}");
            }
        });
        Set<Thread> before = volleyThreads();
        open(1);
        Set<Thread> pickers = volleyThreads();
        pickers.removeAll(before);
        EditText search = picker.findViewById(R.id.locationSearch);
        search.setText("k");
        search.setText("ko");
        search.setText("kol");
        Set<Thread> now = volleyThreads();
        now.removeAll(before);
        // Typing three times adds no dispatcher threads beyond those the picker started when it
        // opened.
        assertEquals(pickers, now);
        await(() -> shown().contains("Kolkata"));
        // The faster Kochi answers arrive first but must not remain; only the newest query's
        // answer is shown.
        assertEquals("[Kolkata]", shown().toString());

        // Dismissing the picker through its faded background must stop its dispatcher threads.
        picker.findViewById(R.id.fadeBG).performClick();
        await(() -> pickers.stream().noneMatch(Thread::isAlive));
        assertTrue(pickers.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void adapterBindsRowsFromTheShorterListItIsGiven() {
        ArrayList<String> three = new ArrayList<>(Arrays.asList("Howrah", "Garia", "Alipore"));
        LocationAdapter adapter = new LocationAdapter(activity, three, three);
        ArrayList<String> one = new ArrayList<>(Arrays.asList("Newtown"));
        // Replaces the three names with one before any row is bound.
        adapter.setLocationList(one, one);
        ListView rows = new ListView(activity);
        rows.setAdapter(adapter);
        // Measuring and laying out the list makes it create its child rows, which getChildCount()
        // then counts.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        assertEquals(1, rows.getChildCount());
        assertEquals("Newtown", text(rows.getChildAt(0), R.id.locationText));
    }

    @Test
    public void areaPickerOffersDefaultAreasBeforeAnySearch() {
        open(2);
        // Zoom 2 starts with seven fixed areas before anything is typed.
        assertEquals("[Newtown, Bidhannagar, Howrah, Alipore, Garia, Kestopur, Jadavpur]", shown().toString());
        list().performItemClick(null, 2, 2);
        assertEquals("Howrah", target.getText().toString());
    }

    @Test
    public void serverAnswersWithoutPlacesShowTheirWarning() throws Exception {
        open(3);
        // At zoom 3, a search whose only result is a shopping mall leaves nothing after filtering,
        // which shows the no-results warning.
        search("{\"status\":\"OK\",\"results\":[" + place("City Centre", "\"shopping_mall\"") + "]}");
        assertEquals("No search results found", warning());
        // The REQUEST_DENIED and ZERO_RESULTS statuses each show their own warning.
        search("{\"status\":\"REQUEST_DENIED\",\"results\":[]}");
        assertEquals("Request denied from server!", warning());
        search("{\"status\":\"ZERO_RESULTS\",\"results\":[]}");
        assertEquals("Please enter a valid location", warning());
    }
}
